/*
 * Adapts the media page's close callback to the viewer dialog: onClose calls closeViewer on the
 * dialog that was passed to newInstance.
 */
package com.naver.plug.cafe.ui.viewer;

import com.naver.plug.cafe.ui.viewer.media.MediaViewerPage.MediaViewerCallback;

final class MediaViewerCloseCallback implements MediaViewerCallback {

    private final MediaViewerDialog dialog;

    private MediaViewerCloseCallback(MediaViewerDialog dialog) {
        this.dialog = dialog;
    }

    public static MediaViewerCallback newInstance(MediaViewerDialog dialog) {
        return new MediaViewerCloseCallback(dialog);
    }

    @Override
    public void onClose() {
        dialog.closeViewer();
    }

}
