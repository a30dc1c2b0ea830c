package com.naver.plug.cafe.ui.input;

import android.content.Context;
import android.text.InputFilter;

import com.naver.plug.cafe.util.bus.BusHelper;

/**
 * Presenter of the chat input: the text sent is posted on the bus as a {@link ChatInputEvent},
 * which the chat screen sends as a message. The input covers the screen, and a tap outside its bar
 * closes it.
 */
public class TextInputPresenter implements TextInputContract.Presenter {

    /**
     * Binds itself to the view, which calls back when it opens and when text is sent.
     */
    public TextInputPresenter(TextInputContract.View view) {
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // The view opens with an empty input each time.
    }

    @Override
    public void sendText(Context context, String text) {
        // The text is posted as it is, without a check here, so empty text is posted too.
        BusHelper.post(new ChatInputEvent(text));
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        // Unlike the comment input, a tap outside the bar closes this one.
        return true;
    }

    @Override
    public InputFilter[] getInputFilters() {
        // No filters, so the length of the text is not limited here.
        return new InputFilter[0];
    }

    /** A chat message the member sent from the input. */
    public static class ChatInputEvent {
        public final String text;

        public ChatInputEvent(String text) {
            this.text = text;
        }
    }
}
