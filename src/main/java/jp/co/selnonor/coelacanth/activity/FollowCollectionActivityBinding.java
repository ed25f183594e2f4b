/*
 * Binds FollowCollectionActivity's toolbar, the followed user's name and icon, a follow button and
 * two image views by resource id. Only the follow button gets a listener, and it sends the clicked
 * view to the activity's onClick. unbind clears those fields and that listener, and it throws if
 * the binding was already cleared.
 */
package jp.co.selnonor.coelacanth.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import de.hdodenhof.circleimageview.CircleImageView;

import me.rrow.merrow.R;

public class FollowCollectionActivityBinding<T extends FollowCollectionActivity> implements Unbinder {
  protected T target;

  /**
   * Held so that unbind can remove the listener, which captures the activity, after the activity's
   * followButton field has been cleared.
   */
  private View followButtonView;

  public FollowCollectionActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.followUserNameTextView = finder.findRequiredViewAsType(source, R.id.follow_user_name, "field 'followUserNameTextView'", TextView.class);
    target.followUserIconImageView = finder.findRequiredViewAsType(source, R.id.follow_user_icon, "field 'followUserIconImageView'", CircleImageView.class);
    // Looked up once as a View and then cast to ImageButton, so the listener and the typed field
    // share one instance. A missing view throws with the description as its message.
    view = finder.findRequiredView(source, R.id.follow_button, "field 'followButton' and method 'onClick'");
    target.followButton = finder.castView(view, R.id.follow_button, "field 'followButton'", ImageButton.class);
    followButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.accountImageView = finder.findRequiredViewAsType(source, R.id.follow_account, "field 'accountImageView'", ImageView.class);
    target.statusImageView = finder.findRequiredViewAsType(source, R.id.follow_status, "field 'statusImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.followUserNameTextView = null;
    target.followUserIconImageView = null;
    target.followButton = null;
    target.accountImageView = null;
    target.statusImageView = null;

    followButtonView.setOnClickListener(null);
    followButtonView = null;

    this.target = null;
  }
}
