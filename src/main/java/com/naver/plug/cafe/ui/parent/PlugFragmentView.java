package com.naver.plug.cafe.ui.parent;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentView;
import com.naver.plug.cafe.util.CountFormatter;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.core.api.PlugError;

/**
 * Base of the SDK's screens. The lifecycle hooks are FragmentView's: restoreState (read the
 * arguments), createView, onViewReady, markResumed, markPaused, onDestroy. A screen receives bus
 * events while it is resumed. onSelected is its enter step: the tabs call it when its tab is chosen
 * (which may happen before it is attached) and TabsHelper when it pushes the screen; onDeselected
 * when its tab is left. refresh reloads its content. A progress indicator
 * and an error message can be shown over the content.
 */
public class PlugFragmentView extends FragmentView {
    private ProgressBar progressView;
    private TextView errorView;

    public PlugFragmentView(Context context) {
        super(context);
    }

    @Override
    public void markResumed() {
        super.markResumed();
        // Registered after super.markResumed and unregistered before super.markPaused, so bus
        // events arrive only while the screen counts as resumed.
        BusHelper.register(this);
    }

    @Override
    public void markPaused() {
        BusHelper.unregister(this);
        super.markPaused();
    }

    /**
     * The screen was entered: its tab was chosen, or it was pushed.
     */
    public void onSelected() {
    }

    /**
     * Another tab was chosen while this screen's tab was shown.
     */
    public void onDeselected() {
    }

    /**
     * Loads the content again.
     */
    public void refresh() {
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * The count grouped in the user's locale ("12,345"), put into the format string formatRes as
     * its one %s argument.
     */
    public String formatCount(int formatRes, int count) {
        // With count 12345 and a format of "%s photos", this gives "12,345 photos" in an English
        // locale.
        return getContext().getString(formatRes, CountFormatter.formatCount(getContext(), count));
    }

    public void postEvent(Object event) {
        BusHelper.post(event);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, in which case nothing is hidden.
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public void showLoading() {
        if (progressView == null) {
            // Made once and reused by every later call.
            progressView = new ProgressBar(getContext());
        }
        // Added on the first call, and brought above views added since then on later calls.
        putOnTop(progressView);
        progressView.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        if (progressView != null) {
            progressView.setVisibility(GONE);
        }
    }

    /**
     * A null error, or one without a message, shows the general error text.
     */
    public void showError(PlugError error) {
        // A null error becomes a null message, which shows the general error text.
        showError(error == null ? null : error.errorMessage);
    }

    public void showError(int messageRes) {
        showError(getString(messageRes));
    }

    /**
     * Stops the progress indicator and shows the message over the content.
     */
    public void showError(String message) {
        // The indicator is stopped first, so it and the message are never shown together.
        hideLoading();
        if (errorView == null) {
            errorView = new TextView(getContext());
            errorView.setGravity(Gravity.CENTER);
        }
        // An empty message also gets the general text.
        errorView.setText(TextUtils.isEmpty(message) ? getString(R.string.plug_error_message) : message);
        putOnTop(errorView);
        errorView.setVisibility(VISIBLE);
    }

    /**
     * The content is there: the progress indicator and the error message go away.
     */
    public void showContentView() {
        hideLoading();
        if (errorView != null) {
            errorView.setVisibility(GONE);
        }
    }

    /**
     * Status views are added after the content, so they are drawn over it.
     */
    private void putOnTop(View statusView) {
        // Added only once. After that it is moved above the children, so it stays over content
        // added later.
        if (statusView.getParent() == null) {
            addView(statusView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else {
            statusView.bringToFront();
        }
    }
}
