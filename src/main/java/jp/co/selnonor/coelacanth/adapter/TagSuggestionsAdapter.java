/*
 * Lists tag suggestions whose names contain the typed text, ignoring case, and keeps a value
 * beside each name. The names and values arrays are parallel. The filter copies each matching pair
 * into two lists, and publishResults swaps both in together, so a position means the same entry in
 * each list. The list stays empty until a non-empty constraint has been filtered. Each row shows
 * the name next to the one shared icon.
 */
package jp.co.selnonor.coelacanth.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.rrow.merrow.R;

public class TagSuggestionsAdapter extends BaseAdapter implements Filterable {
  private Context context;
  /**
   * Parallel to values: values[i] belongs to names[i], so values needs at least as many entries as
   * names.
   */
  private String[] names;
  private String[] values;
  /**
   * Current matches in filter order; each position here lines up with the same position in
   * filteredValues.
   */
  private ArrayList<String> filteredNames;
  private ArrayList<String> filteredValues;
  private Drawable icon;
  private LayoutInflater inflater;

  private boolean singleLine;

  public TagSuggestionsAdapter(Context context, String[] names, String[] values, Drawable icon, boolean singleLine) {
    inflater = LayoutInflater.from(context);
    filteredNames = new ArrayList<>();
    this.context = context;
    this.names = names;
    this.values = values;
    this.icon = icon;
    this.singleLine = singleLine;
  }

  public String getName(int position) {
    return filteredNames.get(position);
  }

  public String getValue(int position) {
    return filteredValues.get(position);
  }

  @Override
  public int getCount() {
    return filteredNames.size();
  }

  /**
   * 名前で候補を絞り込むフィルタを返す
   *
   * @return 名前で候補を絞り込むフィルタ
   */
  @Override
  public Filter getFilter() {
    Filter filter = new Filter() {

      protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();

        // An empty or null constraint returns no values, and publishResults then keeps the
        // previous lists unchanged. Both lists are built here, on the filter's thread, and swapped
        // in together by publishResults.
        if (!TextUtils.isEmpty(constraint)) {
          List<String> filtered = new ArrayList<>();
          List<String> matchedValues = new ArrayList<>();
          for (int i = 0; i < names.length; i++) {
            // Substring test on lower-cased text: constraint "Ja" matches both "java" and "django"
            // (found at index 1), but not "jquery".
            if (names[i].toLowerCase().indexOf(constraint.toString().toLowerCase()) != -1) {
              filtered.add(names[i]);
              matchedValues.add(values[i]);
            }
          }

          filterResults.values = new Object[] {filtered, matchedValues};
          filterResults.count = filtered.size();
        }

        return filterResults;
      }

      protected void publishResults(CharSequence constraint, FilterResults results) {
        if (results.values != null) {
          Object[] lists = (Object[]) results.values;
          filteredNames = (ArrayList<String>) lists[0];
          filteredValues = (ArrayList<String>) lists[1];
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
    // Ids are positions, so they change whenever a new filter result is published.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;

    // Rows are recycled: the holder is built and the icon set only when a row is inflated, and
    // reused views read the holder back from their tag.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.list_item_suggestions_tag, parent, false);
      viewHolder = new ViewHolder(convertView);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    String name = (String) getItem(position);
    viewHolder.nameView.setText(name);

    // Applied on each bind; the flag is fixed per adapter, so every row is treated alike.
    if (singleLine) {
      viewHolder.nameView.setSingleLine();
      viewHolder.nameView.setEllipsize(TextUtils.TruncateAt.END);
    }

    return convertView;
  }

  private class ViewHolder {
    TextView nameView;
    ImageView iconView;

    public ViewHolder(View convertView) {
      nameView = (TextView) convertView.findViewById(R.id.tag_name);
      iconView = (ImageView) convertView.findViewById(R.id.tag_icon);

      // Every row shows the same icon, so it is set once here rather than on each bind in getView.
      iconView.setImageDrawable(icon);
    }
  }
}
