/*
 * Fills grid cells for TimelineItem entries. Each getView call binds the row's nine views, then
 * sets the user icon and name, an optional description and thumbnail, the media icon, divider
 * colour and title, and a date converted to local time. Optional parts are shown or hidden per
 * item, so reused rows never keep the previous item's visibility. Taps on the follow_user view go
 * to the parent GridView as item clicks, and each row beyond the furthest yet animated plays
 * card_motion.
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.co.selnonor.coelacanth.api.TimelineItem;

import me.rrow.merrow.R;

/**
 * Row adapter for TimelineItem entries. As in the other adapters, the bound view fields and item are
 * shared and only valid during one getView call.
 */
public class FollowAdapter extends ArrayAdapter<TimelineItem> {
    /**
     * Starts at 0 and only rises, so position 0 never animates and each later position animates at
     * most once while it stays the furthest reached.
     */
    private int lastPosition = 0;
    private Context context;
    private int layoutResId;
    private List<TimelineItem> items;
    private LayoutInflater inflater;
    TimelineItem item;

    /**
     * Package-visible so FollowAdapterUnbinder can assign them.
     */
    @BindView(R.id.follow_collection_thumbnail)       ImageView thumbnailImageView;
    @BindView(R.id.follow_collection_media_icon)      ImageView mediaIconImageView;
    @BindView(R.id.follow_media_divider)              View mediaDividerView;
    @BindView(R.id.follow_user_name)                  TextView userNameTextView;
    @BindView(R.id.follow_user_icon)                  ImageView userIconImageView;
    @BindView(R.id.follow_collection_title)           TextView titleTextView;
    @BindView(R.id.follow_collection_desc)            TextView descTextView;
    @BindView(R.id.follow_collection_bookmark_date)   TextView bookmarkDateTextView;
    @BindView(R.id.follow_user)                       View followUser;

    public FollowAdapter(Context context,
                         int layoutResourceId,
                         List<TimelineItem> items) {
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

        // A recycled row is reused as is; only a null convertView is inflated.
        if (view == null) view = inflater.inflate(layoutResId, null);

        ButterKnife.bind(this, view);

        // dontAnimate turns off Glide's default fade for the user icon. An empty URL loads
        // not_set_icon, so a reused row drops the previous user's icon.
        if (!item.getUserImageUrl().isEmpty()) {
            Glide.with(context).load(item.getUserImageUrl())
                    .dontAnimate().into(userIconImageView);
        } else {
            Glide.with(context).load(R.drawable.not_set_icon).into(userIconImageView);
        }

        userNameTextView.setText(item.getUserName());
        // Visibility is reset first because a reused row may have been hidden. It is hidden again
        // when the text is blank after trimming: "  " hides it, while " a " stays visible.
        descTextView.setVisibility(View.VISIBLE);
        descTextView.setText(item.getDescription());

        if (descTextView.getText().toString().trim().equals("")) {
            descTextView.setVisibility(View.GONE);
        }

        // Shown explicitly when a URL exists, since a reused row may be GONE, and hidden when
        // there is none. Loading is limited to a 300 by 300 pixel result.
        if (!item.getImageUrl().isEmpty()) {
            thumbnailImageView.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.getImageUrl())
                    .override(300, 300)
                    .into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(thumbnailImageView));
        } else {
            thumbnailImageView.setVisibility(View.GONE);
        }

        if (!item.getIconUrl().isEmpty() && item.getIconUrl().indexOf("merrow") == -1) {
            Glide.with(context).load(item.getIconUrl()).into(mediaIconImageView);
        } else {
            Glide.with(context).load(item.getIconUrl()).into(mediaIconImageView);

        }

        // The hex value is read without '#', so "3366CC" becomes "#3366CC". An empty value or
        // "000000" uses the divider colour resource.
        if (!item.getColorRgb().isEmpty() && !item.getColorRgb().equals("000000")) {
            mediaDividerView.setBackgroundColor(Color.parseColor("#" + item.getColorRgb()));
        } else {
            mediaDividerView.setBackgroundResource(R.color.dividerColor);
        }

        titleTextView.setText(item.getTitle());

        SimpleDateFormat dateInFormat;
        try {
            //日付表示を変換
            dateInFormat = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // The literal 'T' and 'Z' carry no zone, so UTC is set here for the input.
            dateInFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            Date target = dateInFormat.parse(item.getDatetime());
            // The formatter is reused in the device zone for output. For example, "T23:15:00Z"
            // shows as 08:15 the next day at UTC+9.
            dateInFormat.applyPattern("yyyy-MM-dd HH:mm");
            dateInFormat.setTimeZone(java.util.TimeZone.getDefault());
            bookmarkDateTextView.setText(dateInFormat.format(target).toString());
        } catch (ParseException e) {
            // An unparsable date empties the view, so a recycled row shows no other item's date.
            bookmarkDateTextView.setText("");
            e.printStackTrace();
        }

        // The listener keeps this call's final position and parent. A tap reports the follow_user
        // view and its id to the GridView; parent must be a GridView or the cast fails.
        followUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridView) parent).performItemClick(view,
                        position, view.getId());
            }
        });


        // Only forward movement animates. With lastPosition at 5, position 6 plays card_motion and
        // sets it to 6, while position 3 plays nothing.
        if (lastPosition < position) {
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.card_motion));
            lastPosition = position;
        }

        return view;
    }
}
