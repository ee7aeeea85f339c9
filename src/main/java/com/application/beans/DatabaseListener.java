package com.application.beans;

/**
 * Told when a database write of a parsed item has finished; gets the stored item.
 */
public interface DatabaseListener {
    void onCompleteAction(Object object);
}
