/*
 * Lays tag views out in wrapping rows. Each child is a horizontal LinearLayout row holding
 * ItemTagLayout tags, plus at most one row for the text field. addTag and removeTag change rows
 * directly. Every onMeasure that finds tags re-flows them all through arrangeRows, which rebuilds
 * the rows by measured width, caps the parent's height and puts the text row last. The layout
 * expects to sit in a ScrollView whose own parent supplies the width.
 */
package jp.co.selnonor.coelacanth.dialog.ui;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import jp.co.selnonor.coelacanth.dialog.TagItem;

public class ItemTagAreaLayout extends LinearLayout {

  public ItemTagAreaLayout(Context context) {
    super(context);
  }

  public ItemTagAreaLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ItemTagAreaLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private void arrangeRows(ArrayList<ItemTagLayout> tags) {
    // Width of the parent's parent; it is zero before layout, and then the rows are left as they
    // are.
    int rootParentlayoutwidth = ((View) getParent().getParent()).getWidth();
    if (rootParentlayoutwidth != 0) {
      LinearLayout nEditText = getEditText();

      // Tags are copied out before removeAllViews, since the list is cleared and every row is
      // rebuilt from scratch.
      View[] views = tags.toArray(new ItemTagLayout[tags.size()]);
      removeAllViews();
      tags.clear();
      LinearLayout temp;

      int length = views.length;
      // The row limit is the outer width minus 100 px, and a tag fits only if the row stays
      // strictly below it. With an outer width of 600 (limit 500) and tags 200, 250 and 100 wide,
      // the first two share a row (450) and the third starts a new one.
      int viewmaxwidth = rootParentlayoutwidth - 100;
      int curwidth = 0;
      View sample = views[0];
      // measure(0, 0) passes UNSPECIFIED specs and so gives the natural size; the first tag's
      // height counts for the first row.
      sample.measure(0, 0);
      int totalHeight = sample.getMeasuredHeight();

      temp = new LinearLayout(getContext());
      temp.setOrientation(HORIZONTAL);
      addView(temp);

      View veiw;
      for (int i = 0; i < length; i++) {
        veiw = views[i];
        veiw.setVisibility(VISIBLE);
        veiw.measure(0, 0);
        int viewSize = veiw.getMeasuredWidth();
        if (viewmaxwidth > (curwidth + viewSize)) {
          curwidth += viewSize;
          // Each tag is still a child of its old, detached row and must leave it, or addView would
          // throw for a view that already has a parent.
          if (veiw.getParent() != null) {
            ((LinearLayout) veiw.getParent()).removeView(veiw);
          }
          temp.addView(veiw);
        } else {
          totalHeight += veiw.getMeasuredHeight();
          temp = new LinearLayout(getContext());
          temp.setOrientation(HORIZONTAL);
          addView(temp);
          if (veiw.getParent() != null) {
            ((LinearLayout) veiw.getParent()).removeView(veiw);
          }
          temp.addView(veiw);
          curwidth = veiw.getMeasuredWidth();
        }
        ViewGroup.LayoutParams layoutparams = ((View) getParent()).getLayoutParams();
        // The enclosing view is held at 200 px once the rows add up to more than that, and wraps
        // its content otherwise.
        if (200 < totalHeight) {
          layoutparams.height = 200;
        } else {
          layoutparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        ((View) getParent()).setLayoutParams(layoutparams);
      }
      // The text row goes back last, and the ScrollView scrolls to the bottom so the row stays
      // visible.
      if (nEditText != null) {
        addView(nEditText);
        ((ScrollView) getParent()).fullScroll(ScrollView.FOCUS_DOWN);
      }
    }
  }

  private LinearLayout getEditText() {
    for (int i = 0; i < this.getChildCount(); i++) {
      // Treats the first row holding any non-tag child as the text row and returns that whole row.
      LinearLayout temp = (LinearLayout) getChildAt(i);
      for (int j = 0; j < temp.getChildCount(); j++) {
        if (!(temp.getChildAt(j) instanceof ItemTagLayout)) {
          return temp;
        }
      }
    }
    return null;
  }

  private ArrayList<ItemTagLayout> getTags() {
    ArrayList<ItemTagLayout> list = new ArrayList<>();
    for (int i = 0; i < this.getChildCount(); i++) {
      LinearLayout temp = (LinearLayout) getChildAt(i);
      for (int j = 0; j < temp.getChildCount(); j++) {
        if (temp.getChildAt(j) instanceof ItemTagLayout) {
          list.add((ItemTagLayout) temp.getChildAt(j));
        }
      }
    }
    return list;
  }

  public void removeTag(TagItem item) {
    for (int i = 0; i < this.getChildCount(); i++) {
      LinearLayout temp = (LinearLayout) getChildAt(i);
      for (int j = 0; j < temp.getChildCount(); j++) {
        if (temp.getChildAt(j) instanceof ItemTagLayout) {
          ItemTagLayout tag = (ItemTagLayout) temp.getChildAt(j);
          // Matches by key, so tags with an equal key are removed. A row left empty is removed
          // too. Each removal steps back, so the child or row that moves up is looked at.
          if (tag.getTag().getKey().equals(item.getKey())) {
            temp.removeView(tag);
            j--;
            if (temp.getChildCount() == 0) {
              removeView(temp);
              i--;
            }
          }
        }
      }
    }
  }

  public void addTag(final ItemTagLayout tag) {
    // Hidden until the next re-flow, which sets every tag VISIBLE in its row.
    tag.setVisibility(INVISIBLE);
    if (getChildCount() == 0) {
      LinearLayout temp = new LinearLayout(getContext());
      temp.setOrientation(HORIZONTAL);
      temp.addView(tag);
      addView(temp);
    } else if (((LinearLayout) this.getChildAt(this.getChildCount() - 1)).getChildAt(0) instanceof EditTextEx) {
      LinearLayout temp = new LinearLayout(getContext());
      temp.setOrientation(HORIZONTAL);
      temp.addView(tag);
      addView(temp, (this.getChildCount()));
      if (findFocus() == null) {
        System.out.println();
      }
    } else {
      ((LinearLayout) this.getChildAt(this.getChildCount() - 1)).addView(tag);
    }
  }

  /**
   * Only the addView(View, LayoutParams) form reaches this override; addView(View) and
   * addView(View, int) take another path.
   */
  @Override
  public void addView(View child, ViewGroup.LayoutParams params) {
    // Children without an id (View.NO_ID) get a fresh one before being added.
    if (child.getId() == View.NO_ID) {
      child.setId(ViewCompat.generateViewId());
    }
    super.addView(child, params);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (getChildCount() == 0) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }

    ArrayList<ItemTagLayout> tags = getTags();
    if (tags.size() == 0) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }

    // Rows are rebuilt before super measures, so the measured size reflects the new arrangement.
    arrangeRows(tags);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

}
