/*
 * Robolectric test of the MPImageService singleton: it writes a small PNG to the cache directory,
 * loads it into an ImageView by path, tries an empty path and a missing file, uploads the file,
 * and finally loads the same image from bytes. The callbacks append text to one events list, and
 * each assertion reads that list by position right after its call returns, so the expected
 * callbacks must have run by then. Entries 0 to 4 are, in order, the path load, the missing file,
 * the two upload events and the byte load.
 */
package com.mpaas.multimedia.adapter.api.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import imagetask.ImageTaskResult;
import multimedia.MultimediaTaskInfo;

@RunWith(RobolectricTestRunner.class)
public class MPImageServiceTest {

    /**
     * Shared by both callback objects, so the index an assertion reads depends on how many events
     * every earlier call added.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Records the task status with the result path on finish, and only the status on error;
     * progress is ignored.
     */
    private final MPImageDownloadCallback download = new MPImageDownloadCallback() {
        @Override
        public void onFinish(MultimediaTaskInfo info, ImageTaskResult result) {
            events.add("finish " + info.getStatus() + " " + result.path);
        }

        @Override
        public void onError(MultimediaTaskInfo info, ImageTaskResult result) {
            events.add("error " + info.getStatus());
        }

        @Override
        public void onProcess(int progress) {
        }
    };

    @Test
    public void loadsALocalImageIntoTheViewAndRefusesUploadsWithoutAServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An 8 by 8 red bitmap is written as a real PNG so that the path load has a decodable
        // file.
        File file = new File(context.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(context);
        MPImageService service = MPImageService.getInstance(context);
        // The test expects a non-null return, a finish with status 3 carrying the file's path, and
        // a drawable set on the view.
        assertNotNull(service.loadImageByPath(file.getPath(), view, download, null));
        assertEquals("finish 3 " + file.getPath(), events.get(0));
        assertNotNull(view.getDrawable());

        // An empty path is expected to return null and add no event, which is why the missing-file
        // error is read at index 1.
        assertNull(service.loadImageByPath("", view, download, null));
        // The path points at a file that was never written, and the test expects an error with
        // status 4.
        service.loadImageByPath(new File(context.getCacheDir(), "missing.png").getPath(), view, download, null);
        assertEquals("error 4", events.get(1));

        // The test expects onStart followed by onError with status 4, and no finish.
        service.uploadImageByPath(file.getPath(), new MPImageUploadCallback() {
            @Override
            public void onStart(MultimediaTaskInfo info) {
                events.add("upload start");
            }

            @Override
            public void onProgress(MultimediaTaskInfo info, int progress) {
            }

            @Override
            public void onCompress(Drawable drawable) {
            }

            @Override
            public void onFinish(MultimediaTaskInfo info, ImageTaskResult result) {
                events.add("upload finish");
            }

            @Override
            public void onError(MultimediaTaskInfo info, ImageTaskResult result) {
                events.add("upload error " + info.getStatus());
            }
        }, null);
        // The sublist from index 2 holds exactly the two upload events, so any extra upload
        // callback would fail this check.
        assertEquals("[upload start, upload error 4]", events.subList(2, events.size()).toString());

        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Bytes come from compressing the same bitmap again, so the decoded image matches the one
        // loaded by path.
        assertNotNull(service.loadImageByBytes(png.toByteArray(), view, download, null));
        // A load from bytes is expected to report a null path in its result.
        assertEquals("finish 3 null", events.get(4));
    }
}
