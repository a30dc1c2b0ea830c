package com.naver.plug.cafe.ui.write;

import android.view.View;

/**
 * Click listener that forwards the click to WriteFragmentView.onButtonClick with the clicked
 * view.
 */
final class ButtonClickListener implements View.OnClickListener {
	private final WriteFragmentView view;

	private ButtonClickListener(WriteFragmentView view) {
		this.view = view;
	}

	public static View.OnClickListener create(WriteFragmentView view) {
		return new ButtonClickListener(view);
	}

	@Override public void onClick(View v) {
		WriteFragmentView.onButtonClick(view, v);
	}
}
