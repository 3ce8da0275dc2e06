// Stand-in for the ad engine's animation target (host engine, not rebuilt): what an animation moves or fades.
package com.zk.adengine.lk_sdk.interfaces;

public interface AnimationTarget {
    Object getEngineUtil();

    void setExtraAlpha(float alpha);

    void setPosition(float x, float y);
}
