package com.belnerix.morneau;

import com.belnerix.morneau.data.ResultData;

/**
 * Told when SendMessageTask has sent (or failed to send) a message.
 */
public interface MessageSendDelegate {
    void messageSent(ResultData response);
}
