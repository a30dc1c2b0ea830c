package com.naver.vapp.broadcast.publisher;

/**
 * Stand-in for the device-side RTMP publisher library, which is not rebuilt here: it captures and
 * encodes nothing and sends nothing. It keeps the state a publisher has (the ingest address it was
 * started on, paused, muted) and reports a start to its listener, failing when the address is
 * incomplete. StreamingManager.isPublisherAvailable checks that this class is present. Its native
 * part is the empty library built from stubs/native/rtmp-publisher-lib.c.
 */
public class RTMPPublisher {

    /** Hears whether publishing started. */
    public interface Listener {
        void onStarted();

        void onFailed();
    }

    private final Listener listener;
    private String url;
    private boolean paused;
    private boolean muted;

    public RTMPPublisher(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts sending to the ingest server at streamUrl under streamKey, at the given video height
     * (lines) and bit rate (bits per second), with the microphone muted or not.
     */
    public void start(String streamUrl, String streamKey, int videoHeight, int bitRate, boolean muted) {
        if (streamUrl == null || streamUrl.isEmpty() || streamKey == null || streamKey.isEmpty()
                || videoHeight <= 0 || bitRate <= 0) {
            listener.onFailed();
            return;
        }
        this.url = streamUrl.endsWith("/") ? streamUrl + streamKey : streamUrl + "/" + streamKey;
        this.paused = false;
        this.muted = muted;
        listener.onStarted();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void stop() {
        url = null;
        paused = false;
    }
}
