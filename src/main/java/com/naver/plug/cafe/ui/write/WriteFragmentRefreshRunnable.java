/*
 * Wraps a write view as a Runnable; each run calls refresh on the view given to create, on
 * whatever thread runs it.
 */
package com.naver.plug.cafe.ui.write;

final class WriteFragmentRefreshRunnable implements Runnable {
	private final WriteFragmentView view;

	private WriteFragmentRefreshRunnable(WriteFragmentView view) {
		this.view = view;
	}

	public static Runnable create(WriteFragmentView view) {
		return new WriteFragmentRefreshRunnable(view);
	}

	@Override public void run() {
		view.refresh();
	}
}
