/*
 * Hides the keyboard when Done is pressed in the upload screen's title field and reports the
 * action as handled; other actions return false for default handling. The field is passed in at
 * creation instead of being read from the fragment.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.naver.plug.cafe.util.KeyboardUtil;

final class UploadEditorActionListener implements TextView.OnEditorActionListener {

    private final UploadFragment upload;
    private final EditText titleEdit;

    private UploadEditorActionListener(UploadFragment upload,
                                       EditText titleEdit) {
        this.upload = upload;
        this.titleEdit = titleEdit;
    }

    public static TextView.OnEditorActionListener create(UploadFragment upload,
                                                         EditText titleEdit) {
        return new UploadEditorActionListener(upload, titleEdit);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Done only hides the keyboard; it never starts an upload.
            KeyboardUtil.hide(upload.getActivity(), titleEdit);
            return true;
        }

        return false;
    }
}
