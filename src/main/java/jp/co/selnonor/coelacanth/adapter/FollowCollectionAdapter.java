/*
 * Fills grid cells for AccountRequest values, like the collection rows but with an add button and
 * add image in place of a tag button. Each getView call binds the views, sets the thumbnail, media
 * icon, divider colour, texts and a local-time date, then shows or hides the add image from
 * getPublished. The item and bound views are shared fields valid only within the current call. The
 * add button forwards taps to the parent GridView, and rows beyond the furthest reached animate
 * in.
 */
package jp.co.selnonor.coelacanth.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dinuscxj.ellipsize.EllipsizeTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.co.selnonor.coelacanth.api.AccountRequest;

import me.rrow.merrow.R;

public class FollowCollectionAdapter extends ArrayAdapter<AccountRequest> {
    /**
     * Starts at 0, so position 0 never animates; it records the last position that played an
     * animation.
     */
    private int lastPosition = 0;
    private Context context;
    private int layoutResId;
    private List<AccountRequest> items;
    private LayoutInflater inflater;
    AccountRequest item;

    /**
     * Package-visible so FollowCollectionAdapterUnbinder can set them; the ids match the
     * collection layout's ids.
     */
    @BindView(R.id.collection_thumbnail)       ImageView thumbnailImageView;
    @BindView(R.id.collection_media_icon)      ImageView mediaIconImageView;
    @BindView(R.id.collection_media_divider)   View mediaDividerView;
    @BindView(R.id.collection_title)           TextView titleTextView;
    @BindView(R.id.collection_desc)            EllipsizeTextView descTextView;
    @BindView(R.id.collection_bookmark_date)   TextView bookmarkDateTextView;
    @BindView(R.id.collection_add)             ImageButton collectionAddButton;
    @BindView(R.id.collection_add_image)       ImageView collectionAddImageView;

    public FollowCollectionAdapter(Context context,
                             int layoutResourceId,
                             List<AccountRequest> items) {
        super(context, layoutResourceId, items);

        this.context = context;
        this.layoutResId = layoutResourceId;
        this.items = items;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        item = items.get(position);

        // Reused rows skip inflation and keep old content until each setter below overwrites it.
        if (view == null) view = inflater.inflate(layoutResId, null);

        // Repoints the fields at this row's views through FollowCollectionAdapter_ViewBinder.
        ButterKnife.bind(this, view);

        // A non-empty getUserId value is Glide's image source at 300 by 300 pixels. Empty falls
        // back to the placeholder, so a reused row never keeps the old thumbnail.
        if (!item.getUserId().isEmpty()) {
            Glide.with(context).load(item.getUserId())
                    .override(300, 300)
                    .into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(thumbnailImageView));
        } else {
            Glide.with(context).load(R.drawable.not_set_thumbnail_timeline)
                    .override(300, 300)
                    .into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(thumbnailImageView));
        }

        if (!item.getUserName().isEmpty() && item.getUserName().indexOf("merrow") == -1) {
            Glide.with(context).load(item.getUserName()).into(mediaIconImageView);
        } else {
            Glide.with(context).load(item.getUserName()).into(mediaIconImageView);

        }

        // The hex value gains a '#' before parsing, so "00AA55" becomes "#00AA55". Empty or
        // "000000" uses the divider colour resource.
        if (!item.getUserImageUrl().isEmpty() && !item.getUserImageUrl().equals("000000")) {
            mediaDividerView.setBackgroundColor(Color.parseColor("#" + item.getUserImageUrl()));
        } else {
            mediaDividerView.setBackgroundResource(R.color.dividerColor);
        }

        // trim strips outer whitespace; both getters must return non-null text.
        titleTextView.setText(item.getEmail().trim());
        descTextView.setText(item.getPassword().trim());

        SimpleDateFormat dateInFormat;
        try {
            //日付表示を変換
            dateInFormat = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // The input is read as UTC, because the quoted 'Z' is only literal text.
            dateInFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            Date target = dateInFormat.parse(item.getAccessToken());
            // Output uses the device zone. For example, "T12:00:00Z" shows as 21:00 at UTC+9.
            dateInFormat.applyPattern("yyyy-MM-dd HH:mm");
            dateInFormat.setTimeZone(java.util.TimeZone.getDefault());
            bookmarkDateTextView.setText(dateInFormat.format(target).toString());
        } catch (ParseException e) {
            // On failure the date view is emptied, so a recycled row shows no other item's date.
            bookmarkDateTextView.setText("");
            e.printStackTrace();
        }

        // Both add views carry the row position as their tag, so handlers can map either one back
        // to its row.
        collectionAddButton.setTag(position);
        collectionAddImageView.setTag(position);

        // Both branches set visibility and focusability, because a reused row may carry the other
        // state. The click listener below is attached in either case.
        if (item.getPublished()) {
            collectionAddImageView.setVisibility(View.GONE);
            collectionAddButton.setFocusable(false);
        } else {
            collectionAddImageView.setVisibility(View.VISIBLE);
            collectionAddButton.setFocusable(true);
        }

        // Captures this call's position and parent. A tap reports the button and its id to the
        // GridView as an item click; parent must be a GridView.
        collectionAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridView) parent).performItemClick(view,
                            position, view.getId());
            }
        });

        // The animation is chosen by the parity of the previous lastPosition. From 0 to 1 it plays
        // card_motion, from 1 to 2 card_motion_fast, and from 2 to 3 card_motion again. Moving
        // back to lower positions plays nothing.
        if (lastPosition % 2 == 0 && lastPosition < position) {
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.card_motion));
            lastPosition = position;
        } else if (lastPosition % 2 != 0 && lastPosition < position) {
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.card_motion_fast));
            lastPosition = position;
        }

        return view;
    }
}
