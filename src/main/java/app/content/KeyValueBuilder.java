/*
 * Collects ordered key/value pairs through chainable put methods and renders them as one quoted
 * line.
 */
package app.content;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class KeyValueBuilder
{
  /**
   * LinkedHashMap keeps insertion order, and putting an existing key replaces its value in its
   * original position.
   */
  public LinkedHashMap<String, String> fields = new LinkedHashMap<>();

  public KeyValueBuilder()
  {
  }

  public KeyValueBuilder clear()
  {
    this.fields.clear();
    return this;
  }

  public KeyValueBuilder putLong(String key, long value)
  {
    put(key, Long.toString(value));
    return this;
  }

  public KeyValueBuilder put(String key, String value)
  {
    fields.put(key, value);
    return this;
  }

  public KeyValueBuilder putJoined(String key, Object[] values)
  {
    put(key, TextUtils.join(" ", values));
    return this;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();

    builder.append('\'');
    for (Map.Entry<String, String> entry : fields.entrySet())
    {
      builder.append(entry.getKey());
      builder.append(": ");
      builder.append(entry.getValue());
      builder.append('/');
    }
    // The last '/' becomes the closing quote, so a=1 then b=2 gives 'a: 1/b: 2'; with no fields
    // the opening quote is overwritten, giving a lone '.
    builder.setCharAt(builder.length() - 1, '\'');
    return builder.toString();
  }
}
