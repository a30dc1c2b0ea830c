/*
 * Routes a popup menu click for one comment to the article fragment. create binds the fragment and
 * the comment, and the fragment's return value decides whether the click counts as handled.
 */
package com.naver.plug.cafe.ui.article;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.naver.plug.cafe.api.requests.CommentRequests.CommentModels.ListedComment;

final class MenuClickListener implements PopupMenu.OnMenuItemClickListener {

    private final ArticleFragmentView fragment;
    private final ListedComment comment;

    private MenuClickListener(ArticleFragmentView fragment, ListedComment comment) {
        this.fragment = fragment;
        this.comment = comment;
    }

    public static PopupMenu.OnMenuItemClickListener create(ArticleFragmentView fragment, ListedComment
            comment) {
        return new MenuClickListener(fragment, comment);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return fragment.onCommentMenuItemClick(comment, item);
    }
}
