/*
 * Handles the keyboard's Done action on the streamer title field by hiding the keyboard and
 * consuming the event. Other actions return false so the field's default handling runs.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.naver.plug.cafe.util.KeyboardUtil;

final class TitleEditorActionListener implements TextView.OnEditorActionListener {

    private final StreamerSettingFragment streamer;

    private TitleEditorActionListener(StreamerSettingFragment streamer) {
        this.streamer = streamer;
    }

    public static TextView.OnEditorActionListener create(StreamerSettingFragment streamer) {
        return new TitleEditorActionListener(streamer);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Reads the field through the fragment's package-visible titleEdit.
            KeyboardUtil.hide(streamer.getActivity(), streamer.titleEdit);
            return true;
        }

        return false;
    }

}
