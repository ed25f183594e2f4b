/*
 * Accepts both a single tag object and a tags array, so one type serves TagListApi and
 * TagItemsApi. tag is null when absent, while tags defaults to an empty list.
 */
package jp.co.selnonor.coelacanth.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TagResponse {
    @Expose @SerializedName("tag") private TagInfo tag;
    @Expose @SerializedName("tags") private List<TagInfo> tags = new ArrayList<>();

    public TagInfo getTag() {
        return tag;
    }

    public List<TagInfo> getTags() {
        return tags;
    }
}
