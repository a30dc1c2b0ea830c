/*
 * A single shared manager holds the repeating timer, the value subscriber for the push key and the
 * message waiting to be sent. startAlarm attaches the subscriber, registers for bus events and
 * starts two repeats. Every 30 seconds it resends the pending message with a fresh timestamp while
 * streaming. Every 3 minutes it reposts the current value on the bus. A null subscriber means the
 * alarm is inactive, and most methods then do nothing. Bus reconnect events detach or reattach the
 * subscriber.
 */
package com.naver.plug.cafe.alarm;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.kaleido.KaleidoClient;
import com.naver.plug.cafe.ui.streaming.StreamingManager;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.RepeatingTimer;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.cafe.util.kaleido.KaleidoSessionManager;
import com.naver.plug.cafe.util.kaleido.KaleidoValueHandler;
import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

class LiveAlarmManager {

    private static final Logger LOG = Logger.getLogger(LiveAlarmManager.class.getSimpleName());

    static int refreshIntervalMillis = 60 * 1000;

    private RepeatingTimer timer;

    private KaleidoValueHandler<LiveAlarmMessage> subscriber;

    /**
     * This is not cleared after sending, so each 30-second tick resends it with a new timestamp
     * until streaming stops.
     */
    private LiveAlarmMessage pendingMessage;

    private static LiveAlarmManager INSTANCE = new LiveAlarmManager();

    private LiveAlarmManager() {
    }

    private void sendPendingAlarm() {
        if (subscriber == null) {
            return;
        }

        // Stopping the stream drops the pending message, so later ticks send nothing until a new
        // one is offered.
        if (pendingMessage == null || !StreamingManager.isStreaming(AppSdk.getContext())) {
            pendingMessage = null;
            return;
        }


        // The clone carries the current time as its timestamp, and it clears isFirst on
        // pendingMessage. As a result only the first send is marked as first.
        final LiveAlarmMessage message = pendingMessage.clone();
        LOG.log("sendLiveAlarm");
        if (subscriber != null) {
            subscriber.set(message);
        }
    }

    /**
     * Posts the subscriber's current value to the bus so that listeners can refresh their state. A
     * null value posts nothing.
     */
    void updateLiveAlarm() {
        if (subscriber == null) {
            return;
        }
        LiveAlarmMessage previousValue = subscriber.get();
        if (previousValue != null) {
            try {
                BusHelper.post(previousValue);
                LOG.log(" updateLiveAlarm " + previousValue.timestamp);
            } catch (NumberFormatException ne) {
                ne.printStackTrace();
            }
        }
    }

    LiveAlarmMessage getCurrentMessage() {
        if (subscriber == null) {
            return null;
        }
        return subscriber.get();
    }

    void resumeTimer() {
        // The timer guard keeps repeated calls from stacking extra timers.
        if (subscriber == null || timer != null)
            return;
        LOG.log("resumeTimer");
        timer = new RepeatingTimer();
        timer.repeat(TimeUnit.SECONDS.toMillis(30), new Runnable() {
            @Override
            public void run() {
                sendPendingAlarm();
            }
        });
        timer.repeat(TimeUnit.MINUTES.toMillis(3), new Runnable() {
            @Override
            public void run() {
                updateLiveAlarm();
            }
        });
    }

    void detachSubscriber() {
        if (subscriber != null) {
            LOG.log("detach message");
            subscriber.detach();
            subscriber = null;
        }
    }

    /**
     * The instance is created eagerly and rebuilt here only if the field was ever nulled.
     */
    public static LiveAlarmManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LiveAlarmManager();
        }
        return INSTANCE;
    }

    private KaleidoValueHandler<LiveAlarmMessage> createSubscriber(final KaleidoClient client) {
        return new KaleidoValueHandler<LiveAlarmMessage>(client,
                getPushKey("streamingPush"), LiveAlarmMessage.class) {
            @Override
            public void onAttached() {
            }

            @Override
            public void onValueChanged(LiveAlarmMessage message, boolean hasSavedValue) {
                if (message == null) {
                    return;
                }
                // Only changes that arrive with a saved value trigger a repost. The first delivery
                // without one is just logged.
                if (message != null && hasSavedValue) {
                    updateLiveAlarm();
                }
                LOG.log("LiveAlarm onReceiveData message" + message.timestamp + " " + message.nickName + " " + message.isFirst + " " + message.title);
            }
        };
    }

    void startAlarm(final KaleidoClient client) {
        if (timer == null && subscriber == null) {
            attachSubscriber(client);
            BusHelper.register(this);

            resumeTimer();
            LOG.log("startTimer");
        }
    }

    /**
     * Passing false keeps the subscriber and bus registration, so resumeTimer can restart the
     * timer later.
     */
    void pauseTimer(boolean includeSubscriber) {
        if (timer != null) {
            LOG.log("pauseTimer");
            timer.cancelAll();
            timer = null;
        }
        if (includeSubscriber && subscriber != null) {
            detachSubscriber();
            BusHelper.unregister(this);
        }
    }

    /**
     * This acts only while a timer is running; if the alarm is already paused, the call does
     * nothing.
     */
    void stopTimer(boolean unregisterBus) {
        if (timer != null) {
            pauseTimer(true);
            if (unregisterBus)
                BusHelper.unregister(this);
            LOG.log("stopTimer");
        }
    }

    void attachSubscriber(final KaleidoClient client) {
        if (subscriber == null) {
            LOG.log("attach message");
            subscriber = createSubscriber(client);
            subscriber.attach();
        }
    }

    /**
     * For example, outside plug mode the key is "glink:streamingPush:" followed by the glink
     * config id. In plug mode it is the "plug:" form with the plug id.
     */
    private String getPushKey(String pushKey) {
        return (!AppSdk.isPlugMode() ? "glink:" : "plug:") +
                pushKey + ":" +
                (!AppSdk.isPlugMode() ?
                        AppSdk.getConfig().glink.id :
                        AppSdk.getConfig().plug.id);
    }

    /**
     * The message is sent at once when conditions allow, and then again on each tick.
     */
    public void offerAlarmMessage(LiveAlarmMessage message) {
        pendingMessage = message;
        sendPendingAlarm();
    }

    /**
     * Otto delivers these while the manager is registered. Registration happens between startAlarm
     * and a full pause.
     */
    @Subscribe
    public void onReconnectKaleido(KaleidoSessionManager.ClientChange clientChange) {
        if (clientChange == null) {
            return;
        }
        LOG.log("reconnectKaleido " + clientChange.disconnected);
        if (clientChange.disconnected) {
            LiveAlarmManager.getInstance().detachSubscriber();
        } else {
            LiveAlarmManager.getInstance().attachSubscriber(clientChange.client);
        }
    }
}
