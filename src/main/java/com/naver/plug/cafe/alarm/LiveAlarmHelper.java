/*
 * Static entry points that gate every live-alarm action on publisher availability and then pass
 * the action to the LiveAlarmManager singleton. Registering connects a session. Once it is
 * connected and the live-status request reports the cafe is live, the manager starts the alarm. An
 * alarm message counts as expired when its millisecond timestamp is more than timeoutMillis old.
 * Each change between fresh and expired triggers the manager to repost the current message.
 */
package com.naver.plug.cafe.alarm;

import android.app.Activity;
import android.content.Context;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.kaleido.KaleidoClient;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.ui.streaming.StreamingManager;
import com.naver.plug.cafe.util.kaleido.KaleidoSessionManager;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.util.concurrent.TimeUnit;

public class LiveAlarmHelper {

    /**
     * 32 seconds, which is 32,000 ms, and mutable at runtime. It sits just above the manager's
     * 30-second resend interval, so resent messages stay fresh.
     */
    public static int timeoutMillis = (int) TimeUnit.SECONDS.toMillis(32);

    /**
     * Holds the expiry state seen on the last check, so that a repost happens only on a transition
     * and not on every call.
     */
    private static boolean sStale = false;

    /**
     * Alarms start only after a successful live-status reply saying the cafe offers streaming;
     * failures start nothing.
     */
    private static KaleidoSessionManager.ClientCallback connectListener = new KaleidoSessionManager.ClientCallback() {
        @Override
        public void onConnected(final KaleidoClient client) {
            // 방송 중인지 확인한 후에 알람을 시작
            CafeRequests.requestLiveStatus(AppSdk.getContext(), new RequestListener<Response>() {
                @Override
                public void onSuccess(Response response) {
                    if (response instanceof Responses.LiveStatusResponse && ((Responses.LiveStatusResponse) response).live) {
                        LiveAlarmManager.getInstance().startAlarm(client);
                    }
                }
            });
        }
    };

    public static void registerAlarmListener(Context context) {
        if (!StreamingManager.isPublisherAvailable()) {
            return;
        }
        // A connection needs an Activity, so null contexts and other kinds of context are ignored
        // without error.
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        KaleidoSessionManager.connect((Activity) context, connectListener);
    }

    public static void unregisterAlarmListener() {
        if (!StreamingManager.isPublisherAvailable()) {
            return;
        }
        KaleidoSessionManager.disconnect();
    }

    /**
     * Returns true when publishing is unavailable or no message is held yet.
     */
    public static boolean isAlarmExpired() {
        if (!StreamingManager.isPublisherAvailable()) {
            return true;
        }
        LiveAlarmMessage message = LiveAlarmManager.getInstance().getCurrentMessage();
        return LiveAlarmHelper.isMessageExpired(message);
    }

    public static void offerAlarmMessage(LiveAlarmMessage alarmMessage) {
        if (!StreamingManager.isPublisherAvailable()) {
            return;
        }

        LiveAlarmManager.getInstance().offerAlarmMessage(alarmMessage);
    }

    public static boolean isMessageExpired(LiveAlarmMessage message) {
        if (!StreamingManager.isPublisherAvailable()) {
            return true;
        }
        if (message == null) {
            return true;
        }
        String timestamp = message.timestamp;
        if (timestamp == null) {
            return true;
        }
        try {
            Long tsLong = Long.valueOf(timestamp);
            // For example, with a timestamp 40,000 ms old, 40,000 > 32,000 gives expired. If
            // sStale was false, the flag flips to true and updateLiveAlarm reposts the current
            // value. Further expired checks do not repost until the message becomes fresh again.
            if (System.currentTimeMillis() - tsLong > timeoutMillis != sStale) {
                sStale = !sStale;
                LiveAlarmManager.getInstance().updateLiveAlarm();
            }
            return System.currentTimeMillis() - tsLong > timeoutMillis;
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            return true;
        }
    }

    /**
     * The manager resumes only when a subscriber is attached and no timer is running. Otherwise
     * the resume is a no-op.
     */
    public static void resumeAlarmIfLive() {
        if (!StreamingManager.isPublisherAvailable()) {
            return;
        }
        // 방송 중인지 확인한 후에 타이머를 재개
        CafeRequests.requestLiveStatus(AppSdk.getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                if (response instanceof Responses.LiveStatusResponse && ((Responses.LiveStatusResponse) response).live) {
                    LiveAlarmManager.getInstance().resumeTimer();
                }
            }
        });
    }

    /**
     * When passed true, this also detaches the subscriber and unregisters from the bus. When
     * passed false, it only stops the timer.
     */
    public static void setAlarmPaused(boolean isBackground) {
        if (!StreamingManager.isPublisherAvailable()) {
            return;
        }

        LiveAlarmManager.getInstance().pauseTimer(isBackground);
    }

    public static void pauseAlarmAndRegister(Context context, boolean registerAlarm) {
        if (!StreamingManager.isPublisherAvailable()) {
            return;
        }
        // This always fully pauses first, so an optional re-registration starts from a detached
        // state.
        LiveAlarmManager.getInstance().pauseTimer(true);
        if (registerAlarm) {
            registerAlarmListener(context);
        }
    }
}
