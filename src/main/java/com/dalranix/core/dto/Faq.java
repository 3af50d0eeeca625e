package com.dalranix.core.dto;

import org.json.JSONObject;

/**
 * One FAQ entry of the remote service: a plain-text question and its HTML answer.
 */
public class Faq {
    private final String question;
    private final String answer;

    public Faq(JSONObject json) {
        // optString gives empty strings, never null, for missing fields.
        question = json.optString("question");
        answer = json.optString("answer");
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
