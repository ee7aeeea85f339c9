package com.application.beans;

/**
 * One subject a grievance can be raised under: a top-level tag of the local tag table.
 */
public class GrievanceCategory {

    private String tagId;
    private String tagName;

    public GrievanceCategory() {
    }

    public GrievanceCategory(String tagId, String tagName) {
        this.tagId = tagId;
        this.tagName = tagName;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
