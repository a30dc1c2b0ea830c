package com.naver.plug.moot.ui.write.model;

/**
 * A text block of a lounge post.
 */
public class MootText {
    private final String text;

    /**
     * The text is held as given, empty or null alike.
     */
    public MootText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
