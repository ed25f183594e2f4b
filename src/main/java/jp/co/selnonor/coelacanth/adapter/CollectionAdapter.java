/*
 * Fills grid cells for a list of AccountRequest values. Each getView call reads the item at the
 * position and binds the row's views into this adapter's fields through ButterKnife. It then sets
 * the thumbnail, media icon, divider colour, title, description and a date converted to local
 * time, and wires the tag button. The item and view fields are shared by all calls and point at
 * whichever row was bound last. The tag button forwards taps to the parent GridView as item
 * clicks, and rows further down than any seen before get an entry animation.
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

public class CollectionAdapter extends ArrayAdapter<AccountRequest> {
    /**
     * Highest position animated so far. It starts at 0, so position 0 itself never animates, and a
     * row animates only when the grid first reaches a position beyond this value.
     */
    private int lastPosition = 0;
    private Context context;
    private int layoutResId;
    private List<AccountRequest> items;
    private LayoutInflater inflater;
    /**
     * Set at the start of each getView and read by the rest of that call; package-visible like the
     * bound views.
     */
    AccountRequest item;

    /**
     * These fields are package-visible, not private, because CollectionAdapterUnbinder assigns
     * them directly.
     */
    @BindView(R.id.collection_thumbnail)       ImageView thumbnailImageView;
    @BindView(R.id.collection_media_icon)      ImageView mediaIconImageView;
    @BindView(R.id.collection_media_divider)   View mediaDividerView;
    @BindView(R.id.collection_title)           TextView titleTextView;
    @BindView(R.id.collection_desc)            EllipsizeTextView descTextView;
    @BindView(R.id.collection_bookmark_date)   TextView bookmarkDateTextView;
    @BindView(R.id.collection_tag)             ImageButton collectionTagButton;

    public CollectionAdapter(Context context,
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

        // Only a null convertView is inflated; a recycled view keeps whatever the previous item
        // set, so every setter below must overwrite it.
        if (view == null) view = inflater.inflate(layoutResId, null);

        // Repoints every @BindView field at this row's children through
        // CollectionAdapter_ViewBinder; a layout lacking one of the ids fails here.
        ButterKnife.bind(this, view);

        // A non-empty getUserId value is handed to Glide as the image source. An empty one loads
        // the placeholder drawable, so a reused row never keeps the old picture. override(300,
        // 300) asks Glide for a 300 by 300 pixel result.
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

        // The value is read as hex digits without the '#', so "FF8800" becomes "#FF8800". An empty
        // value or "000000" falls back to the divider colour resource.
        if (!item.getUserImageUrl().isEmpty() && !item.getUserImageUrl().equals("000000")) {
            mediaDividerView.setBackgroundColor(Color.parseColor("#" + item.getUserImageUrl()));
        } else {
            mediaDividerView.setBackgroundResource(R.color.dividerColor);
        }

        // trim drops leading and trailing whitespace. getEmail and getPassword must not return
        // null here.
        titleTextView.setText(item.getEmail().trim());
        descTextView.setText(item.getPassword().trim());

        SimpleDateFormat dateInFormat;
        try {
            //日付表示を変換
            dateInFormat = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // The pattern quotes 'T' and 'Z' as literal text, so the zone comes only from this
            // call and the input is read as UTC.
            dateInFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            Date target = dateInFormat.parse(item.getAccessToken());
            // The same formatter is reused for output with a shorter pattern in the device zone.
            // For example, an input ending "T09:30:00Z" shows as 18:30 on a device at UTC+9.
            dateInFormat.applyPattern("yyyy-MM-dd HH:mm");
            dateInFormat.setTimeZone(java.util.TimeZone.getDefault());
            bookmarkDateTextView.setText(dateInFormat.format(target).toString());
        } catch (ParseException e) {
            // On a parse failure the date view is emptied, so a recycled row shows no other
            // item's date, and the row is still returned.
            bookmarkDateTextView.setText("");
            e.printStackTrace();
        }

        // Stores the row position on the button so a click handler can tell which row the button
        // belongs to.
        collectionTagButton.setTag(position);
        // The listener captures this call's final position and parent, so each button reports its
        // own row even though the fields are shared. It passes the button and its view id, so a
        // grid OnItemClickListener can tell a tap on the button from a tap on the row. parent must
        // be a GridView or the cast fails on click.
        collectionTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridView) parent).performItemClick(view,
                            position, view.getId());
            }
        });

        // Parity is taken from lastPosition, the previously animated row, not from position. Going
        // 0 to 1 plays card_motion (0 is even), 1 to 2 plays card_motion_fast, and 2 to 3 plays
        // card_motion again. Returning to lower positions plays nothing.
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
