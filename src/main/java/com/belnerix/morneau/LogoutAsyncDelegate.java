package com.belnerix.morneau;

import com.belnerix.morneau.data.ResultData;

/**
 * Told when WHLLogoutTask has finished.
 */
public interface LogoutAsyncDelegate {
    void LogoutTaskComplete(ResultData resultData);
}
