package com.naver.plug.cafe.ui.write;

import android.view.View;

/**
 * Click listener that forwards the click to WriteFragmentView.onRemoveClick with the clicked
 * view.
 */
final class SecondaryClickListener implements View.OnClickListener {
	private final WriteFragmentView view;

	private SecondaryClickListener(WriteFragmentView view) {
		this.view = view;
	}

	public static View.OnClickListener create(WriteFragmentView view) {
		return new SecondaryClickListener(view);
	}

	@Override public void onClick(View v) {
		WriteFragmentView.onRemoveClick(view, v);
	}
}
