/*
 * Holds a serializable set of integer responses, starting as eleven zeros, with a question id, a
 * range string and a recommendation value.
 */
package com.belnerix.morneau.data;

import java.io.Serializable;

public class RelationshipData implements Serializable{
    private int response[] = new int[11];
    private int questionId = 0;
    private String range;
    private int recommendation;

    public int[] getResponse() {
        return response;
    }

    public void setResponse(int[] response) {
        this.response = response;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    /**
     * Overwrites every slot in place with answerToPick, so the default eleven zeros become eleven
     * copies of that value; after setResponse it follows the new array's length.
     */
    public void populateSampleData(int answerToPick){
        int[] response = this.getResponse();
        for(int i = 0 ; i < response.length; i++){
            response[i] = answerToPick;
        }
    }

    public int getRecommendation() {
        return recommendation;
    }

    public void setRecommendation(int recommendation) {
        this.recommendation = recommendation;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }
}
