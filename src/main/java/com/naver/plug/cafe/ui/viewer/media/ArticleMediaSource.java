package com.naver.plug.cafe.ui.viewer.media;

import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.ui.viewer.source.MediaSource;

import java.util.List;

/**
 * A fixed list of media: an article's, a banner's or a profile image.
 */
public class ArticleMediaSource implements MediaSource {
    private final List<ArticleMedia> media;

    /**
     * Holds the given list itself; a position outside it throws from List.get.
     */
    public ArticleMediaSource(List<ArticleMedia> media) {
        this.media = media;
    }

    @Override
    public int getCount() {
        return media.size();
    }

    @Override
    public ArticleMedia getMedia(int position) {
        return media.get(position);
    }

    /**
     * The list never grows, so there is nothing to tell.
     */
    @Override
    public void setOnChangedListener(Runnable listener) {
    }
}
