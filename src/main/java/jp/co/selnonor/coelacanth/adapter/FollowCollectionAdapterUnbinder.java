/*
 * Connects FollowCollectionAdapter's eight @BindView fields to views and back. The constructor
 * finds each id in source through the ButterKnife Finder and assigns the view straight into the
 * adapter's package-visible field. unbind clears all eight and then its own target, so each
 * instance supports a single unbind.
 */
package jp.co.selnonor.coelacanth.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dinuscxj.ellipsize.EllipsizeTextView;

import me.rrow.merrow.R;

public class FollowCollectionAdapterUnbinder<T extends FollowCollectionAdapter> implements Unbinder {
    protected T target;

    /**
     * A lookup throws when its id is absent, or when a typed lookup finds a view of another class;
     * the quoted field name goes into that error.
     */
    public FollowCollectionAdapterUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        target.thumbnailImageView = finder.findRequiredViewAsType(source, R.id.collection_thumbnail, "field 'thumbnailImageView'", ImageView.class);
        target.mediaIconImageView = finder.findRequiredViewAsType(source, R.id.collection_media_icon, "field 'mediaIconImageView'", ImageView.class);
        target.mediaDividerView = finder.findRequiredView(source, R.id.collection_media_divider, "field 'mediaDividerView'");
        target.titleTextView = finder.findRequiredViewAsType(source, R.id.collection_title, "field 'titleTextView'", TextView.class);
        target.descTextView = finder.findRequiredViewAsType(source, R.id.collection_desc, "field 'descTextView'", EllipsizeTextView.class);
        target.bookmarkDateTextView = finder.findRequiredViewAsType(source, R.id.collection_bookmark_date, "field 'bookmarkDateTextView'", TextView.class);
        // The add button must be an ImageButton and the add image an ImageView in the row layout.
        target.collectionAddButton = finder.findRequiredViewAsType(source, R.id.collection_add, "field 'collectionAddButton'", ImageButton.class);
        target.collectionAddImageView = finder.findRequiredViewAsType(source, R.id.collection_add_image, "field 'collectionAddImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // After a completed unbind target is null, so a repeated call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.thumbnailImageView = null;
        target.mediaIconImageView = null;
        target.mediaDividerView = null;
        target.titleTextView = null;
        target.descTextView = null;
        target.bookmarkDateTextView = null;
        target.collectionAddButton = null;
        target.collectionAddImageView = null;
        this.target = null;
    }
}
