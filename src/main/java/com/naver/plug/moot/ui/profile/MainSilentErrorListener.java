/*
 * Holds one shared, stateless error handler that passes every PlugError to the static
 * MootProfileMainFragmentView.onSilentResponseError. getInstance always returns the same object.
 */
package com.naver.plug.moot.ui.profile;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.ApiErrorListener;

final class MainSilentErrorListener implements ApiErrorListener {

    private static final MainSilentErrorListener INSTANCE = new MainSilentErrorListener();

    private MainSilentErrorListener() {}

    public static ApiErrorListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onError(PlugError error) {
        MootProfileMainFragmentView.onSilentResponseError(error);
    }

}
