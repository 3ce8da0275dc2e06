/* Stand-in for the Umeng sign-in/share/analytics SDK (com.umeng): the service can't be had here; see UMShareAPI. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage extends UMediaObject {
    public UMImage(Context context, String url) {
        super(url);
    }
}
