/*
 * Holds a tag's name and key, both null until set; setKey trims surrounding whitespace, so its
 * argument must not be null.
 */
package jp.co.selnonor.coelacanth.dialog;

public class TagItem {

  private String name;
  private String key;

  public TagItem() {
    name = null;
    key = null;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key.trim();
  }
}
