/* Stand-in for the Umeng sign-in/share/analytics SDK (com.umeng): the service can't be had here; see UMShareAPI. */
package com.umeng.socialize.media;

public class UMVideo extends UMediaObject {
    public UMVideo(String url) {
        super(url);
    }
}
