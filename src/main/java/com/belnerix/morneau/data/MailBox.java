package com.belnerix.morneau.data;

import java.util.List;

/**
 * The e-counselling mailbox that MailBoxParser reads from the member page.
 */
public class MailBox {
    private List<Message> messages;
    private String newMessageURL;
    private String caseId;
    private String clientId;
    /**
     * Set after a message was sent, so the inbox refreshes when it shows again.
     */
    private boolean msgSent;

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public String getNewMessageURL() {
        return newMessageURL;
    }

    public void setNewMessageURL(String newMessageURL) {
        this.newMessageURL = newMessageURL;
    }

    public String getCaseId() {
        return caseId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public boolean isMsgSent() {
        return msgSent;
    }

    public void setMsgSent(boolean msgSent) {
        this.msgSent = msgSent;
    }
}
