// Stand-in for the mPaaS bundle tools (host framework): 7z unpacking the diff apply is handed.
package com.alipay.mpaas.bundle.zip;

import java.io.File;
import java.io.IOException;

public interface ISevenZHandler {
    void unzip(File archive, File dir) throws IOException;
}
