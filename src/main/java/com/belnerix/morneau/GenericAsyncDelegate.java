package com.belnerix.morneau;

/**
 * Told when a task that hands back no data has finished.
 */
public interface GenericAsyncDelegate {
    void taskComplete();
}
