/*
 * Parsed form of one item, mapping snake_case JSON keys such as item_id and color_rgb onto fields
 * that have only getters. Values arrive as strings or boxed types, so datetime and colorRgb stay
 * unparsed text for callers to interpret. Items and TagInfo nest each other: an item lists its
 * tags, and a TagInfo can list items.
 */
package jp.co.selnonor.coelacanth.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Item {
    @Expose @SerializedName("item_id") private String itemId;
    @Expose @SerializedName("url") private String url;
    @Expose @SerializedName("title") private String title;
    @Expose @SerializedName("description") private String description;
    @Expose @SerializedName("datetime") private String datetime;
    @Expose @SerializedName("image_url") private String imageUrl;
    @Expose @SerializedName("color_rgb") private String colorRgb;
    @Expose @SerializedName("icon_url") private String iconUrl;
    /**
     * Boxed, so it is null when the key is absent; unboxing it without a check would throw.
     */
    @Expose @SerializedName("saved") private Boolean saved;
    /**
     * Starts empty, so getTags has a list to return when the response carries no tags key.
     */
    @Expose @SerializedName("tags") private List<TagInfo> tags = new ArrayList<>();

    public String getItemId() {
        return itemId;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getColorRgb() {
        return colorRgb;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Boolean getSaved() {
        return saved;
    }

    public List<TagInfo> getTags() {
        return tags;
    }


}
