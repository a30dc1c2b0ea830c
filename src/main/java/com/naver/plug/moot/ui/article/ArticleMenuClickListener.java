/*
 * A popup menu listener that passes each chosen item to the fragment view's onArticleMenuClicked.
 * It returns that method's boolean to PopupMenu unchanged, and that value tells PopupMenu whether
 * the click was handled.
 */
package com.naver.plug.moot.ui.article;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class ArticleMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    private final MootArticleFragmentView fragmentView;

    private ArticleMenuClickListener(MootArticleFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    public static PopupMenu.OnMenuItemClickListener create(MootArticleFragmentView fragmentView) {
        return new ArticleMenuClickListener(fragmentView);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return fragmentView.onArticleMenuClicked(item);
    }
}
