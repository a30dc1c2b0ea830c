package com.naver.glink.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.naver.kaleido.AndroidSyncAgents;
import com.naver.kaleido.DataTypeOptions;
import com.naver.kaleido.KaleidoAcl;
import com.naver.kaleido.KaleidoClient;
import com.naver.kaleido.KaleidoIntCnt;
import com.naver.kaleido.KaleidoManager;
import com.naver.kaleido.KaleidoVariable;
import com.naver.kaleido.NaverOauth;
import com.naver.kaleido.PublicPermission;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.floating.WidgetFloatingLayout;
import com.naver.plug.cafe.ui.streaming.StreamingManager;
import com.naver.plug.cafe.ui.streaming.chatting.ChattingPresenter;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import apiserver.WithApiServer;

/**
 * Live streaming as a host app's user meets it: watching a broadcast with its chat, broadcasting,
 * and the floating widget with the live alarm. Other members' devices are played by requests to
 * the replacement server and by clients of the realtime-sync stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingTest extends WithApiServer {
    /** Each test starts with nobody on air, as a member broadcasts once at a time. */
    @After
    public void endBroadcasts() {
        // Each broadcast is ended with its own streamer's token, taken afresh by signing that
        // member in.
        for (JsonElement streaming : json(Host.request(server, "GET", "/streamings", null, null)).getAsJsonArray("streamings")) {
            JsonObject live = streaming.getAsJsonObject();
            Host.request(server, "PUT", "/streamings/" + live.get("streamingId").getAsString() + "/end",
                    token(live.get("streamerId").getAsString()), "");
        }
    }

    @Test
    public void aTapOnALiveBroadcastOpensTheViewerWhoseChatGoesBothWays() {
        String aliceToken = token("alice");
        // The broadcast goes on air before the home opens, so the tab's first list already has it.
        String streamingId = goLive(aliceToken, "Speed run tonight");
        Activity activity = Host.startHome(server, "SIGN_IN_MEMBER", "bob");
        signIn(activity);
        Host.tapTab(Tab.Type.STREAMING);
        Host.tapRow(Host.waitForText(Host::main, "Speed run tonight"));
        // The viewer opens in a window above the main one.
        assertTrue(Host.runUntil(() -> Host.topWindow().findViewById(R.id.streaming_title) != null));
        View viewer = Host.topWindow();
        assertEquals("Speed run tonight", ((TextView) viewer.findViewById(R.id.streaming_title)).getText().toString());

        Host.tap(viewer.findViewById(R.id.streaming_chatting_toggle));
        // The message input opens in a further window on top.
        Host.tap(viewer.findViewById(R.id.streaming_write_chat_message));
        View input = Host.topWindow();
        Host.type((EditText) input.findViewById(R.id.comment_edit), "Go go go");
        Host.tap(input.findViewById(R.id.comment_save));
        assertTrue(Host.runUntil(() -> chatShows(viewer, "Go go go")));

        // Alice's device sends her first message and shares it; the realtime sync also brings
        // Bob's own message back, which he sees once.
        Gson gson = new Gson();
        // Bob's is the only message so far, so it comes first; it is kept to be echoed back below.
        JsonObject sent = json(Host.request(server, "GET", "/streamings/" + streamingId + "/messages", null, null))
                .getAsJsonArray("messages").get(0).getAsJsonObject();
        assertEquals("Go go go", sent.get("contents").getAsString());
        KaleidoClient alicePhone = otherDevice("alice-phone");
        // Chat is shared under this key for each streaming; it must be the key the viewer listens
        // on.
        KaleidoVariable<ChattingMessage> chat = KaleidoVariable.attachOrCreate(alicePhone,
                "glink:streamingChat:" + streamingId, options(), ChattingMessage.class, null);
        // Alice's message goes to the server first, and the saved message the server answers with
        // is what she shares.
        chat.set(gson.fromJson(Host.request(server, "POST", "/streamings/" + streamingId + "/messages", aliceToken,
                "contents=Thanks+Bob"), ChattingMessage.class));
        assertTrue(Host.runUntil(() -> chatShows(viewer, "Thanks Bob")));
        // Bob's own message comes back by the sync, and the viewer must not show it twice.
        chat.set(gson.fromJson(sent, ChattingMessage.class));
        Host.idle(100);
        assertEquals(1, chatRows(viewer, "Go go go"));
        // And her first like, which rises as a heart.
        Hearts hearts = new Hearts();
        // The listener is registered only around the like, so only that like is counted.
        BusHelper.register(hearts);
        KaleidoIntCnt.attachOrCreate(alicePhone, "glink:streamingReactionLike:" + streamingId, options(), null).inc(1);
        Host.idle(100);
        BusHelper.unregister(hearts);
        assertEquals(1, hearts.count);
    }

    @Test
    public void theBroadcastButtonLeadsThroughTheAgreementToTheSettingsAndOnAir() {
        // Bob opens the streaming tab as a visitor, then signs in.
        Activity activity = Host.startHome(server, "SIGN_IN_MEMBER", "bob");
        Host.tapTab(Tab.Type.STREAMING);
        // This waits until the tab has loaded for a visitor before the sign-in.
        assertTrue(Host.runUntil(() -> CafeRequests.forStreamingCafeRequest.getCachedResponse() != null));
        signIn(activity);
        tapBroadcastButton();
        // Bob has not agreed to the broadcasting terms, so the agreement screen comes first.
        assertTrue(Host.runUntil(() -> Host.topWindow().findViewById(R.id.agree) != null));
        Host.tap(Host.topWindow().findViewById(R.id.agree));
        startBroadcast("Bob plays the desert map");

        JsonArray live = json(Host.request(server, "GET", "/streamings", null, null)).getAsJsonArray("streamings");
        assertEquals(1, live.size());
        assertEquals("Bob plays the desert map", live.get(0).getAsJsonObject().get("title").getAsString());
        // The server puts a broadcast on air only once its publisher has started; then the
        // streamer's widget shows the running broadcast.
        assertTrue(Host.runUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                && dialog.getWindow().getDecorView().findViewById(R.id.streamer_streaming_time) != null)));
        // In this host, which only calls startHome, going live writes the live alarm.
        assertAlarmReaches("alice-phone", "Bob plays the desert map");
    }

    @Test
    public void theFirstWidgetOpensTheSdkAndGoingLiveWritesTheAlarm() {
        // The host is only set up, not started, so the SDK's window opens from the widget.
        Activity activity = Host.setUp(server, "SIGN_IN_MEMBER", "alice");
        Glink.startWidget(activity);
        Host.idle(500);
        List<View> widgets = Host.findAll(Host.topWindow(), v -> v instanceof WidgetFloatingLayout);
        assertEquals(1, widgets.size());
        long now = SystemClock.uptimeMillis();
        // Press and release at the same point, 100 ms apart, make a tap on the widget.
        widgets.get(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        widgets.get(0).dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(Host.runUntil(() -> Host.main() != null && Host.main().isAttachedToWindow()));

        // Alice agreed to the broadcasting terms on an earlier broadcast.
        Host.request(server, "POST", "/streaming/agree", token("alice"), "");
        signIn(activity);
        Host.tapTab(Tab.Type.STREAMING);
        tapBroadcastButton();
        startBroadcast("Alice on air");
        assertAlarmReaches("bob-phone", "Alice on air");
    }

    @Test
    public void theWidgetStaysWhenTheLiveStatusFails() {
        // The network is down: nothing answers at the API's address.
        Activity activity = Host.setUp(server, "API_URL", "http://127.0.0.1:1");
        Glink.startWidget(activity);
        // A one-slot array lets the listener write the result.
        boolean[] failed = new boolean[1];
        CafeRequests.requestLiveStatus(activity, new RequestListener<Response>() {
            @Override
            public void onFailure(PlugError error) {
                failed[0] = true;
            }
        });
        assertTrue(Host.runUntil(() -> failed[0]));
        // This gives the failure time to reach the widget; exactly one widget must remain.
        Host.idle(500);
        List<View> widgets = Host.findAll(Host.topWindow(), v -> v instanceof WidgetFloatingLayout);
        assertEquals(1, widgets.size());
    }

    @Test
    public void aTapOnAPopularStreamerWhileTheStripRefreshesIsDroppedAndALaterTapOpensTheProfile() {
        goLive(token("alice"), "Alice warms up");
        Host.startHome(server);
        Host.tapTab(Tab.Type.STREAMING);
        Host.waitForText(Host::main, "Alice warms up");
        RecyclerView strip = (RecyclerView) Host.main().findViewById(R.id.popular_streamers);
        assertTrue(Host.runUntil(() -> strip.getChildCount() > 0));
        View list = Host.page();
        // The strip's streamers are set again; a tap before its next layout names no position.
        strip.getAdapter().notifyDataSetChanged();
        strip.getChildAt(0).performClick();
        Host.idle(700);
        assertSame(list, Host.page());
        // After the idle the strip has been laid out again, so this tap reaches the streamer's
        // profile.
        Host.tap(strip.getChildAt(0));
        assertTrue(Host.runUntil(() -> Host.page() != list));
    }

    @Test
    public void theStreamersChatIsWiredAgainWhenTheHostActivityIsRecreated() {
        String streamingId = goLive(token("alice"), "Alice talks");
        Host.setUp(server, "SIGN_IN_MEMBER", "alice");
        // A plain Activity serves as host, so recreate can make it anew.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        signIn(host.get());
        // The streamer's chat is shown without opening the SDK's home.
        StreamingManager.showChatting(host.get().getFragmentManager(), streamingId);
        Host.idle(500);
        // The host's Activity is made anew, as on a rotation, with the streamer's chat showing.
        host.recreate();
        Host.idle(500);
        // After recreate, host.get() is the new Activity, and the chat fragment is found there by
        // its tag.
        View chat = host.get().getFragmentManager().findFragmentByTag("streaming-chatting-fragment").getView();
        // The write button must still open the input on the new Activity.
        Host.tap(chat.findViewById(R.id.streaming_write_chat_message));
        assertNotNull(Host.topWindow().findViewById(R.id.comment_edit));
    }

    @Test
    public void aViewerClosedBeforeItsStreamingArrivesStaysClosed() {
        goLive(token("alice"), "Late night run");
        Activity activity = Host.startHome(server);
        Host.tapTab(Tab.Type.STREAMING);
        View row = Host.rowOf(Host.waitForText(Host::main, "Late night run"));
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // The row is clicked directly with no idling in between, so the viewer is dismissed before
        // its streaming can arrive.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // The user closes the viewer at once, before its streaming has arrived.
        FragmentManager fragments = activity.getFragmentManager();
        // Running the pending show lets the fragment be found by its tag.
        fragments.executePendingTransactions();
        ((DialogFragment) fragments.findFragmentByTag("streaming-viewer-fragment")).dismiss();
        fragments.executePendingTransactions();
        // Its streaming arrives meanwhile.
        long arrived = System.currentTimeMillis() + 1500;
        Host.runUntil(() -> System.currentTimeMillis() > arrived);
        assertNull(fragments.findFragmentByTag("streaming-viewer-fragment"));
    }

    /** Hears the likes that make the viewer's hearts rise. */
    public static class Hearts {
        int count;

        @Subscribe
        public void onLike(ChattingPresenter.LikeCountEvent event) {
            // Only likes that notify listeners make a heart.
            if (event.notifyListeners) {
                count++;
            }
        }
    }

    /** Signs the member in, as the SDK does when a screen asks for it. */
    private static void signIn(Activity activity) {
        boolean[] signedIn = new boolean[1];
        // The callback receives whether sign-in succeeded; a failure leaves the flag false and the
        // wait times out.
        LoginHelper.getInstance().builder(activity, success -> signedIn[0] = success).start();
        assertTrue(Host.runUntil(() -> signedIn[0]));
    }

    /** Taps the broadcast button in the streaming tab; the device has granted the microphone and camera. */
    private static void tapBroadcastButton() {
        // The permissions are granted before the tap, so no prompt comes between the button and
        // the settings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA);
        assertTrue(Host.runUntil(() -> Host.main().findViewById(R.id.create_streaming).getVisibility() == View.VISIBLE));
        Host.tap(Host.main().findViewById(R.id.create_streaming));
    }

    /** In the broadcast's settings: starts it with the title, until the server has it on air. */
    private static void startBroadcast(String title) {
        assertTrue(Host.runUntil(() -> Host.topWindow().findViewById(R.id.streaming_title) != null));
        View settings = Host.topWindow();
        Host.type((EditText) settings.findViewById(R.id.streaming_title), title);
        Host.tap(settings.findViewById(R.id.streamer_create_or_finish));
        // The broadcast is on air once the server's list names its title.
        assertTrue(Host.runUntil(() -> Host.request(server, "GET", "/streamings", null, null).contains(title)));
    }

    /** Another member's device gets the live alarm of the broadcast with the title. */
    private static void assertAlarmReaches(String device, String title) {
        // The alarm's key holds the app's glink id, and another device reads what the streamer's
        // SDK wrote there.
        KaleidoVariable<JsonObject> alarm = KaleidoVariable.attachOrCreate(otherDevice(device),
                "glink:streamingPush:" + AppSdk.getConfig().glink.id, options(), JsonObject.class, null);
        assertTrue(Host.runUntil(() -> alarm.get() != null && title.equals(alarm.get().get("title").getAsString())));
    }

    /** The list of the chat under the viewer's window has a row with the text. */
    private static boolean chatShows(View viewer, String text) {
        return chatRows(viewer, text) > 0;
    }

    private static int chatRows(View viewer, String text) {
        return Host.findAll(viewer.findViewById(R.id.streaming_chat_messages),
                v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)).size();
    }

    /** The member's access token, as the member's own device gets it. */
    private static String token(String memberId) {
        // The server's sign-in takes a member id and answers with that member's access token.
        return json(Host.request(server, "POST", "/signin", null, "memberId=" + memberId)).get("accessToken").getAsString();
    }

    /** Puts a broadcast on air on the server, as the streamer's own device does; returns its id. */
    private static String goLive(String token, String title) {
        // The device agrees, takes a stream key, then creates the broadcast with that key.
        Host.request(server, "POST", "/streaming/agree", token, "");
        JsonObject key = json(Host.request(server, "POST", "/streaming/key", token, ""));
        String streamingId = key.get("streamingId").getAsString();
        Host.request(server, "POST", "/streamings", token, "streamingId=" + streamingId
                + "&streamKey=" + key.get("streamKey").getAsString() + "&title=" + title.replace(' ', '+'));
        return streamingId;
    }

    /** Another member's device on the realtime sync, signed in. */
    private static KaleidoClient otherDevice(String name) {
        // There is one sync client per device name, connected in realtime.
        KaleidoClient client = KaleidoManager.getClient(new NaverOauth(name, null),
                AppSdk.getConfig().kaleidoLocalWorkspaceKey, name);
        client.connect(AndroidSyncAgents.createRealtime());
        return client;
    }

    private static DataTypeOptions options() {
        return new DataTypeOptions.Builder()
                .setAcl(KaleidoAcl.create(PublicPermission.ALL_READ_WRITE_LOGIN_READ_WRITE)).build();
    }

    private static JsonObject json(String text) {
        // Gson's getAsJsonObject throws if the answer is not a JSON object.
        return JsonParser.parseString(text).getAsJsonObject();
    }
}
