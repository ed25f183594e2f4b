/*
 * Binds FollowCollectionFragment the same way as the collection grid binding. The constructor
 * finds the grid, refresh layout and root in source, sets the target's fields and sends item taps
 * to target.onItemClick. unbind nulls those fields, removes the listener and may be called only
 * once.
 */
package jp.co.selnonor.coelacanth.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import me.rrow.merrow.R;

/**
 * Binds FollowCollectionFragment's grid, refresh layout and root view. A grid item click goes to
 * target.onItemClick with the clicked view and its position.
 */
public class FollowCollectionViewBinding<T extends FollowCollectionFragment> implements Unbinder {
    protected T target;

    private View gridViewCollectionView;

    public FollowCollectionViewBinding(final T target, final Finder finder, Object source) {
        this.target = target;

        View view;
        view = finder.findRequiredView(source, R.id.grid_view_collection, "field 'mGridView' and method 'onItemClick'");
        target.mGridView = finder.castView(view, R.id.grid_view_collection, "field 'mGridView'", GridViewWithHeaderAndFooter.class);
        // The raw grid view is held here because unbind detaches its listener after the target's
        // fields are already null.
        gridViewCollectionView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                // Only the clicked view and the position reach the fragment; the finder casts the
                // view to the handler's first parameter, and the row id is dropped.
                target.onItemClick(finder.<View>castParam(clickedView, "onItemClick", 1, "onItemClick", 0), position);
            }
        });
        target.mSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.swipe_refresh_collection, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mView = finder.findRequiredView(source, R.id.root, "field 'mView'");
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A repeated unbind throws here, since target is nulled last, after the fields and the
        // listener.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mGridView = null;
        target.mSwipeRefreshLayout = null;
        target.mView = null;

        ((AdapterView<?>) gridViewCollectionView).setOnItemClickListener(null);
        gridViewCollectionView = null;

        this.target = null;
    }
}
