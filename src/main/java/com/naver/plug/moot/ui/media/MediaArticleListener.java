/*
 * Adapts ArticleTextHighlighter's write-button callback into click logging. Each onClick calls the
 * fragment's logPostClick, which logs an image-list or video-list event according to the menu
 * type.
 */
package com.naver.plug.moot.ui.media;

import com.naver.plug.cafe.ui.articles.ArticleTextHighlighter;

final class MediaArticleListener implements ArticleTextHighlighter.ArticleListener {
    private final MootAllMediaFragmentView fragment;

    private MediaArticleListener(MootAllMediaFragmentView fragment) {
        this.fragment = fragment;
    }

    static ArticleTextHighlighter.ArticleListener create(MootAllMediaFragmentView fragment) {
        return new MediaArticleListener(fragment);
    }

    @Override
    public void onClick() {
        fragment.logPostClick();
    }
};
