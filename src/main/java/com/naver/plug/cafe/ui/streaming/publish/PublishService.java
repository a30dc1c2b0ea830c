package com.naver.plug.cafe.ui.streaming.publish;

import android.content.Context;

import com.naver.vapp.broadcast.publisher.RTMPPublisher;

/**
 * Gives screens that do not hold the publish fragment (the streamer settings) the publisher that
 * is sending now. There is at most one broadcast at a time.
 */
public class PublishService {

    private static RTMPPublisher publisher;

    static void bind(RTMPPublisher runningPublisher) {
        publisher = runningPublisher;
    }

    static void unbind(RTMPPublisher stoppedPublisher) {
        // Only the publisher that is bound now clears the slot, so unbinding an older publisher
        // late cannot drop a newer one.
        if (publisher == stoppedPublisher) {
            publisher = null;
        }
    }

    /**
     * Mutes or unmutes the microphone of the running broadcast; does nothing when none runs.
     */
    public static void setMuted(Context context, boolean muted) {
        if (publisher != null) {
            publisher.setMuted(muted);
        }
    }
}
