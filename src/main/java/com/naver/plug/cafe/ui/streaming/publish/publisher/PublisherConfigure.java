package com.naver.plug.cafe.ui.streaming.publish.publisher;

import com.naver.plug.cafe.ui.streaming.streamer.StreamerSettings;

/**
 * What the publisher needs to start sending: the ingest address and key from the streaming key
 * response, and the video and audio options the streamer chose.
 */
public class PublisherConfigure {
    public final String streamUrl;
    public final String streamKey;
    /** Vertical resolution in lines, e.g. 480. */
    public final int videoHeight;
    /** Bits per second. */
    public final int bitRate;
    public final boolean audioEnabled;

    /**
     * Values are copied once; changing the settings later does not reach a publisher already
     * started.
     */
    public PublisherConfigure(StreamerSettings settings) {
        streamUrl = settings.streamUrl;
        streamKey = settings.streamKey;
        // Height and bit rate both come from the chosen resolution, so they always change
        // together.
        videoHeight = settings.resolution.size;
        bitRate = settings.resolution.bitRate;
        audioEnabled = settings.audioEnabled;
    }
}
