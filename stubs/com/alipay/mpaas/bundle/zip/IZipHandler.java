// Stand-in for the mPaaS bundle tools (host framework): zip handling the diff apply is handed.
package com.alipay.mpaas.bundle.zip;

import com.alipay.mpaas.bundle.record.ZipFileRecord;

import java.io.File;
import java.io.IOException;

public interface IZipHandler {
    boolean isZipFile(File file);

    void unzip(File zip, File dir) throws IOException;

    /** Packs dir into out with the entries and level of the record. */
    void zip(File dir, ZipFileRecord record, File out) throws IOException;
}
