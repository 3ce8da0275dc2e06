// Stand-in for the mPaaS bundle tools (host framework): the binary patch the diff apply is handed.
package com.alipay.mpaas.bundle.patch;

import java.io.File;

public interface IBSPatch {
    /** Makes newFile from oldFile and patchFile; true when the result (and the patch) match their MD5s. */
    boolean patch(File oldFile, File newFile, File patchFile, String newMd5, String patchMd5);
}
