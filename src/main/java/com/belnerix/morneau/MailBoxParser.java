package com.belnerix.morneau;

import com.belnerix.morneau.data.MailBox;
import com.belnerix.morneau.data.Message;
import com.belnerix.morneau.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MailBoxParser {

    /**
     * Construct the mailbox from the web service response
     *
     * @param response the whole response string
     * @return the mailbox
     */
    public static MailBox constructMailBox(String response) {
        MailBox mailBox = new MailBox();
        // Messages are parsed first because parseSubject fills subjects into this list by
        // position. parseMessages returns null when the response holds no array, so at least one
        // message is required here.
        mailBox.setMessages(parseMessages(response));
        parseSubject(response, mailBox.getMessages());
        mailBox.setNewMessageURL(parseSubmitURL(response));
        mailBox.setCaseId(parseCaseId(response));
        List<Message> messages = mailBox.getMessages();
        // The mailbox takes the client id of the first message that has a non-empty one; if none
        // has one, it stays unset.
        for (int i = 0; i < messages.size(); i++) {
            Message m = messages.get(i);
            if (!StringUtil.isNullorEmpty(m.getClientId())) {
                // MailBox client is taken from the one of the message
                mailBox.setClientId(m.getClientId());
                break;
            }
        }
        

        return mailBox;
    }


    /**
     * Parses the case id from the following string
     * <input type='hidden' name='ec__case_id' value='32208'>
     *
     * @param response the whole response string
     * @return case id
     */
    public static String parseCaseId(String response) {
        String str = "<input type='hidden' name='ec__case_id' value='";
        // The marker must appear with exactly this attribute order and these single quotes.
        // indexOf gives -1 when it is absent.
        int caseIdIndex = response.indexOf(str);
        int startIndex = caseIdIndex + str.length();
        // The value runs to the next single quote; for example, value='32208' yields 32208.
        int endIndex = response.indexOf('\'', startIndex);
        return response.substring(startIndex, endIndex);
    }

    /**
     * Parse the new message submit url from the action attribute of the following form tag
     * <form name='ec__actionM' method='post' action='...'>
     *
     * @param response the whole string
     * @return submit url
     */
    public static String parseSubmitURL(String response) {
        String str = "<form name='ec__actionM' method='post' action='";
        // Same rules as parseCaseId: the exact form tag must be present, and the action ends at
        // the next single quote.
        int actionIndex = response.indexOf(str);
        int startIndex = actionIndex + str.length();
        int endIndex = response.indexOf('\'', startIndex);
        return response.substring(startIndex, endIndex);
    }

    /**
     * If you are interested here is the structure of the message
     * <select onchange='jumpData(this);return false;' name='ec__messages' size='5' style='width:470px;border:1px solid black;'>
     * <option value='jumpData(1,0)' style='color:black' id='jump0'><span class=heading><span class=notRead>Password Reset</span>&nbsp;&nbsp;
     * 
     * @param response the whole response string
     * @param messages the messages from whom we have to fill subjects
     */
    public static void parseSubject(String response, List<Message> messages) {
        String str = "<select onchange='jumpData(this);return false;' name='ec__messages' size='5' style='width:470px;border:1px solid black;'>";
        int subjectIndex = response.indexOf(str);
        // The substring starts at the select tag itself, so the first split piece is the tag plus
        // the first option's markup, and the loop below starts at 1.
        int startIndex = subjectIndex;
        int endIndex = response.indexOf("</select>", startIndex);
        String subjectTag = response.substring(startIndex, endIndex);
        // Each piece after the first begins with one subject text that ends at its </option>.
        String[] subjects = subjectTag.split("</span>&nbsp;&nbsp;");

        for (int i = 1; i < subjects.length; i++) {
            String subject = subjects[i];
            endIndex = subject.indexOf("</option>");
            subject = subject.substring(0, endIndex).trim();
            // The i-th subject goes to message i - 1, so subjects must come in the same order as
            // the arrays and must not outnumber the messages.
            Message message = messages.get(i - 1);
            subject = cleanString(subject);
            message.setSubject(subject);
        }
    }

    /**
     * Parse all messages which are inside the array strings of the response.
     * Each message is given as new Array("subject","...","sender","body",...), the seventh value being the client id.
     *
     * @param responseString - The responseString from the service
     * @return list of messages
     */
    public static List<Message> parseMessages(String responseString) {
        // Escaped because split takes a regular expression, in which a bare parenthesis would be a
        // group.
        String str = "new Array\\(\"";
        List<Message> messages = null;
        String[] msgs = responseString.split(str);
        if (msgs.length > 1) {
            List<Message> msgList = new ArrayList<Message>();
            int length = msgs.length;
            // Piece 0 is the text before the first array.
            for (int i = 1; i < length; i++) { // Skip first one
                String msgStr = msgs[i];
                // The array's content ends at its first closing quote and parenthesis.
                String array = msgStr.substring(0, msgStr.indexOf("\")"));
                String[] values = array.split("\",\"");
                String clientID = null;
                // At least three values are required, since values[2] is read unconditionally. The
                // seventh value, index 6, is optional and left null when absent.
                if (values.length > 6) {
                    clientID = values[6];
                }
                Message msg = new Message(values[1], null, values[0], cleanString(values[2]), clientID);
                msgList.add(msg);
            }
            messages = msgList;
        }
        return messages;
    }

    /**
     * Strips string concatenation leftovers and turns the line break markers into new lines
     *
     * @param str - Html code string
     */
    public static String cleanString(String str) {
        // Null comes back unchanged.
        if (str != null) {
            // Removes the quote-plus-quote joins of concatenated strings; for example, ab"+"cd
            // becomes abcd.
            str = str.replace("\"+\"", "");
            // ~~ becomes a blank line, and a literal backslash followed by n becomes a real
            // newline.
            str = str.replace("~~", "\n\n");
            str = str.replace("\\n", "\n");
            return str;
        }
        return str;
    }
}
