/*
 * ButterKnife.bind finds this class by name for a FollowCollectionAdapter. bind returns an
 * Unbinder whose constructor has already assigned the view fields.
 */
package jp.co.selnonor.coelacanth.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FollowCollectionAdapter_ViewBinder implements ViewBinder<FollowCollectionAdapter> {
  @Override
  public Unbinder bind(Finder finder, final FollowCollectionAdapter target, Object source) {
    return new FollowCollectionAdapterUnbinder<>(target, finder, source);
  }
}
