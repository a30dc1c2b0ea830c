/*
 * Holds the write view given to create, so the callback can hand each picked Uri back to that same
 * view.
 */
package com.naver.plug.cafe.ui.write;

import android.net.Uri;

/**
 * Crop callback that forwards the picked Uri to WriteFragmentView.attachVideo.
 */
final class UriSelectionListener implements CropLauncher.UriCallback {
	private final WriteFragmentView view;

	private UriSelectionListener(WriteFragmentView view) {
		this.view = view;
	}

	public static CropLauncher.UriCallback create(WriteFragmentView view) {
		return new UriSelectionListener(view);
	}

	@Override public void onUri(Uri uri) {
		WriteFragmentView.attachVideo(view, uri);
	}
}
