// Stand-in for the crash SDK's report section interface: called members only.
package com.alipay.common.exception.content;

import java.io.OutputStream;

public interface IContent {
    void compose(OutputStream output) throws Exception;
    String getName();
    String getSeparator();
    String getTag();
}
