package com.naver.plug.moot.ui.articles;

import android.content.Context;
import android.widget.Toast;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.model.lounge.Board;

/**
 * Looks up one board of the current lounge by its number. A failed lookup is told in a toast and
 * the listener is not called.
 */
final class BoardLoader {

    /**
     * Only the static load is used. No instances are made.
     */
    private BoardLoader() {
    }

    static void load(final Context context, int menuId, final OnBoardLoadedListener listener) {
        // The listener gets response.data as is. An error without its own message shows the
        // generic error text.
        MootRequests.getBoard(AppSdk.getChannelConfig().getLoungeNo(), menuId,
                response -> listener.onBoardLoaded(response.data),
                error -> Toast.makeText(context, error.hasErrorMessage() ? error.errorMessage
                        : context.getString(R.string.plug_error_message), Toast.LENGTH_SHORT).show());
    }

    /**
     * Called only on success.
     */
    interface OnBoardLoadedListener {
        void onBoardLoaded(Board board);
    }
}
