/*
 * Connects CollectionAdapter's @BindView fields to views and back. The constructor looks up each
 * id in source through the ButterKnife Finder and writes the view straight into the adapter's
 * package-visible field; unbind sets them all to null. Each instance can be unbound once.
 */
package jp.co.selnonor.coelacanth.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dinuscxj.ellipsize.EllipsizeTextView;

import me.rrow.merrow.R;

public class CollectionAdapterUnbinder<T extends CollectionAdapter> implements Unbinder {
    protected T target;

    /**
     * The findRequired calls throw when an id is absent from source, or when a view is not of the
     * given class. The quoted field name appears in that error message.
     */
    public CollectionAdapterUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        target.thumbnailImageView = finder.findRequiredViewAsType(source, R.id.collection_thumbnail, "field 'thumbnailImageView'", ImageView.class);
        target.mediaIconImageView = finder.findRequiredViewAsType(source, R.id.collection_media_icon, "field 'mediaIconImageView'", ImageView.class);
        target.mediaDividerView = finder.findRequiredView(source, R.id.collection_media_divider, "field 'mediaDividerView'");
        target.titleTextView = finder.findRequiredViewAsType(source, R.id.collection_title, "field 'titleTextView'", TextView.class);
        // The layout's collection_desc view must be an EllipsizeTextView for this cast-checked
        // lookup to pass.
        target.descTextView = finder.findRequiredViewAsType(source, R.id.collection_desc, "field 'descTextView'", EllipsizeTextView.class);
        target.bookmarkDateTextView = finder.findRequiredViewAsType(source, R.id.collection_bookmark_date, "field 'bookmarkDateTextView'", TextView.class);
        target.collectionTagButton = finder.findRequiredViewAsType(source, R.id.collection_tag, "field 'collectionTagButton'", ImageButton.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Because target is cleared at the end, a second unbind on the same instance throws
        // instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.thumbnailImageView = null;
        target.mediaIconImageView = null;
        target.mediaDividerView = null;
        target.titleTextView = null;
        target.descTextView = null;
        target.bookmarkDateTextView = null;
        target.collectionTagButton = null;
        this.target = null;
    }
}
