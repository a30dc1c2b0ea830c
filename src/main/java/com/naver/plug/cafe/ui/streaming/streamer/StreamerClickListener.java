/*
 * Opens the streaming settings for the widget fragment's activity when its view is clicked,
 * passing the settings found through that fragment's FragmentManager.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.view.View;

import com.naver.plug.cafe.ui.streaming.StreamingManager;

final class StreamerClickListener implements View.OnClickListener {

    private final StreamerWidgetFragment fragment;

    private StreamerClickListener(StreamerWidgetFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(StreamerWidgetFragment streamerWidgetFragment) {
        return new StreamerClickListener(streamerWidgetFragment);
    }

    @Override
    public void onClick(View view) {
        // The activity and FragmentManager are read at click time, so the fragment must still be
        // attached when the click arrives.
        StreamingManager.showSettings(fragment.getActivity(),
                StreamingManager.getStreamerSettings(fragment.getFragmentManager()), true);
    }
}
