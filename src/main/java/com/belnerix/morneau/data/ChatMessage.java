package com.belnerix.morneau.data;

/**
 * One row of the chat list. The index is its position in ChatArrayAdapter, -1 while it is in none.
 */
public class ChatMessage {
    private boolean fromUser;
    private String messageText;
    private String dateTime;
    private String senderName;
    private int index = -1;

    public ChatMessage(boolean fromUser, String messageText, String dateTime, String senderName) {
        this.fromUser = fromUser;
        this.messageText = messageText;
        this.dateTime = dateTime;
        this.senderName = senderName;
    }

    public boolean isFromUser() {
        return fromUser;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getSenderName() {
        return senderName;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
