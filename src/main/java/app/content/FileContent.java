/*
 * File-backed content: compose opens the file at path, streams it whole into the output through
 * copyStream, then closes it; the two-argument constructor reuses name as the tag.
 */
package app.content;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileContent extends BaseContent {
  public String name;
  public String path;
  public String tag;

  public FileContent(String name, String path) {
    this(name, name, path);
  }

  public FileContent(String name, String tag, String path) {
    super();
    this.path = path;
    this.name = name;
    this.tag = tag;
  }

  public String getPath() {
    return path;
  }

  @Override
  public void compose(OutputStream output) throws Exception {
    try (InputStream config = new FileInputStream(this.path)) {
      copyStream(config, output);
    }
  }

  @Override
  public String getName() {
    // A null name falls back to the base empty string.
    return this.name == null ? super.getName() : this.name;
  }

  @Override
  public String getTag() {
    return this.tag;
  }
}
