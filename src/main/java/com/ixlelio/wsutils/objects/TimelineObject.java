package com.ixlelio.wsutils.objects;

import com.google.gson.JsonObject;

/**
 * One timeline row: type "post" or "content" and the raw JSON of that Post or Content.
 */
public class TimelineObject {

    private String type;
    private JsonObject object;

    public TimelineObject() {

    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JsonObject getObject() {
        return object;
    }

    public void setObject(JsonObject object) {
        this.object = object;
    }
}
