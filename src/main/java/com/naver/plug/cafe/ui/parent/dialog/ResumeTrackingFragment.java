/*
 * A plain Fragment that is registered with the event bus while resumed and unregistered when it
 * pauses.
 */
package com.naver.plug.cafe.ui.parent.dialog;

import android.app.Fragment;

import com.naver.plug.cafe.util.bus.BusHelper;

public class ResumeTrackingFragment extends Fragment {
    @Override
    public void onPause() {
        BusHelper.unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusHelper.register(this);
    }
}
