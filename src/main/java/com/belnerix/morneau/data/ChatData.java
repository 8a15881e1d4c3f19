/*
 * Keeps the live chat's settings as plain fields, each with a getter and a setter that stores its
 * argument unchecked. Until a setter runs, an int reads as 0, a String as null and the offline
 * flag as false.
 */
package com.belnerix.morneau.data;

import java.io.Serializable;

/**
 * The live chat's instance data from ChatService/GetInstanceData, the Offline flag of its survey,
 * and the name the user's own messages come back under.
 */
public class ChatData implements Serializable {
    /**
     * Every field is an int, a String or a boolean, so the object serializes as it stands. A new
     * field of a type that is not Serializable would make writing it throw
     * NotSerializableException.
     */
    private int siteId;
    private int accountId;
    private int queueId;
    /**
     * Seconds between two heartbeats.
     */
    private int heartBeatInterval;
    private String queueType;
    /**
     * Stays false until setOffline(true) is called, so a ChatData that was never filled in counts
     * as online.
     */
    private boolean offline;
    private String senderName;

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getQueueId() {
        return queueId;
    }

    public void setQueueId(int queueId) {
        this.queueId = queueId;
    }

    public int getHeartBeatInterval() {
        return heartBeatInterval;
    }

    public void setHeartBeatInterval(int heartBeatInterval) {
        this.heartBeatInterval = heartBeatInterval;
    }

    public String getQueueType() {
        return queueType;
    }

    public void setQueueType(String queueType) {
        this.queueType = queueType;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }
}
