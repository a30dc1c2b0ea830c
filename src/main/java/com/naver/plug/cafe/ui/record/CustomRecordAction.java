/*
 * Adapts RecordManager to the RecordAction interface, passing the CUSTOM record type on every
 * start, stop and availability check.
 */
package com.naver.plug.cafe.ui.record;

import android.app.Fragment;

import com.naver.glink.android.sdk.AppSdk;

public class CustomRecordAction implements RecordAction {

    public static RecordAction create() {
        return new CustomRecordAction();
    }

    @Override
    public void startRecord(Fragment fragment, RecordSettings settings) {
        RecordManager.startRecord(fragment, settings, RecordManager.RECORD_TYPE.CUSTOM);
    }

    @Override
    public boolean canRecord() {
        // SDK support is checked first, so RecordManager is not asked at all when recording is
        // unsupported.
        if (!AppSdk.isRecordSupported()) return false;
        return RecordManager.getInstance().canRecord(RecordManager.RECORD_TYPE.CUSTOM);
    }

    @Override
    public void stopRecord() {
        RecordManager.stopRecord(RecordManager.RECORD_TYPE.CUSTOM);
    }

    @Override
    public void setRecordListener(RecordManager.RecordStateListener listener) {
        // The listener goes to the RecordManager singleton, with no record type attached.
        RecordManager.getInstance().setRecordStateListener(listener);
    }

}
