package com.naver.plug.cafe.ui.viewer.source;

import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.api.response.MediaResponse;
import com.naver.plug.cafe.ui.media.MediaPager;
import com.naver.plug.core.api.PlugError;

/**
 * The media of a media list, shared with the list: paging on in the viewer near the end loads the
 * list's next page, and the viewer grows with it.
 */
public class MediaViewerSource implements MediaSource {
    private final MediaPager pager;
    private MediaPager.LoadListener loadListener;

    public MediaViewerSource(MediaPager pager) {
        this.pager = pager;
    }

    @Override
    public int getCount() {
        return pager.getCount();
    }

    @Override
    public ArticleMedia getMedia(int position) {
        return pager.getItem(position);
    }

    @Override
    public void setOnChangedListener(final Runnable listener) {
        // At most one listener is registered on the pager; replacing it never makes two calls per
        // load.
        if (loadListener != null) {
            pager.removeListener(loadListener);
            loadListener = null;
        }
        if (listener != null) {
            loadListener = new MediaPager.LoadListener() {
                @Override
                public void onLoaded(MediaResponse response, PlugError errorInfo) {
                    // A failed load has no response and adds nothing, so the viewer is not told.
                    if (response != null) {
                        listener.run();
                    }
                }
            };
            pager.addListener(loadListener);
        }
    }
}
