/*
 * Wraps a web custom-view callback so that hiding a fullscreen web view first clears
 * MainFragmentView's stored callback and removes the view from its container, then forwards the
 * call to the original callback.
 */
package com.naver.plug.cafe.ui.main;

import android.view.View;
import android.webkit.WebChromeClient.CustomViewCallback;

final class FullscreenCallbackWrapper implements CustomViewCallback {
    private final MainFragmentView mainView;
    private final View customView;
    private final CustomViewCallback callback;

    private FullscreenCallbackWrapper(MainFragmentView mainView, View customView, CustomViewCallback callback) {
        this.mainView = mainView;
        this.customView = customView;
        this.callback = callback;
    }

    public static CustomViewCallback wrap(MainFragmentView mainView, View customView, CustomViewCallback callback) {
        return new FullscreenCallbackWrapper(mainView, customView, callback);
    }

    @Override
    public void onCustomViewHidden() {
        // Clearing this first lets showCustomView accept a new custom view afterwards.
        mainView.customViewCallback = null;

        customView.setVisibility(View.GONE);
        mainView.customViewContainer.removeView(customView);
        mainView.customViewContainer.setVisibility(View.GONE);

        callback.onCustomViewHidden();
    }
}
