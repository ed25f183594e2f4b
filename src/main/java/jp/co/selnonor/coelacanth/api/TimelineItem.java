/*
 * Parsed timeline entry that combines who posted a link (user id, name and image) with the link's
 * own details (url, title, description, time, images and color). Every field is a string mapped
 * from a snake_case JSON key and has only a getter, so the JSON converter fills each instance and
 * nothing here changes it afterward. datetime and colorRgb arrive unparsed, leaving any date or
 * color handling to callers.
 */
package jp.co.selnonor.coelacanth.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimelineItem {
    @Expose @SerializedName("user_id") private String userId;
    @Expose @SerializedName("user_name") private String userName;
    @Expose @SerializedName("user_image_url") private String userImageUrl;
    @Expose @SerializedName("url") private String url;
    @Expose @SerializedName("title") private String title;
    @Expose @SerializedName("description") private String description;
    @Expose @SerializedName("datetime") private String datetime;
    @Expose @SerializedName("image_url") private String imageUrl;
    @Expose @SerializedName("icon_url") private String iconUrl;
    @Expose @SerializedName("color_rgb") private String colorRgb;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImageUrl() {
        return userImageUrl;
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

    public String getIconUrl() {
        return iconUrl;
    }

    public String getColorRgb() {
        return colorRgb;
    }
}
