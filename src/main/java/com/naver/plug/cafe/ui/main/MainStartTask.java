/*
 * A Runnable that applies a StartTo target to the main plug view when it runs. It looks the view
 * up at that moment and skips silently if none exists. startTo may be null, as start() passes.
 */
package com.naver.plug.cafe.ui.main;

import com.naver.glink.android.sdk.StartTo;

final class MainStartTask implements Runnable {

    private final StartTo startTo;

    private MainStartTask(StartTo startTo) {
        this.startTo = startTo;
    }

    public static Runnable create(StartTo startTo) {
        return new MainStartTask(startTo);
    }

    @Override
    public void run() {
        MainFragmentView view = MainViewController.getMainView();
        if (view != null) {
            view.applyStartTo(startTo);
        }
    }

}
