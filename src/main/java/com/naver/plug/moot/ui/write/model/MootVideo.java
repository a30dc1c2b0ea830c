package com.naver.plug.moot.ui.write.model;

import android.net.Uri;

/**
 * A video block of a lounge post, shown by its thumbnail.
 */
public class MootVideo {
    private final Uri thumbnailUri;

    /**
     * Only the thumbnail is held, not the video.
     */
    public MootVideo(Uri thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }
}
