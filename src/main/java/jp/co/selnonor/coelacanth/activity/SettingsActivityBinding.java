/*
 * Binds only SettingsActivity's toolbar by resource id. unbind clears it and throws if the binding
 * was already cleared.
 */
package jp.co.selnonor.coelacanth.activity;

import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import me.rrow.merrow.R;

public class SettingsActivityBinding<T extends SettingsActivity> implements Unbinder {
  protected T target;

  public SettingsActivityBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // No listeners were set, so clearing the one field and the target is all unbind needs to undo.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;

    this.target = null;
  }
}
