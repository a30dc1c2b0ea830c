/*
 * Runnable that asks the given article fragment to refresh its visible items when run; the
 * fragment is captured once by create.
 */
package com.naver.plug.cafe.ui.article;

final class DeferredAction implements Runnable {
    private final ArticleFragmentView fragment;

    private DeferredAction(ArticleFragmentView fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(ArticleFragmentView fragment) {
        return new DeferredAction(fragment);
    }

    @Override
    public void run() {
        fragment.refreshVisibleItems();
    }
}
