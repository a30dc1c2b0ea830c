package com.naver.plug.moot.ui.articles;

import com.naver.plug.cafe.ui.articles.ArticleTextHighlighter;

/**
 * The main article list's write button: logs the click for the checked tab.
 */
final class MainWriteArticleCallback implements ArticleTextHighlighter.ArticleListener {
    private final MootArticlesMainFragmentView view;

    private MainWriteArticleCallback(MootArticlesMainFragmentView view) {
        this.view = view;
    }

    static ArticleTextHighlighter.ArticleListener create(MootArticlesMainFragmentView view) {
        return new MainWriteArticleCallback(view);
    }

    @Override
    public void onClick() {
        // The view knows which tab is checked, so logging the click is left to it.
        view.logMenuClick();
    }
}
