package com.naver.plug.cafe.ui.write;

/**
 * Runnable that calls WriteFragmentView.submit on the held view.
 */
final class WriteFragmentSubmitRunnable implements Runnable {
	private final WriteFragmentView view;

	private WriteFragmentSubmitRunnable(WriteFragmentView view) {
		this.view = view;
	}

	public static Runnable create(WriteFragmentView view) {
		return new WriteFragmentSubmitRunnable(view);
	}

	@Override public void run() {
		WriteFragmentView.submit(view);
	}
}
