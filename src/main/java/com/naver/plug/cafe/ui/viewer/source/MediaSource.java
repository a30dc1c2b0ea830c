package com.naver.plug.cafe.ui.viewer.source;

import com.naver.plug.cafe.api.response.ArticleMedia;

/**
 * The media a viewer pages through: a fixed list, or a list that grows as its pages load.
 */
public interface MediaSource {

    int getCount();

    /**
     * position runs from 0 to getCount() - 1.
     */
    ArticleMedia getMedia(int position);

    /**
     * The listener runs whenever more media have arrived; null stops telling.
     */
    void setOnChangedListener(Runnable listener);
}
