/*
 * Stand-in for the Facebook SDK's graph response, which no registry serves here: the answer a graph request hands to its callback beside the JSON object.
 */
package com.facebook;

import org.json.JSONObject;

/**
 * Lacks the SDK's getJSONObject() and getError().
 */
public class GraphResponse {
    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return String.valueOf(object);
    }
}
