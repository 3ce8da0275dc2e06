/*
 * Stand-in for the vivo ad SDK's wrapper of a Pangle FullScreenVideoAdListener (adlistener): it keeps the listener with its
 * position and ad type. The Pangle stand-in loads no ad, so there is no callback to pass on.
 */
package adlistener;

import com.bytedance.sdk.openadsdk.TTAdNative;

public class ExtraDevice implements TTAdNative.FullScreenVideoAdListener {
    public final TTAdNative.FullScreenVideoAdListener listener;
    public final String positionId;
    public final int adType;

    public ExtraDevice(TTAdNative.FullScreenVideoAdListener listener, String positionId, int adType) {
        this.listener = listener;
        this.positionId = positionId;
        this.adType = adType;
    }
}
