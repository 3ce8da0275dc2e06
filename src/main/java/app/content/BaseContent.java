/*
 * Abstract IContent base with defaults: compose writes nothing, getName gives the empty string and
 * getSeparator a fixed dashed line.
 */
package app.content;

import com.alipay.common.exception.content.IContent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BaseContent implements IContent {
  public static final String EMPTY = "";
  public static final String SEPARATOR = "--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---";

  /**
   * Pipes input to output in 2048-byte chunks until read returns -1; neither stream is closed
   * here, so the caller owns both.
   */
  public static void copyStream(InputStream input, OutputStream output)
      throws IOException {
    int num;
    byte[] buffer = new byte[2048];
    for (;;) {
      num = input.read(buffer, 0, buffer.length);
      if (num < 0) {
        break;
      }

      output.write(buffer, 0, num);
    }
  }

  @Override
  public void compose(OutputStream output) throws Exception {
    // Do nothing here
  }

  @Override
  public String getName() {
    return EMPTY;
  }

  @Override
  public String getSeparator() {
    return SEPARATOR;
  }
}
