package app.bundlemerge;

import java.io.File;

import app.patchhelper.DefaultPatchHelper;

/** Makes a whole bundle from its installed copy and a binary (bsdiff) diff. */
public final class BundleMerger {
    private BundleMerger() {
    }

    /** Writes target from source and diff; true when both MD5s match. */
    public static boolean mergePatch(String target, String source, String diff, String targetMd5, String diffMd5) {
        return new DefaultPatchHelper().patch(new File(source), new File(target), new File(diff), targetMd5, diffMd5);
    }
}
