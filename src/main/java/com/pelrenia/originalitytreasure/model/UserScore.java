/*
 * Holds score, scoreconsumed and scoregained as Strings with plain accessors. It has no Gson
 * annotations, so if Gson parses it the JSON keys must match these field names exactly, and it is
 * not Serializable.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 用户积分
 */

public class UserScore {

    private String score;
    private String scoreconsumed;
    private String scoregained;

    public String getScoregained() {
        return scoregained;
    }

    public void setScoregained(String scoregained) {
        this.scoregained = scoregained;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getScoreconsumed() {
        return scoreconsumed;
    }

    public void setScoreconsumed(String scoreconsumed) {
        this.scoreconsumed = scoreconsumed;
    }
}
