/* Stand-in for the Umeng sign-in/share/analytics SDK (com.umeng): the service can't be had here; see UMShareAPI. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("weixin"),
    WEIXIN_CIRCLE("weixin_circle"),
    QQ("qq"),
    QZONE("qzone"),
    SINA("sina");

    private final String name;

    SHARE_MEDIA(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The platform named, in any case; null when none is. */
    public static SHARE_MEDIA convertToEmun(String name) {
        for (SHARE_MEDIA media : values()) {
            if (media.name.equalsIgnoreCase(name) || media.name().equalsIgnoreCase(name)) {
                return media;
            }
        }
        return null;
    }
}
