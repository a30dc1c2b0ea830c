package com.naver.plug.moot.ui.viewer.source;

import com.naver.plug.moot.api.response.MootResponses;

/**
 * The lounge media a viewer pages through: a fixed list, or the lounge's media list, which grows
 * as its pages load.
 */
public interface MootMediaSource {

    /**
     * This can grow between calls for a source that loads more.
     */
    int getCount();

    /**
     * position must lie from 0 to getCount() - 1.
     */
    MootResponses.MootMediaResponse.Data getMedia(int position);

    /**
     * The listener runs whenever more media have arrived; null stops telling.
     */
    void setOnChangedListener(Runnable listener);
}
