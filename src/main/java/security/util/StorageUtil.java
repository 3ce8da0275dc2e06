/*
 * Resolves directories on Android storage: a per-bundle folder under ALIPAY_DIR_NAME on external
 * storage, and the parent of the app's external files directory.
 */
package security.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class StorageUtil {

    public static final String ALIPAY_DIR_NAME = "alipay";

    /**
     * 获取bundle目录
     */
    public static File getBundleDir(String bundleName) {

        // A null or empty bundle name throws RuntimeException instead of returning null.
        if (TextUtils.isEmpty(bundleName)) {
            throw new RuntimeException("bundleName can not be null");
        }

        File dir = null;
        String sdcardState = Environment.getExternalStorageState();
        // Returns null unless external storage is mounted. The path is only built here; the
        // directory is not created or checked.
        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator
                    + ALIPAY_DIR_NAME + File.separator + bundleName);
        }

        return dir;
    }

    /**
     * 获取app root目录
     */
    public static File getAppRootDir(Context context) {
        File file = null;

        try {
            // getExternalFilesDir can return null when shared storage is unavailable. The
            // resulting NullPointerException is caught and gives a null result.
            file = context.getExternalFilesDir(null).getParentFile();

        } catch (Exception e) {
            file = null;
        }

        return file;
    }
}
