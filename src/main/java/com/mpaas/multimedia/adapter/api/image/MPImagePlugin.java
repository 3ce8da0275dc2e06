package com.mpaas.multimedia.adapter.api.image;

import android.graphics.Bitmap;

/**
 * Processes each loaded bitmap before it is shown (see MPImageDisplayOptions.Builder.plugin).
 */
public interface MPImagePlugin {
    Bitmap process(Bitmap bitmap);
}
