package com.belnerix.morneau.data;

import java.io.Serializable;

/**
 * The stress test's state passed from screen to screen: twelve answers (1 to 5, 0 until answered),
 * the current question and the result's range and recommendation.
 */
public class StressData implements Serializable {
    private int response[] = new int[12];
    private int questionId = 0;
    private String range;
    private int recommendation;

    public int[] getResponse() {
        return response;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getRecommendation() {
        return recommendation;
    }

    public void setRecommendation(int recommendation) {
        this.recommendation = recommendation;
    }

    public void setRange(String range) {
        this.range = range;
    }
}
