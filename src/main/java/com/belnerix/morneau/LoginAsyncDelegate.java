package com.belnerix.morneau;

import com.belnerix.morneau.data.ResultData;

/**
 * Told when a login (or a refresh of the logged-in page) has finished.
 */
public interface LoginAsyncDelegate {
    void LoginTaskComplete(ResultData resultData);
}
