/*
 * Adapts a PopupMenu item click to the static ArticleFragmentView.handleMenuItemClick, passing the
 * fragment view bound at creation; its boolean result tells PopupMenu whether the click was
 * handled.
 */
package com.naver.plug.cafe.ui.article;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class PopupMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    private final ArticleFragmentView fragmentView;

    private PopupMenuClickListener(ArticleFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    public static PopupMenu.OnMenuItemClickListener create(ArticleFragmentView fragmentView) {
        return new PopupMenuClickListener(fragmentView);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return ArticleFragmentView.handleMenuItemClick(fragmentView, item);
    }
}
