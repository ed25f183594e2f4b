/*
 * Binds ContactUsActivity's toolbar field to the view with id toolbar in the source and clears it
 * on unbind; a second unbind throws IllegalStateException because target is already null.
 */
package jp.co.selnonor.coelacanth.activity;

import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import me.rrow.merrow.R;

public class ContactUsActivityUnbinder<T extends ContactUsActivity> implements Unbinder {
  protected T target;

  public ContactUsActivityUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;

    this.target = null;
  }
}
