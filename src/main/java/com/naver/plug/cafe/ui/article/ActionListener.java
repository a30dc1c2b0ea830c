package com.naver.plug.cafe.ui.article;

import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager.ActionCallback;

/**
 * Binds a fragment to a PlugFragmentManager. On callback, the fragment runs that manager's action.
 */
final class ActionListener implements ActionCallback {
    private final ArticleFragmentView fragment;
    private final PlugFragmentManager fragmentAction;

    private ActionListener(ArticleFragmentView fragment,
            PlugFragmentManager fragmentAction) {
        this.fragment = fragment;
        this.fragmentAction = fragmentAction;
    }

    public static ActionCallback create(ArticleFragmentView fragment,
            PlugFragmentManager fragmentAction) {
        return new ActionListener(fragment, fragmentAction);
    }

    @Override
    public void onAction() {
        fragment.runFragmentAction(fragmentAction);
    }
}
