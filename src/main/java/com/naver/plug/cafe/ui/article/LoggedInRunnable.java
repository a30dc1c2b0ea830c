package com.naver.plug.cafe.ui.article;

/**
 * Wraps a LoggedInListener so it can be posted as a Runnable; run forwards to the static
 * resumeAction.
 */
final class LoggedInRunnable implements Runnable {

    private final ArticleFragmentView.LoggedInListener listener;

    private LoggedInRunnable(ArticleFragmentView.LoggedInListener listener) {
        this.listener = listener;
    }

    public static Runnable create(ArticleFragmentView.LoggedInListener listener) {
        return new LoggedInRunnable(listener);
    }

    @Override
    public void run() {
        ArticleFragmentView.LoggedInListener.resumeAction(listener);
    }
}
