/*
 * Holds one notice's title and HTML body, which buildFromJSON fills in place.
 */
package com.game.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告
 */
public class UMessage {
    private String title;
    private String content;     // html

    public void buildFromJSON(JSONObject json) throws JSONException {
        this.title = json.optString("title", "");
        // content is required: a missing key makes getString throw JSONException, while a missing
        // title just becomes empty.
        this.content = json.getString("content");
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
