/*
 * Wraps a write view as a Runnable; each run passes that view to the static
 * WriteFragmentView.update.
 */
package com.naver.plug.cafe.ui.write;

final class WriteFragmentUpdateRunnable implements Runnable {
	private final WriteFragmentView view;

	private WriteFragmentUpdateRunnable(WriteFragmentView view) {
		this.view = view;
	}

	public static Runnable create(WriteFragmentView view) {
		return new WriteFragmentUpdateRunnable(view);
	}

	@Override public void run() {
		WriteFragmentView.update(view);
	}
}
