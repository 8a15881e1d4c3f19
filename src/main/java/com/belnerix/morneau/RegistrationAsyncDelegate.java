package com.belnerix.morneau;

import com.belnerix.morneau.data.ResultData;

/**
 * Told when a registration step posted by RegistrationTask has been answered.
 */
public interface RegistrationAsyncDelegate {
    void RegistrationTaskComplete(ResultData resultData);
}
