/*
 * ButterKnife binder for CollectionFragment: bind casts the target and passes it, with the finder
 * and source, to createUnbinder, which returns a CollectionFragmentUnbinder.
 */
package jp.co.selnonor.coelacanth.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CollectionFragment_ViewBinder implements ViewBinder {

  public Unbinder createUnbinder(Finder finder, CollectionFragment target,
      Object source) {
    return new CollectionFragmentUnbinder<>(target, finder, source);
  }

  @Override public Unbinder bind(Finder finder, Object target, Object source) {
    return createUnbinder(finder, (CollectionFragment) target, source);
  }
}
