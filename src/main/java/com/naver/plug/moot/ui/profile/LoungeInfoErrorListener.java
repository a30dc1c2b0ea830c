/*
 * Holds one shared, stateless error handler that passes every PlugError to the static
 * MootLoungeInfoFragmentView.onLoungeResponseError. It keeps no view, so getInstance always
 * returns the same object.
 */
package com.naver.plug.moot.ui.profile;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.ApiErrorListener;

final class LoungeInfoErrorListener implements ApiErrorListener {

    private static final LoungeInfoErrorListener INSTANCE = new LoungeInfoErrorListener();

    private LoungeInfoErrorListener() {}

    public static ApiErrorListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onError(PlugError error) {
        MootLoungeInfoFragmentView.onLoungeResponseError(error);
    }

}
