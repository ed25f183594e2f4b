/*
 * A TextView that carries one TagItem, null until set. getTag has the same signature as
 * View.getTag, so it overrides it and returns this item instead of the view's framework tag.
 */
package jp.co.selnonor.coelacanth.dialog.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.co.selnonor.coelacanth.dialog.TagItem;

public class TagTextView extends TextView {

  private TagItem tag;

  public TagTextView(Context context) {
    super(context);

    tag = null;
  }

  public TagTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    tag = null;
  }

  /**
   * プライベート変数tagのゲッター
   *
   * @return TagItemのinstance
   */
  public TagItem getTag() {
    return tag;
  }

  /**
   * tagのセッター
   *
   * @param tag tagに代入したい変数
   */
  public void setTag(TagItem tag) {
    this.tag = tag;
  }

}
