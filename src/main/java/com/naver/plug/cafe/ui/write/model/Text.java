/*
 * Holds one body block's text, fixed at construction; Content.Deserializer creates it for each
 * "text" block.
 */
package com.naver.plug.cafe.ui.write.model;

/**
 * A text block of an article.
 */
public class Text implements Content {
    private final CharSequence text;

    public Text(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }

    @Override
    public String toString() {
        // A block without a text field prints as Text{null}.
        return "Text{" + text + "}";
    }
}
