package com.application.beans;

import java.io.Serializable;

import unnamed.pr1;

/**
 * Serializable pair of tag ID and name. Both start as "", so the getters return "" until something
 * sets null.
 */
public class TagModel implements Serializable {

    private static final String TAG = TagModel.class.getSimpleName();
    private String TagID = "";
    private String TagName = "";

    public TagModel() {
    }

    /**
     * Parses immediately. Keys that fail their checks leave the "" defaults in place.
     */
    public TagModel(pr1 jsonObject) {
        dataSetter(jsonObject);
    }

    public void dataSetter(pr1 jObject) {
        try {

            if (jObject.F("TagID") && !jObject.A("TagID").p())
                TagID = jObject.A("TagID").j();

            if (jObject.F("TagName") && !jObject.A("TagName").p())
                TagName = jObject.A("TagName").j();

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

    /**
     * Returns the name, so anything that renders this model through toString shows the tag name.
     */
    @Override
    public String toString() {
        return getTagName();
    }

    /**
     * Equal to an Event or another TagModel carrying the same tag ID, compared case-sensitively.
     * Anything else is unequal.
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
