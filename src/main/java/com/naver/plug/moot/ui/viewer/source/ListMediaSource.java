package com.naver.plug.moot.ui.viewer.source;

import com.naver.plug.moot.api.response.MootResponses;

import java.util.List;

/**
 * A fixed list of lounge media: a post's photos, a banner's video or a profile image.
 */
public class ListMediaSource implements MootMediaSource {
    private final List<MootResponses.MootMediaResponse.Data> media;

    public ListMediaSource(List<MootResponses.MootMediaResponse.Data> media) {
        // The list is held as given. Changes made to it later are never reported to the viewer.
        this.media = media;
    }

    @Override
    public int getCount() {
        return media.size();
    }

    @Override
    public MootResponses.MootMediaResponse.Data getMedia(int position) {
        // position must lie from 0 to getCount() - 1.
        return media.get(position);
    }

    /**
     * The list never grows, so there is nothing to tell.
     */
    @Override
    public void setOnChangedListener(Runnable listener) {
    }
}
