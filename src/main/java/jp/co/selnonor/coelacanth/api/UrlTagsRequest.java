/*
 * Request body for ItemCreateApi that pairs a url with tag names. Both are set through setters,
 * and setTagsName stores the given list itself rather than a copy.
 */
package jp.co.selnonor.coelacanth.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UrlTagsRequest {
    @Expose @SerializedName("url") private String url;
    @Expose @SerializedName("tags_name") private List<String> tagsName = new ArrayList<>();

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTagsName(List<String> tagsName) {
        this.tagsName = tagsName;
    }
}
