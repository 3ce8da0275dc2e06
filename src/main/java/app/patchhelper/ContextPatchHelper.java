/*
 * Unpacks a 7z archive into a directory through the unzip call on a_2's a(), and turns a false
 * result or a RemoteException into an IOException.
 */
package app.patchhelper;

import android.content.Context;
import android.os.RemoteException;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.process.a_2;
import com.alipay.mpaas.bundle.zip.ISevenZHandler;

import java.io.File;
import java.io.IOException;

/** Unpacks a 7z entry through the main process's release processor (IDynamicReleaseProcessor.unzip). */
public class ContextPatchHelper implements ISevenZHandler {
    private final Context context;

    public ContextPatchHelper(Context context) {
        this.context = context;
    }

    @Override
    public void unzip(File archive, File dir) throws IOException {
        a_2 connection = a_2.c(context);
        try {
            if (!connection.a().unzip(archive.getAbsolutePath(), dir.getAbsolutePath())) {
                throw new IOException("Failed to unzip " + archive);
            }
        } catch (RemoteException e) {
            throw new IOException(e);
        } finally {
            // Runs on every path, failures included, so a_2.b always gets the object that a_2.c
            // returned.
            a_2.b(context, connection);
        }
    }
}
