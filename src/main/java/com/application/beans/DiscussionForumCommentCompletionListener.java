package com.application.beans;

import java.util.ArrayList;

/**
 * Receives a page of replies of a forum topic.
 */
public interface DiscussionForumCommentCompletionListener {

    void onCompleteAction(ArrayList<MobcastComment> comments, int comingFrom, int comingFromVariant, boolean clearOldData);
}
