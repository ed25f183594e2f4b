/*
 * Passes ButterKnife's untyped bind call to a FollowCollectionViewBinding, casting the target to
 * FollowCollectionFragment so the typed createUnbinder can build the binding.
 */
package jp.co.selnonor.coelacanth.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FollowCollectionFragment_ViewBinder implements ViewBinder {
    public Unbinder createUnbinder(Finder finder, FollowCollectionFragment target, Object source) {
        return new FollowCollectionViewBinding<>(target, finder, source);
    }

    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        return this.createUnbinder(finder, (FollowCollectionFragment) target, source);
    }
}
