package com.belnerix.morneau;

import com.belnerix.morneau.data.HeartBeatResult;

/**
 * Gives HeartBeatTask the typing flags it sends and receives each heart beat's result.
 */
public interface HeartBeatDelegate {
    boolean isUserTyping();

    boolean isAgentTyping();

    void heartBeatRun(HeartBeatResult hbData);
}
