/*
 * Abstract content whose name is always its tag from getTag.
 */
package app.content;

public abstract class TaggedContent extends BaseContent {
  public TaggedContent() {
    super();
  }

  @Override
  public String getName() {
    return getTag();
  }
}
