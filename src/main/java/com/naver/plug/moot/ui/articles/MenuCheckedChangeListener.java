package com.naver.plug.moot.ui.articles;

import android.widget.RadioGroup;

import com.naver.plug.moot.api.response.MootResponses;

/**
 * A tab of the tab bar was checked: the main article list shows that tab's board, whose number it
 * finds in the community info.
 */
final class MenuCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    private final MootArticlesMainFragmentView view;
    /**
     * This is fixed at creation. A listener made before newer info arrives keeps looking up boards
     * in this one.
     */
    private final MootResponses.MootCommunityInfo info;

    private MenuCheckedChangeListener(MootArticlesMainFragmentView view, MootResponses.MootCommunityInfo info) {
        this.view = view;
        this.info = info;
    }

    static RadioGroup.OnCheckedChangeListener create(MootArticlesMainFragmentView view,
            MootResponses.MootCommunityInfo info) {
        return new MenuCheckedChangeListener(view, info);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is the RadioGroup's checked button id. It is -1 when the check has been
        // cleared.
        MootArticlesMainFragmentView.onMenuChecked(view, info, group, checkedId);
    }
}
