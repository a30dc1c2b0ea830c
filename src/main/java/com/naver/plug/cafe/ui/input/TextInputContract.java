package com.naver.plug.cafe.ui.input;

import android.content.Context;
import android.text.InputFilter;

/**
 * The one-line text input: a view that shows itself and holds the text, and a presenter that
 * configures it and receives what is sent.
 */
public interface TextInputContract {

    interface View {
        void show();

        /**
         * Null leaves the current text as it is.
         */
        void setInputText(String text);

        /**
         * Each presenter calls this from its constructor.
         */
        void setPresenter(Presenter presenter);
    }

    interface Presenter {
        /**
         * Called once the view is on screen and can take setInputText.
         */
        void start();

        void sendText(Context context, String text);

        /**
         * True: the input covers the screen and a tap outside the bar closes it.
         */
        boolean isCanceledOnTouchOutside();

        /**
         * Filters for the input's text. Both presenters here return an empty array.
         */
        InputFilter[] getInputFilters();
    }
}
