/*
 * Lists the GNU build id of files under the app's data directory and native library directory, one
 * path: id line each. compose walks both trees with writeBuildIds, which recurses into directories
 * and hands files to writeBuildId, where ElfFile reads the .note.gnu.build-id section.
 */
package app.crashreport;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import app.elf.ElfFile;
import app.content.TaggedContent;

public class SoLibBuildIdInformation extends TaggedContent {
    public Context context;

    public SoLibBuildIdInformation(Context context) {
        // Keeps the application context, not the one passed in.
        this.context = context.getApplicationContext();
    }

    // Walks directories recursively and writes the build id of each matching file.
    public final void writeBuildIds(OutputStream os, File file) throws Exception {
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles returns null when a directory cannot be listed; this then throws and
                // the rest of compose is skipped.
                Objects.requireNonNull(files);

                for (File subFile : files) {
                    this.writeBuildIds(os, subFile);
                }
            } else {
                String filestr = file.getCanonicalPath();
                if (filestr.endsWith("")) {
                    this.writeBuildId(os, file);
                }
            }
        }

    }

    public final void writeBuildId(OutputStream os, File file) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(file.getAbsolutePath()).append(": ");

        try {
            ElfFile elfFile = new ElfFile(file);
            elfFile.appendBuildId(sb, elfFile.findSection(".note.gnu.build-id"));
        } catch (Exception e) {
            sb.append("(no build id)");
        }

        os.write(sb.append('\n').toString().getBytes());
    }

    @Override
    public void compose(OutputStream os) throws Exception {
        this.writeBuildIds(os, this.context.getDataDir());
        this.writeBuildIds(os, new File(this.context.getApplicationInfo().nativeLibraryDir));
    }

    @Override
    public String getTag() {
        return "solib build id";
    }
}
