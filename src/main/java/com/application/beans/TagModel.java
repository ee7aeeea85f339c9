/*
 * Holds a tag's ID and name, filled from a Gson object through either the JsonObject constructor
 * or dataSetter, and is Serializable.
 */
package com.application.beans;

import java.io.Serializable;

import com.google.gson.JsonObject;

public class TagModel implements Serializable {

    private static final String TAG = TagModel.class.getSimpleName();
    /**
     * Both start empty, so a key missing from the JSON leaves "" rather than null.
     */
    private String TagID = "";
    private String TagName = "";

    public TagModel() {
    }

    public TagModel(JsonObject jsonObject) {
        dataSetter(jsonObject);
    }

    public void dataSetter(JsonObject jObject) {
        try {

            if (jObject.has("TagID") && !jObject.get("TagID").isJsonNull())
                TagID = jObject.get("TagID").getAsString();

            if (jObject.has("TagName") && !jObject.get("TagName").isJsonNull())
                TagName = jObject.get("TagName").getAsString();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getTagID() {
        return TagID;
    }

    public String getTagName() {
        return TagName;
    }

    public void setTagID(String tagID) {
        TagID = tagID;
    }

    public void setTagName(String tagName) {
        TagName = tagName;
    }

    @Override
    public String toString() {
        return getTagName();
    }

    /**
     * Equal only when the tag IDs match exactly, case-sensitive, whether the other object is a
     * TagModel or an Event via its getTagID. Any other type, or a null ID on the other side, gives
     * false.
     */
    @Override
    public boolean equals(Object obj) {
        if ((obj instanceof Event)) {
            String tagID = ((Event) obj).getTagID();
            return getTagID().equals(tagID);
        } else if (obj instanceof TagModel) {
            String tagID = ((TagModel) obj).getTagID();
            if (getTagID().equals(tagID))
                return true;
        }
        return false;
    }
}
