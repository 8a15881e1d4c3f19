/*
 * Holds the four values read from one heartbeat reply as plain fields. A new instance reads as not
 * accepted, no one typing, nothing pending and queue position 0 until its setters run.
 */
package com.belnerix.morneau.data;

/**
 * One ChatService/SurveyHeartBeat reply.
 */
public class HeartBeatResult {
    private boolean chatAccepted;
    private boolean agentTyping;
    private boolean messagePending;
    /**
     * Stays 0 when never set, and the getter cannot tell that apart from a real position of 0.
     */
    private int queuePosition;

    public boolean isChatAccepted() {
        return chatAccepted;
    }

    public void setChatAccepted(boolean chatAccepted) {
        this.chatAccepted = chatAccepted;
    }

    public boolean isAgentTyping() {
        return agentTyping;
    }

    public void setAgentTyping(boolean agentTyping) {
        this.agentTyping = agentTyping;
    }

    public boolean isMessagePending() {
        return messagePending;
    }

    public void setMessagePending(boolean messagePending) {
        this.messagePending = messagePending;
    }

    public int getQueuePosition() {
        return queuePosition;
    }

    public void setQueuePosition(int queuePosition) {
        this.queuePosition = queuePosition;
    }
}
