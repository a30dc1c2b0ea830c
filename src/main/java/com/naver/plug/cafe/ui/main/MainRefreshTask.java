/*
 * A Runnable that collapses the main plug view and then sends a refresh: a statistics request, an
 * SDK event dispatch and an SdkRefreshEvent on the bus. It looks the view up at run time and does
 * nothing at all if no main view is found.
 */
package com.naver.plug.cafe.ui.main;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.SdkEventHelper;
import com.naver.glink.android.sdk.Statistics;
import com.naver.plug.cafe.util.bus.BusHelper;

final class MainRefreshTask implements Runnable {

    private final boolean refresh;

    private MainRefreshTask(boolean refresh) {
        this.refresh = refresh;
    }

    public static Runnable create(boolean refresh) {
        return new MainRefreshTask(refresh);
    }

    @Override
    public void run() {
        MainFragmentView plugView = MainViewController.getMainView();
        if (plugView != null) {
            plugView.collapse();
            if (refresh) {
                // This sets the lounge number to its current value so that it is applied again. It
                // only happens when the task was created with refresh true.
                AppSdk.getChannelConfig().setLoungeNo(AppSdk.getChannelConfig().getLoungeNo());
            }
            Statistics.sendRequest("GSP");
            SdkEventHelper.dispatch();
            BusHelper.post(new AppSdk.SdkRefreshEvent());
        }
    }
}
