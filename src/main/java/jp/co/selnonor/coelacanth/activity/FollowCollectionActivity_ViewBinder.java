/*
 * Provides ButterKnife's ViewBinder for FollowCollectionActivity: each method builds a
 * FollowCollectionActivityBinding from the activity, finder and source, and the untyped bind casts
 * its activity argument first.
 */
package jp.co.selnonor.coelacanth.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FollowCollectionActivity_ViewBinder implements ViewBinder {
	public Unbinder bindActivity(Finder finder, FollowCollectionActivity activity, Object source) {
		return new FollowCollectionActivityBinding<>(activity, finder, source);
	}

	@Override
	public Unbinder bind(Finder finder, Object activity, Object source) {
		return new FollowCollectionActivityBinding<>((FollowCollectionActivity) activity, finder, source);
	}
}
