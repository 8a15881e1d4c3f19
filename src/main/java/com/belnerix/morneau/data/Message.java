package com.belnerix.morneau.data;

/**
 * One e-counselling message. MailBoxParser builds it from a page's new Array("date", "from",
 * "body", ..., "client id"): the date first, the sender second, the body third and the client id
 * seventh; the subject comes later from the ec__messages list.
 */
public class Message {
    private String from;
    private String subject;
    private String date;
    private String body;
    private String clientId;

    public Message(String from, String subject, String date, String body, String clientId) {
        this.from = from;
        this.subject = subject;
        this.date = date;
        this.body = body;
        this.clientId = clientId;
    }

    public String getFrom() {
        return from;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDate() {
        return date;
    }

    public String getBody() {
        return body;
    }

    public String getClientId() {
        return clientId;
    }
}
