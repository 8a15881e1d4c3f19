package com.belnerix.morneau;

/**
 * Told when ResetDataTask has cleared the stored data.
 */
public interface ResetAsyncDelegate {
    void resetComplete();
}
