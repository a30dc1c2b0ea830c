package com.naver.plug.moot.ui.viewer.source;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.media.MediaListLoader;

/**
 * The media of the lounge's media list, shared with the list: paging on in the viewer near the end
 * loads the list's next page, and the viewer grows with it.
 */
public class AllMediaSource implements MootMediaSource {
    private final MediaListLoader loader;
    private MediaListLoader.MediaLoadListener loadListener;

    public AllMediaSource(MediaListLoader loader) {
        this.loader = loader;
    }

    @Override
    public int getCount() {
        // This grows as the loader brings in more pages.
        return loader.size();
    }

    @Override
    public MootResponses.MootMediaResponse.Data getMedia(int position) {
        return loader.getItem(position);
    }

    @Override
    public void setOnChangedListener(final Runnable listener) {
        // Only one listener is held. The old one is removed first, so setting a listener twice
        // never tells the viewer twice.
        if (loadListener != null) {
            loader.removeListener(loadListener);
            loadListener = null;
        }
        if (listener != null) {
            loadListener = new MediaListLoader.MediaLoadListener() {
                @Override
                public void onResult(MootResponses.MootMediaResponse response, PlugError error) {
                    // A failed load adds nothing, so nothing is told.
                    if (response != null) {
                        listener.run();
                    }
                }
            };
            loader.addListener(loadListener);
        }
    }
}
