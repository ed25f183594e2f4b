/*
 * Wraps the timelines array. The list starts empty, so getTimelines returns an empty list rather
 * than null when the key is absent.
 */
package jp.co.selnonor.coelacanth.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TimelineResponse {
    @Expose @SerializedName("timelines") private List<TimelineItem> timelines = new ArrayList<>();

    public List<TimelineItem> getTimelines() {
        return timelines;
    }
}
