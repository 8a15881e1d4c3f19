package com.belnerix.morneau;

import com.belnerix.morneau.data.MailBox;

/**
 * Holds the e-counselling mailbox of the logged-in member, so the message screens share the one
 * that LoginTask or RefreshTask last read.
 */
public class MailBoxStore {
    private static MailBoxStore instance = new MailBoxStore();
    private MailBox mailBox = new MailBox();

    private MailBoxStore() {
    }

    public static MailBoxStore getInstance() {
        return instance;
    }

    public MailBox getMailBox() {
        return mailBox;
    }

    public void setMailBox(MailBox mailBox) {
        this.mailBox = mailBox;
    }
}
