/*
 * Captures one view and one Comment so that a later run() calls
 * WebViewArticleFragmentView.handleComment with that pair; both are final and set through create,
 * since the constructor is private.
 */
package com.naver.plug.cafe.ui.article;

import com.naver.plug.cafe.model.Comment;

final class WebViewArticleCommentRunnable implements Runnable {

    private final WebViewArticleFragmentView view;
    private final Comment comment;

    private WebViewArticleCommentRunnable(WebViewArticleFragmentView view, Comment comment) {
        this.view = view;
        this.comment = comment;
    }

    public static Runnable create(WebViewArticleFragmentView view, Comment comment) {
        return new WebViewArticleCommentRunnable(view, comment);
    }

    @Override
    public void run() {
        WebViewArticleFragmentView.handleComment(view, comment);
    }
}
