/*
 * Connects FollowAdapter's nine @BindView fields to views and back. The constructor looks each id
 * up in source through the ButterKnife Finder and writes the view directly into the adapter's
 * package-visible field. unbind sets every one of them, then its own target, to null. An instance
 * supports one unbind.
 */
package jp.co.selnonor.coelacanth.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import me.rrow.merrow.R;

public class FollowAdapterUnbinder<T extends FollowAdapter> implements Unbinder {
    protected T target;

    /**
     * Each lookup throws when its id is missing from source. The typed lookups also throw when the
     * view is not of the given class, and the quoted field name is part of the error.
     */
    public FollowAdapterUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        target.thumbnailImageView = finder.findRequiredViewAsType(source, R.id.follow_collection_thumbnail, "field 'thumbnailImageView'", ImageView.class);
        target.mediaIconImageView = finder.findRequiredViewAsType(source, R.id.follow_collection_media_icon, "field 'mediaIconImageView'", ImageView.class);
        // mediaDividerView and followUser are plain View fields, so their lookups skip the type
        // check.
        target.mediaDividerView = finder.findRequiredView(source, R.id.follow_media_divider, "field 'mediaDividerView'");
        target.userNameTextView = finder.findRequiredViewAsType(source, R.id.follow_user_name, "field 'userNameTextView'", TextView.class);
        target.userIconImageView = finder.findRequiredViewAsType(source, R.id.follow_user_icon, "field 'userIconImageView'", ImageView.class);
        target.titleTextView = finder.findRequiredViewAsType(source, R.id.follow_collection_title, "field 'titleTextView'", TextView.class);
        target.descTextView = finder.findRequiredViewAsType(source, R.id.follow_collection_desc, "field 'descTextView'", TextView.class);
        target.bookmarkDateTextView = finder.findRequiredViewAsType(source, R.id.follow_collection_bookmark_date, "field 'bookmarkDateTextView'", TextView.class);
        target.followUser = finder.findRequiredView(source, R.id.follow_user, "field 'followUser'");
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target becomes null at the end of unbind, so calling it twice throws here rather than
        // repeating the clearing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.thumbnailImageView = null;
        target.mediaIconImageView = null;
        target.mediaDividerView = null;
        target.userNameTextView = null;
        target.userIconImageView = null;
        target.titleTextView = null;
        target.descTextView = null;
        target.bookmarkDateTextView = null;
        target.followUser = null;
        this.target = null;
    }
}
