/*
 * Popup menu listener bound to one comment: a click on any menu item is passed, together with that
 * comment, to the fragment view's onCommentMenuItemClick.
 */
package com.naver.plug.moot.ui.article;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.naver.plug.moot.model.comment.Comment;

final class CommentMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    private final MootArticleFragmentView fragmentView;

    /**
     * The comment the menu belongs to, fixed for the lifetime of the listener.
     */
    private final Comment comment;

    private CommentMenuItemListener(final MootArticleFragmentView fragmentView, final Comment comment) {
        this.fragmentView = fragmentView;
        this.comment = comment;
    }

    public static PopupMenu.OnMenuItemClickListener create(final MootArticleFragmentView fragmentView, final Comment comment) {
        return new CommentMenuItemListener(fragmentView, comment);
    }

    /**
     * Returns whatever the view returns, which PopupMenu reads as whether the click was handled.
     */
    @Override
    public boolean onMenuItemClick(final MenuItem menuItem) {
        return fragmentView.onCommentMenuItemClick(comment, menuItem);
    }
}
