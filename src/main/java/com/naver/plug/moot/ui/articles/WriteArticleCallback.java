/*
 * Forwards the article list's click callback to MootArticlesFragmentView.onWriteArticle, through a
 * fresh instance that create hands out.
 */
package com.naver.plug.moot.ui.articles;

import com.naver.plug.cafe.ui.articles.ArticleTextHighlighter;

/**
 * The board list's write button.
 */
final class WriteArticleCallback implements ArticleTextHighlighter.ArticleListener {

    private WriteArticleCallback() {
    }

    static ArticleTextHighlighter.ArticleListener create() {
        return new WriteArticleCallback();
    }

    @Override
    public void onClick() {
        MootArticlesFragmentView.onWriteArticle();
    }
}
