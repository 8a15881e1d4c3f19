/*
 * Holds one SendMessage outcome as plain fields. result stays null until setResult runs and the
 * two flags start false. The message list starts empty, so getMessage gives an empty list rather
 * than null until setMessage replaces it.
 */
package com.belnerix.morneau.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of ChatService/SendMessage: a result string and, on success, the reply's flags and
 * messages.
 */
public class SendMessageResponse {
    /**
     * Both constants take their values from ResultData, so this class and ResultData share the
     * same strings.
     */
    public static final String SUCCESSFUL = ResultData.SUCCESSFUL;
    public static final String ERROR = ResultData.ERROR;

    private String result;
    private boolean chatEnded;
    private boolean agentTyping;
    private List<ServerMessage> message = new ArrayList<ServerMessage>();

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public boolean isChatEnded() {
        return chatEnded;
    }

    public void setChatEnded(boolean chatEnded) {
        this.chatEnded = chatEnded;
    }

    public boolean isAgentTyping() {
        return agentTyping;
    }

    public void setAgentTyping(boolean agentTyping) {
        this.agentTyping = agentTyping;
    }

    public List<ServerMessage> getMessage() {
        return message;
    }

    public void setMessage(List<ServerMessage> message) {
        this.message = message;
    }
}
