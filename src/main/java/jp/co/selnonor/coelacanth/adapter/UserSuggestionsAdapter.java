/*
 * Supplies user suggestions, each made of a name, user id, icon URL and checked state held in four
 * parallel arrays. The filter narrows nothing: it copies all four arrays into lists that
 * publishResults swaps in at once, so every accessor indexes the same user. Each row shows the
 * name, loads the icon through Picasso, and marks the user as checked (accent tint and check icon)
 * or not (plus icon). The list stays empty until a non-empty constraint has been filtered.
 */
package jp.co.selnonor.coelacanth.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import me.rrow.merrow.R;

public class UserSuggestionsAdapter extends BaseAdapter implements Filterable {
  private Context context;
  private String[] names;
  /**
   * userIds, iconUrls and checked must each hold at least names.length entries, matched to names
   * by index.
   */
  private String[] userIds;
  private String[] iconUrls;
  private boolean[] checked;
  private ArrayList<String> filteredNames;
  private ArrayList<String> filteredUserIds;
  private ArrayList<String> filteredIconUrls;
  /**
   * Boxed copies taken at filter time, so a later change to the checked array shows only after the
   * next filter run.
   */
  private ArrayList<Boolean> filteredChecked;
  private LayoutInflater inflater;

  private boolean singleLine;

  public UserSuggestionsAdapter(Context context, String[] names, String[] userIds, String[] iconUrls, boolean[] checked) {
    inflater = LayoutInflater.from(context);
    filteredNames = new ArrayList<>();
    this.context = context;
    this.names = names;
    this.userIds = userIds;
    this.iconUrls = iconUrls;
    this.checked = checked;
  }

  public String getName(int position) {
    return filteredNames.get(position);
  }

  public String getUserId(int position) {
    Log.v("SuggestionsAdapter", "searchUserId :" + filteredUserIds.get(position));
    return filteredUserIds.get(position);
  }

  public String getIconUrl(int position) {
    return filteredIconUrls.get(position);
  }

  public boolean isChecked(int position) {
    return filteredChecked.get(position).booleanValue();
  }

  @Override
  public int getCount() {
    return filteredNames.size();
  }

  /**
   * 全ユーザーを候補として返すフィルタを返す
   *
   * @return 全ユーザーを候補として返すフィルタ
   */
  @Override
  public Filter getFilter() {
    Filter filter = new Filter() {

      protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();

        // The constraint's text is never compared. Any non-empty constraint yields every user in
        // array order, and an empty one keeps the current lists. The lists are built here, on the
        // filter's thread, and swapped in together by publishResults.
        if (!TextUtils.isEmpty(constraint)) {
          List<String> filtered = new ArrayList<>();
          List<String> matchedUserIds = new ArrayList<>();
          List<String> matchedIconUrls = new ArrayList<>();
          List<Boolean> matchedChecked = new ArrayList<>();
          for (int i = 0; i < names.length; i++) {
            filtered.add(names[i]);
            matchedUserIds.add(userIds[i]);
            matchedIconUrls.add(iconUrls[i]);
            // Autoboxing copies each flag's current value into the list.
            matchedChecked.add(checked[i]);
            Log.v("SuggestionsAdapter", "searchUserId :" + userIds[i]);
          }

          filterResults.values = new Object[] {filtered, matchedUserIds, matchedIconUrls, matchedChecked};
          filterResults.count = filtered.size();
        }

        return filterResults;
      }

      protected void publishResults(CharSequence constraint, FilterResults results) {
        if (results.values != null) {
          Object[] lists = (Object[]) results.values;
          filteredNames = (ArrayList<String>) lists[0];
          filteredUserIds = (ArrayList<String>) lists[1];
          filteredIconUrls = (ArrayList<String>) lists[2];
          filteredChecked = (ArrayList<Boolean>) lists[3];
          notifyDataSetChanged();
        }
      }
    };

    return filter;
  }

  @Override
  public Object getItem(int position) {
    return filteredNames.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Position-based ids shift whenever results are republished.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;

    if (convertView == null) {
      // New rows are inflated and their holder is stored as the view's tag, so recycled rows can
      // reuse it.
      convertView = inflater.inflate(R.layout.list_item_suggestions_user, parent, false);
      viewHolder = new ViewHolder(convertView);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    String name = (String) getItem(position);
    viewHolder.nameView.setText(name);
    // アイコン画像取得
    if (!filteredIconUrls.get(position).isEmpty()) {
      // fit and centerCrop scale the image to the view's size, and the placeholder shows while the
      // image loads.
      Picasso.with(context).load(filteredIconUrls.get(position))
          .placeholder(R.drawable.not_set_icon)
          .fit()
          .centerCrop()
          .into(viewHolder.iconView);
    } else {
      Picasso.with(context).load(R.drawable.not_set_icon).into(viewHolder.iconView);
    }

    // 選択状態に応じたアカウントアイコン処理(フィルタ、チェック/プラス)
    if (filteredChecked.get(position).booleanValue()) {
      // SRC_IN paints the color wherever the image is opaque, so the account image takes on the
      // accent color in its own shape.
      viewHolder.accountView.setColorFilter(
          context.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
      viewHolder.statusView.setImageResource(R.drawable.ic_check_white_24dp);
      viewHolder.statusView.setColorFilter(
          context.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
    } else {
      // Same SRC_IN tint, now with R.color.transparent, whose alpha sets how much of both images
      // shows.
      viewHolder.accountView.setColorFilter(
          context.getResources().getColor(R.color.transparent), PorterDuff.Mode.SRC_IN);
      viewHolder.statusView.setImageResource(R.drawable.ic_plus_white_24dp);
      viewHolder.statusView.setColorFilter(
          context.getResources().getColor(R.color.transparent), PorterDuff.Mode.SRC_IN);
    }

    if (singleLine) {
      viewHolder.nameView.setSingleLine();
      viewHolder.nameView.setEllipsize(TextUtils.TruncateAt.END);
    }

    return convertView;
  }

  private class ViewHolder {
    TextView nameView;
    CircleImageView iconView;
    ImageView accountView;
    ImageView statusView;

    /**
     * Only looks up the four views; no image is set here, because the icon differs for each user.
     */
    public ViewHolder(View convertView) {
      nameView = (TextView) convertView.findViewById(R.id.user_name);
      iconView = (CircleImageView) convertView.findViewById(R.id.user_icon);
      accountView = (ImageView) convertView.findViewById(R.id.user_account);
      statusView = (ImageView) convertView.findViewById(R.id.user_status);
    }
  }
}
