/*
 * Holds one shared, stateless click handler that sends every click, with its view, to the static
 * MootProfileMainFragmentView.onLoungeJoinClicked.
 */
package com.naver.plug.moot.ui.profile;

import android.view.View;

final class MainClickListener implements View.OnClickListener {

    private static final MainClickListener INSTANCE = new MainClickListener();

    private MainClickListener() {}

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
        MootProfileMainFragmentView.onLoungeJoinClicked(v);
    }

}
