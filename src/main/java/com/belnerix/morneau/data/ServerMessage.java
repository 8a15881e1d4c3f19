/*
 * Holds one chat reply message as plain fields, each null or 0 until its setter runs.
 */
package com.belnerix.morneau.data;

import java.sql.Date;

/**
 * One element of a chat reply's Messages array.
 */
public class ServerMessage {
    private String message;
    private int operatorId;
    private String sender;
    /**
     * A java.sql.Date, whose toString prints only the year, month and day, so the time of day does
     * not show in that text.
     */
    private Date timestamp;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOperatorId(int operatorId) {
        this.operatorId = operatorId;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
