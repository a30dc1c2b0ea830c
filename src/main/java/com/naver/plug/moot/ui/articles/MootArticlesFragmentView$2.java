package com.naver.plug.moot.ui.articles;

import android.view.View;

import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticleMenuDialog;
import com.naver.plug.cafe.util.SafeClickListener;

/**
 * Opens the menu chooser from the board name. It starts from the current menuId.
 */
class MootArticlesFragmentView$2 extends SafeClickListener {
    final MootArticlesFragmentView view;

    MootArticlesFragmentView$2(final MootArticlesFragmentView view) {
        super();
        this.view = view;
    }

    @Override
    public void onSafeClick(final View view) {
        ArticleMenuDialog.show(
                this.view.getContext(),
                this.view.menuId,
                MenuSelectedListener.create(this)
        );
    }

    /**
     * Goes through setMenuId, so picking the board that is already shown does nothing when posts
     * are loaded.
     */
    static void onMenuSelected(MootArticlesFragmentView$2 listener, Menu menu) {
        listener.view.setMenuId(menu.getMenuId());
    }
}
