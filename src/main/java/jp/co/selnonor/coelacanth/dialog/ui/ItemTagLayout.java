/*
 * A LinearLayout that carries one TagItem, null until setTag(TagItem) is called. getTag overrides
 * View.getTag with a TagItem result, so values stored through View.setTag(Object) are not what it
 * returns. ItemTagAreaLayout reads tag keys through it.
 */
package jp.co.selnonor.coelacanth.dialog.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.co.selnonor.coelacanth.dialog.TagItem;

public class ItemTagLayout extends LinearLayout {

  private TagItem tag;

  public ItemTagLayout(Context context) {
    super(context);

    tag = null;
  }

  public ItemTagLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    tag = null;
  }

  public ItemTagLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    tag = null;
  }

  @Override
  public TagItem getTag() {
    return tag;
  }

  public void setTag(TagItem tag) {
    this.tag = tag;
  }

}
