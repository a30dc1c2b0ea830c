package com.naver.plug.cafe.ui.streaming.publish;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.naver.plug.cafe.ui.streaming.publish.publisher.PublisherConfigure;
import com.naver.vapp.broadcast.publisher.RTMPPublisher;

/**
 * Headless fragment that owns the publisher of one broadcast. It is a child of the streamer
 * fragment, so removing the streamer also stops publishing.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PublishFragment extends Fragment {

    public interface Callback {
        void onPublishStarted();

        void onPublishFailed();
    }

    /**
     * The publisher may report from its own thread; the callback always hears it on the main
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RTMPPublisher publisher;

    public static PublishFragment newInstance() {
        return new PublishFragment();
    }

    /**
     * Starts sending to the configure's ingest address; an earlier publisher is stopped first. The
     * microphone starts muted when the streamer turned audio off.
     */
    public void start(PublisherConfigure configure, final Callback callback) {
        // Stopping first keeps one publisher at a time and unbinds the old one from PublishService
        // before the new one is bound.
        stop();
        publisher = new RTMPPublisher(new RTMPPublisher.Listener() {
            @Override
            public void onStarted() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPublishStarted();
                    }
                });
            }

            @Override
            public void onFailed() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPublishFailed();
                    }
                });
            }
        });
        // Bound before start, so PublishService.setMuted reaches this publisher before onStarted
        // arrives.
        PublishService.bind(publisher);
        // The last argument is "muted", so audio turned off means the microphone starts muted.
        publisher.start(configure.streamUrl, configure.streamKey, configure.videoHeight,
                configure.bitRate, !configure.audioEnabled);
    }

    /**
     * Stops sending; safe to call again or before start.
     */
    public void stop() {
        if (publisher != null) {
            publisher.stop();
            PublishService.unbind(publisher);
            // Clearing the field makes a second stop do nothing and makes pause and resume skip
            // when nothing is sending.
            publisher = null;
        }
    }

    public void pause() {
        if (publisher != null) {
            publisher.pause();
        }
    }

    public void resume() {
        if (publisher != null) {
            publisher.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Destroying the fragment, including with its parent streamer fragment, ends the
        // broadcast.
        stop();
        super.onDestroy();
    }
}
