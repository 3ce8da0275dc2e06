/*
 * Stand-in for the vivo ad SDK's wrapper of a Pangle DrawFeedAdListener (adlistener): it keeps the listener with its
 * position and ad type. The Pangle stand-in loads no ad, so there is no callback to pass on.
 */
package adlistener;

import com.bytedance.sdk.openadsdk.TTAdNative;

public class DrawFeedAdListenerWrapper implements TTAdNative.DrawFeedAdListener {
    public final TTAdNative.DrawFeedAdListener listener;
    public final String positionId;
    public final int adType;

    public DrawFeedAdListenerWrapper(TTAdNative.DrawFeedAdListener listener, String positionId, int adType) {
        this.listener = listener;
        this.positionId = positionId;
        this.adType = adType;
    }
}
