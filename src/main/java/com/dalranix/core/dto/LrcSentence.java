package com.dalranix.core.dto;

/**
 * One line of a PlayAudio's lyrics ("a|b|c" in its lrcContent: its three fields) and whether it is
 * the selected one.
 */
public class LrcSentence {
    private final String first;
    private final String second;
    private final String third;
    /**
     * Starts false; only setSelected changes it.
     */
    private boolean selected;

    public LrcSentence(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
