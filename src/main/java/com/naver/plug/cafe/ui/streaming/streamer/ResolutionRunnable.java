/*
 * Applies one resolution picked in the resolution dialog. When run, it writes that resolution into
 * the fragment's shared settings and shows its display name in the given text view.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.widget.TextView;

final class ResolutionRunnable implements Runnable {

    private final StreamerSettingFragment streamer;
    private final TextView view;
    private final StreamerSettings.VideoResolution resolution;

    private ResolutionRunnable(StreamerSettingFragment streamer,
                               StreamerSettings.VideoResolution resolution,
                               TextView view) {
        this.streamer = streamer;
        this.resolution = resolution;
        this.view = view;
    }

    public static Runnable create(StreamerSettingFragment streamer,
                                  StreamerSettings.VideoResolution resolution,
                                  TextView view) {
        return new ResolutionRunnable(streamer, resolution, view);
    }

    @Override
    public void run() {
        // Writes straight into the fragment's package-visible settings, so a later saveTitle hands
        // this resolution to beginStreaming.
        streamer.settings.resolution = resolution;
        view.setText(resolution.displayName);
    }
}
