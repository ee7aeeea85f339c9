package com.application.beans;

import java.util.ArrayList;

/**
 * Told when content asked of the local tables or the server has arrived: the items, the count the
 * server reported, the count already held, and whether the server was asked.
 */
public interface CompletionListener {

    void onCompleteAction(ArrayList<Universal> universalList, int totalCount, int syncedCount, boolean fromServer);
}
