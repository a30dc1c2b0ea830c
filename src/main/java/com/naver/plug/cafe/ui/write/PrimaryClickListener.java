package com.naver.plug.cafe.ui.write;

import android.view.View;

/**
 * Click listener that forwards the click to WriteFragmentView.onButtonClick with the clicked
 * view.
 */
final class PrimaryClickListener implements View.OnClickListener {
	private final WriteFragmentView view;

	private PrimaryClickListener(WriteFragmentView view) {
		this.view = view;
	}

	public static View.OnClickListener create(WriteFragmentView view) {
		return new PrimaryClickListener(view);
	}

	@Override public void onClick(View v) {
		WriteFragmentView.onButtonClick(view, v);
	}
}
