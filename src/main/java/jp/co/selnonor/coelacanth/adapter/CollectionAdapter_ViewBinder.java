/*
 * ButterKnife.bind finds this class by name when given a CollectionAdapter. bind returns an
 * Unbinder whose constructor has already filled the view fields.
 */
package jp.co.selnonor.coelacanth.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CollectionAdapter_ViewBinder implements ViewBinder<CollectionAdapter> {
  @Override
  public Unbinder bind(Finder finder, final CollectionAdapter target, Object source) {
    return new CollectionAdapterUnbinder<>(target, finder, source);
  }
}
