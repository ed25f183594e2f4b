/*
 * ButterKnife.bind finds this class by name for a FollowAdapter. bind returns an Unbinder whose
 * constructor has already filled the fields.
 */
package jp.co.selnonor.coelacanth.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FollowAdapter_ViewBinder implements ViewBinder<FollowAdapter> {
  @Override
  public Unbinder bind(Finder finder, final FollowAdapter target, Object source) {
    return new FollowAdapterUnbinder<>(target, finder, source);
  }
}
