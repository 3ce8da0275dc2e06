package saver;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the picture a code was last read from, as scan.png in the app's cache folder. A null
 * picture (the scanner was not asked to return one) is skipped.
 */
public final class BitmapSaver {
    private BitmapSaver() {
    }

    public static void save(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "scan.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
