package valratec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The renames of a bundle diff (assets/diff_file_map.ini): one "new entry name=old entry name" a line. A missing
 * or unreadable file maps nothing.
 */
public class DiffFileMap {
    private final Properties map = new Properties();

    public DiffFileMap(File file) {
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                map.load(in);
            } catch (IOException ignored) {
            }
        }
    }

    /** The old entry a new entry is made from, or null when it keeps its name. */
    public String getOldEntryName(String newEntryName) {
        return map.getProperty(newEntryName);
    }
}
