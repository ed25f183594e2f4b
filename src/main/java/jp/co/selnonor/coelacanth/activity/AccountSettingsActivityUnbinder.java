/*
 * Connects AccountSettingsActivity's view fields to views found in a source and later disconnects
 * them. The constructor looks up each view by resource id through the Finder and stores it in the
 * target's field. For the save button and the user icon it also keeps its own reference and
 * installs a click listener. unbind must follow construction and can succeed only once: it nulls
 * the target's fields, removes both listeners through the kept references, and clears target so
 * that a second call throws.
 */
package jp.co.selnonor.coelacanth.activity;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import de.hdodenhof.circleimageview.CircleImageView;

import me.rrow.merrow.R;

public class AccountSettingsActivityUnbinder<T extends AccountSettingsActivity> implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value is what marks the bindings as
   * cleared.
   */
  protected T target;

  /**
   * This and userIconView are kept apart from target's fields so that unbind can still reach the
   * views to remove their listeners after it has nulled those fields.
   */
  private View saveAccountButtonView;

  private View userIconView;

  public AccountSettingsActivityUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // Looked up untyped first because the same view serves both the cast field and the click
    // listener.
    view = finder.findRequiredView(source, R.id.save_account_button, "field 'mSaveAccountButton' and method 'onClick'");
    target.mSaveAccountButton = finder.castView(view, R.id.save_account_button, "field 'mSaveAccountButton'", Button.class);
    saveAccountButtonView = view;
    // Clicks pass through a debouncing listener to target.onClick, together with the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.userNameEditText = finder.findRequiredViewAsType(source, R.id.user_name, "field 'userNameEditText'", EditText.class);
    target.userEmailEditText = finder.findRequiredViewAsType(source, R.id.email, "field 'userEmailEditText'", EditText.class);
    target.userPassEditText = finder.findRequiredViewAsType(source, R.id.password, "field 'userPassEditText'", EditText.class);
    view = finder.findRequiredView(source, R.id.user_icon, "field 'userIconImageView' and method 'onClick'");
    target.userIconImageView = finder.castView(view, R.id.user_icon, "field 'userIconImageView'", CircleImageView.class);
    userIconView = view;
    // This listener and the save button's call the same target.onClick, which has to tell them
    // apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.nameTextInputLayout = finder.findRequiredViewAsType(source, R.id.name_text_input_layout, "field 'nameTextInputLayout'", TextInputLayout.class);
    target.emailTextInputLayout = finder.findRequiredViewAsType(source, R.id.email_text_input_layout, "field 'emailTextInputLayout'", TextInputLayout.class);
    target.passwordTextInputLayout = finder.findRequiredViewAsType(source, R.id.password_text_input_layout, "field 'passwordTextInputLayout'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, before any view is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mSaveAccountButton = null;
    target.userNameEditText = null;
    target.userEmailEditText = null;
    target.userPassEditText = null;
    target.userIconImageView = null;
    target.nameTextInputLayout = null;
    target.emailTextInputLayout = null;
    target.passwordTextInputLayout = null;

    saveAccountButtonView.setOnClickListener(null);
    saveAccountButtonView = null;
    userIconView.setOnClickListener(null);
    userIconView = null;

    this.target = null;
  }
}
