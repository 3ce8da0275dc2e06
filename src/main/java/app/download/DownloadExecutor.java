/*
 * Downloads a resource from its URL to a file on a background pool, and can require Wi-Fi first.
 * Bytes go to path + ".tmp", and only after the whole body is read is the old file deleted and the
 * temporary file renamed, so the final path never holds a partial download. On a failure or cancel
 * the temporary file is deleted, the callback is told, and the exception is rethrown, so the
 * Future from submit fails too.
 */
package app.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alipay.mobile.common.transport.TransportCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import transport.RpcResponse;

/**
 * Runs resource downloads on a shared pool of three threads: the URL's content goes to a temporary file that
 * becomes the request's path when complete. The request's callback hears the start, progress (0..1), the end, a
 * failure or a cancel; a failure or a cancel also fails the future.
 */
public class DownloadExecutor {
    /**
     * Static, so all instances share at most three running downloads; further ones wait in the
     * pool's queue.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    private final Context context;

    public DownloadExecutor(Context context) {
        this.context = context.getApplicationContext();
    }

    public Future<?> submit(final ResourceDownloadRequest request) {
        // A Callable, so download's checked IOException is allowed and surfaces from Future.get.
        return POOL.submit(() -> {
            download(request);
            return null;
        });
    }

    private boolean onWifi() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    void download(ResourceDownloadRequest request) throws IOException {
        TransportCallback callback = request.getTransportCallback();
        try {
            // Checked before onPreExecute, so a request waiting for Wi-Fi gets onFailed without
            // any onPreExecute.
            if (request.getNetworkFlag() && !onWifi()) {
                throw new IOException("waits for Wi-Fi");
            }
            if (callback != null) callback.onPreExecute(request);
            File target = new File(request.getPath());
            File tmp = new File(target.getPath() + ".tmp");
            URLConnection connection = new URL(request.getUrl()).openConnection();
            // -1 when the server sends no length, and then no progress is reported.
            long total = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    // Checked once per chunk of up to 8 KB, so a cancel takes effect at the next
                    // read.
                    if (request.isCanceled()) {
                        throw new CancellationException("canceled");
                    }
                    out.write(buf, 0, n);
                    done += n;
                    // e.g. 4096 of 16384 bytes reports 0.25.
                    if (callback != null && total > 0) callback.onProgressUpdate(request, (double) done / total);
                }
            }
            // Also catches a cancel set after the last chunk, before the old file is replaced.
            if (request.isCanceled()) {
                throw new CancellationException("canceled");
            }
            // && binds tighter than ||: this fails when an existing file cannot be deleted or when
            // the rename does not succeed.
            if (target.exists() && !target.delete() || !tmp.renameTo(target)) {
                throw new IOException("Failed to move download to " + target);
            }
            if (callback != null) callback.onPostExecute(request, new RpcResponse());
        } catch (CancellationException e) {
            new File(request.getPath() + ".tmp").delete();
            if (callback != null) callback.onCancelled(request);
            throw e;
        } catch (IOException e) {
            new File(request.getPath() + ".tmp").delete();
            if (callback != null) callback.onFailed(request, -1, e.getMessage());
            throw e;
        }
    }
}
