/*
 * Defers the caller's ready callback until the view's bounds have been shifted up by the margin.
 */
package com.getkeepsafe.taptargetview;

import android.view.View;

/**
 * A TapTarget on a view whose bounds are moved up by a margin once the view is laid out. The
 * tutorials use it for views that sit in a dialog or under the search bar.
 */
public class MarginViewTapTarget extends ViewTapTarget {
  private final float margin;

  public MarginViewTapTarget(View view, CharSequence title, CharSequence description, float margin) {
    super(view, title, description);
    this.margin = margin;
  }

  @Override
  public void onReady(final Runnable runnable) {
    super.onReady(new Runnable() {
      @Override
      public void run() {
        // The margin is rounded and negated, so a margin of 12.4 lifts the bounds 12 pixels and a
        // negative margin lowers them.
        bounds.offset(0, -Math.round(margin));
        runnable.run();
      }
    });
  }
}
