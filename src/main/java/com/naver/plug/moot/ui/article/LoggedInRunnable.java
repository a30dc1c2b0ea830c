/*
 * Runnable that calls onLoggedInResult on its LoggedInListener owner each time it runs.
 */
package com.naver.plug.moot.ui.article;

final class LoggedInRunnable implements Runnable {

    private final MootArticleFragmentView.LoggedInListener owner;

    private LoggedInRunnable(final MootArticleFragmentView.LoggedInListener owner) {
        this.owner = owner;
    }

    /**
     * Each call creates a new runnable for the given owner.
     */
    public static Runnable create(final MootArticleFragmentView.LoggedInListener owner) {
        return new LoggedInRunnable(owner);
    }

    @Override
    public void run() {
        owner.onLoggedInResult();
    }
}
