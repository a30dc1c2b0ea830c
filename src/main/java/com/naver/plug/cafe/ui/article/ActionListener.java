/*
 * Adapts a PlugFragmentManager action callback to the article fragment. Each onAction call runs
 * the fragment's action against the same manager that create paired it with; both references are
 * fixed at construction.
 */
package com.naver.plug.cafe.ui.article;

import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager.ActionCallback;

final class ActionListener implements ActionCallback {
    private final ArticleFragmentView fragment;
    private final PlugFragmentManager manager;

    private ActionListener(ArticleFragmentView fragment,
            PlugFragmentManager manager) {
        this.fragment = fragment;
        this.manager = manager;
    }

    public static ActionCallback create(ArticleFragmentView fragment,
            PlugFragmentManager manager) {
        return new ActionListener(fragment, manager);
    }

    @Override
    public void onAction() {
        fragment.runFragmentAction(manager);
    }
}
