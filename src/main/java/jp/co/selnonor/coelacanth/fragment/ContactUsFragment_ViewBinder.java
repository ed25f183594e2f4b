/*
 * Passes ButterKnife's untyped bind call to a ContactUsViewBinding, casting the target to
 * ContactUsFragment so the typed createUnbinder can build the binding.
 */
package jp.co.selnonor.coelacanth.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ContactUsFragment_ViewBinder implements ViewBinder {
    public Unbinder createUnbinder(Finder finder, ContactUsFragment target, Object source) {
        return new ContactUsViewBinding<>(target, finder, source);
    }

    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        return this.createUnbinder(finder, (ContactUsFragment) target, source);
    }
}
