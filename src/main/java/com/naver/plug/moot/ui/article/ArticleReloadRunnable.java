/*
 * Runnable that, each time it runs, asks the fragment view it holds to reload the post through
 * onReloadPost.
 */
package com.naver.plug.moot.ui.article;

final class ArticleReloadRunnable implements Runnable {

    private final MootArticleFragmentView fragmentView;

    private ArticleReloadRunnable(final MootArticleFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    /**
     * Each call creates a new runnable for the given view.
     */
    public static Runnable create(final MootArticleFragmentView fragmentView) {
        return new ArticleReloadRunnable(fragmentView);
    }

    @Override
    public void run() {
        fragmentView.onReloadPost();
    }
}
