package com.application.beans;

import java.util.ArrayList;

/**
 * Receives a page of forum topics: the topics, where the request came from and whether the shown
 * list is to be replaced.
 */
public interface DiscussionForumCompletionListener {

    void onCompleteAction(ArrayList<DiscussionForumItem> items, int comingFrom, int comingFromVariant, boolean clearOldData);
}
