/*
 * Handles the write button that AllMediaFragmentView.bindButtons sets up, by logging a post click
 * for the view's menu type; it does nothing else on click.
 */
package com.naver.plug.cafe.ui.media;

import com.naver.plug.cafe.ui.articles.ArticleTextHighlighter;

final class AllMediaWriteClickListener implements ArticleTextHighlighter.ArticleListener{

    private final AllMediaFragmentView view;

    private AllMediaWriteClickListener(AllMediaFragmentView view) {
        this.view = view;
    }

    public static ArticleTextHighlighter.ArticleListener create(AllMediaFragmentView view) {
        return new AllMediaWriteClickListener(view);
    }

    @Override
    public void onClick() {
        view.logPostClick();
    }
}
