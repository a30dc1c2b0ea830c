/*
 * Opens the media viewer dialog. Each entry point turns its input into a list of ArticleMedia,
 * wraps that list in an ArticleMediaSource with a focus index, and shows the dialog under one
 * shared tag.
 */
package com.naver.plug.cafe.ui.viewer;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.ui.article.ArticleData;
import com.naver.plug.cafe.ui.viewer.media.ArticleMediaSource;
import com.naver.plug.cafe.ui.write.model.Attachment;

import java.util.Collections;
import java.util.List;

public class MediaViewerLauncher {

	public static void showMedia(MediaViewerDialog.From from, List<ArticleMedia> articleMediaList, int focusIndex) {
		ArticleMediaSource source = new ArticleMediaSource(articleMediaList);
		MediaViewerDialog viewer = MediaViewerDialog.newInstance(AppSdk.getContext(), from, source, focusIndex);
		show(viewer);
	}

	public static void showProfileImage(String profileImage) {
		// A single profile image becomes a one-item list that opens at index 0.
		List<ArticleMedia> list = ArticleMedia.fromUrls(Collections.singletonList(profileImage));
		showMedia(MediaViewerDialog.From.PROFILE, list, 0);
	}

	public static void show(MediaViewerDialog viewer) {
		// Every viewer uses the same tag.
		viewer.showWithTag("com.naver.glink.image-viewer");
	}

	public static void showAttachments(ArticleData articleData, Attachment clickedItem) {
		List<Attachment> attachments = articleData.getAttachments();

		List<ArticleMedia> articleMedia = ArticleMedia.fromAttachments(attachments);
		// If none of the attachments convert to viewable media, no dialog opens.
		if (articleMedia.isEmpty()) {
			return;
		}

		// The focus index is the clicked item's position in the attachment list. If indexOf
		// returns -1 because the item isn't in the list, the viewer opens at index 0.
		int focusIndex = attachments.indexOf(clickedItem);
		if (focusIndex == -1) {
			focusIndex = 0;
		}

		showMedia(MediaViewerDialog.From.ARTICLE, articleMedia, focusIndex);
	}

}
