/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): ads can't be had here; the types the vivo ad wrappers in ad/ implement. */
package com.kwad.sdk.api;

public class KsAdVideoPlayConfig {
    public boolean videoSoundEnable;
}
