package com.dalranix.core.dto;

import org.json.JSONObject;

/**
 * A notice of the remote service for the app's users: id, how often it may be shown, title, HTML
 * content and up to three buttons (text and URI each; the first is always there).
 */
public class UserToKnow {
    private final int id;
    private final int showCount;
    private final String title;
    private final String content;
    private final String[] btnTexts = new String[3];
    private final String[] btnUris = new String[3];

    public UserToKnow(JSONObject json) {
        // A missing id or showCount reads as 0.
        id = json.optInt("id");
        showCount = json.optInt("showCount");
        title = json.optString("title");
        content = json.optString("content");
        // Reads btnOneText, btnOneUri through btnThreeUri; missing ones become empty strings,
        // never null.
        String[] names = { "One", "Two", "Three" };
        for (int i = 0; i < 3; i++) {
            btnTexts[i] = json.optString("btn" + names[i] + "Text");
            btnUris[i] = json.optString("btn" + names[i] + "Uri");
        }
    }

    public int getId() {
        return id;
    }

    public int getShowCount() {
        return showCount;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getBtnOneText() {
        return btnTexts[0];
    }

    public String getBtnOneUri() {
        return btnUris[0];
    }

    public boolean hasBtnTwo() {
        // An empty text means no second button, whatever its URI.
        return btnTexts[1].length() > 0;
    }

    public String getBtnTwoText() {
        return btnTexts[1];
    }

    public String getBtnTwoUri() {
        return btnUris[1];
    }

    public boolean hasBtnThree() {
        return btnTexts[2].length() > 0;
    }

    public String getBtnThreeText() {
        return btnTexts[2];
    }

    public String getBtnThreeUri() {
        return btnUris[2];
    }
}
