package com.belnerix.morneau.data;

import java.io.Serializable;

/**
 * The ChatService/GetSurvey reply, kept as its JSON text; it is the base of SubmitSurvey.
 */
public class PreChatSurveyData implements Serializable {
    private String preSurveySource;

    public String getPreSurveySource() {
        return preSurveySource;
    }

    public void setPreSurveySource(String preSurveySource) {
        this.preSurveySource = preSurveySource;
    }
}
