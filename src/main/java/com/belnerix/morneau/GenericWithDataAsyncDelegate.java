package com.belnerix.morneau;

import com.belnerix.morneau.data.ResultData;

/**
 * Told when a task has finished, with its result.
 */
public interface GenericWithDataAsyncDelegate {
    void taskComplete(ResultData resultData);
}
