package com.naver.plug.cafe.ui.viewer;

import android.view.View;

/**
 * The viewer's post button: opens the article of the media on screen.
 */
final class MediaViewerClickListener implements View.OnClickListener {

	private final MediaViewerDialog dialog;

	private MediaViewerClickListener(MediaViewerDialog dialog) {
		this.dialog = dialog;
	}

	public static View.OnClickListener newInstance(MediaViewerDialog dialog) {
		return new MediaViewerClickListener(dialog);
	}

	@Override
	public void onClick(View view) {
		dialog.openArticle(view);
	}

}
