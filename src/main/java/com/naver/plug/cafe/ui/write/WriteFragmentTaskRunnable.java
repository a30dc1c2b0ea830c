/*
 * Binds the write view at creation through create, so submission can be deferred and handed to
 * anything that accepts a Runnable.
 */
package com.naver.plug.cafe.ui.write;

/**
 * Runnable that calls WriteFragmentView.submit on the held view.
 */
final class WriteFragmentTaskRunnable implements Runnable {
	private final WriteFragmentView view;

	private WriteFragmentTaskRunnable(WriteFragmentView view) {
		this.view = view;
	}

	public static Runnable create(WriteFragmentView view) {
		return new WriteFragmentTaskRunnable(view);
	}

	@Override public void run() {
		WriteFragmentView.submit(view);
	}
}
