/*
 * Operations a recording backend offers: availability check, start with settings, listener
 * registration, stop.
 */
package com.naver.plug.cafe.ui.record;

import android.app.Fragment;

public interface RecordAction {
    void startRecord(Fragment fragment, RecordSettings recordSettings);
    void setRecordListener(RecordManager.RecordStateListener listener);
    boolean canRecord();
    void stopRecord();
}
