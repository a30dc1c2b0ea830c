/*
 * Popup menu listener for a comment's report menu. Each item click goes, with the captured
 * comment, to onCommentReportMenuItemClick, and the boolean that method returns is given back to
 * PopupMenu.
 */
package com.naver.plug.moot.ui.article;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.naver.plug.moot.model.comment.Comment;

final class CommentReportMenuListener implements PopupMenu.OnMenuItemClickListener {

    private final MootArticleFragmentView fragmentView;

    /**
     * Fixed at creation, so each report menu needs its own listener bound to its comment.
     */
    private final Comment comment;

    private CommentReportMenuListener(final MootArticleFragmentView fragmentView, final Comment comment) {
        this.fragmentView = fragmentView;
        this.comment = comment;
    }

    /**
     * Returns a new listener for the given view and comment.
     */
    public static PopupMenu.OnMenuItemClickListener create(final MootArticleFragmentView fragmentView, final Comment comment) {
        return new CommentReportMenuListener(fragmentView, comment);
    }

    @Override
    public boolean onMenuItemClick(final MenuItem menuItem) {
        return fragmentView.onCommentReportMenuItemClick(comment, menuItem);
    }
}
