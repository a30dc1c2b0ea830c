/*
 * Adapts the crop launcher's Uri callback. It binds a write view, an image attachment and an item
 * list at creation, and passes all three with each received Uri to WriteFragmentView.attachImage.
 */
package com.naver.plug.cafe.ui.write;

import android.net.Uri;

import com.naver.plug.cafe.ui.write.model.ImageAttachment;

import java.util.List;

final class ImageAttachmentUriListener implements CropLauncher.UriCallback {
	private final WriteFragmentView view;
	private final ImageAttachment attachment;
	private final List items;

	private ImageAttachmentUriListener(WriteFragmentView view, ImageAttachment attachment, List items) {
		this.view = view;
		this.attachment = attachment;
		this.items = items;
	}

	public static CropLauncher.UriCallback create(WriteFragmentView view, ImageAttachment attachment, List items) {
		return new ImageAttachmentUriListener(view, attachment, items);
	}

	@Override public void onUri(Uri uri) {
		WriteFragmentView.attachImage(view, attachment, items, uri);
	}
}
