/*
 * Drives the cafe's screens end to end under Robolectric against the shared replacement API
 * server, through Host's helpers. Each test starts the SDK with Host.startHome or Host.setUp, taps
 * tabs, rows and buttons, types text, and runs the main looper with runUntil until the screen or
 * the server shows what is expected. Results are checked on the views and also by asking the
 * server directly with Host.request, so what was stored is seen apart from what the UI shows. The
 * pull-to-refresh test stops the shared server and restarts it in a finally block, so the tests
 * after it still find it running.
 */
package com.naver.glink.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.naver.plug.cafe.api.requests.UploadRequestFactory;
import com.naver.plug.cafe.ui.articles.PopularArticlesFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.profile.image.ImageEditDialogFragmentView;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.write.ChunkedUploader;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import apiserver.WithApiServer;

/**
 * The cafe's jobs as its user does them, from Glink.startHome: the lists, reading, writing, the
 * profile and all media. The tests share one server, so each counts only on what the others leave
 * as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class CafeTest extends WithApiServer {
    @Test
    public void listsShowTheArticlesOfTheCafeOfABoardAndOfASearch() {
        Host.startHome(server);
        Host.tapTab(Tab.Type.NOTICE);
        // The list fills from an asynchronous request, so this waits for the sample's oldest
        // article; a plain read right after the tap could see an empty list, which subjects
        // returns while no list view exists yet.
        assertTrue(Host.runUntil(() -> subjects(Host.page()).contains("First match tips")));
        List<String> shown = subjects(Host.page());
        // The notice pinned on top, then the articles newest first (the sample's oldest last).
        assertEquals("Welcome to the cafe", shown.get(0));
        // subList(size - 2, size) takes the last two rows: with five subjects, indices 3 and 4.
        assertEquals(Arrays.asList("Boss fight clip", "First match tips"), shown.subList(shown.size() - 2, shown.size()));

        Host.tap(Host.page().findViewById(R.id.menu_list_button));
        Host.tapRow(Host.waitForText(Host::topWindow, "Notices"));
        // equals against a one-element list fails if any other article is still listed, so this
        // proves that picking the board narrowed the list.
        assertTrue(Host.runUntil(() -> subjects(Host.page()).equals(Collections.singletonList("Welcome to the cafe"))));

        Host.tapTab(Tab.Type.SEARCH);
        Host.type((EditText) Host.page().findViewById(R.id.search_keyword), "map");
        Host.tap(Host.page().findViewById(R.id.search_button));
        // The test expects the keyword to match only this one article.
        assertTrue(Host.runUntil(() -> subjects(Host.page()).equals(Collections.singletonList("First match tips"))));
    }

    @Test
    public void readingOpensTheArticlesPageAndAWrittenCommentIsStoredAndShown() throws ReflectiveOperationException {
        // The settings go in as key, value pairs that Host.setUp prefixes with "com.naver.glink.";
        // the true is stored as a Boolean meta-data value, not a String.
        Host.startHome(server, "SIGN_IN_MEMBER", "bob", "TRANSLATION", true);
        // The profile tab signs the member in.
        Host.tapTab(Tab.Type.PROFILE);
        Host.waitForText(Host::main, "Bob");
        Host.tapTab(Tab.Type.NOTICE);
        Host.tapRow(Host.waitForText(Host::page, "Guild meeting on Friday"));
        WebView webView = (WebView) Host.page().findViewById(R.id.web_view);
        // The web view is handed its URL asynchronously; page() needs that URL, and reading it
        // while it is null would throw.
        assertTrue(Host.runUntil(() -> shadowOf(webView).getLastLoadedUrl() != null));
        // A members' article: the server gives its page only with the member's sign-in header.
        assertTrue(page(webView).contains("<h2>Guild meeting on Friday</h2>"));

        // Only the map's reference is kept; the wait below compares by identity, so any new map
        // handed over on a reload ends it, even one with equal contents.
        Map<String, String> firstLoad = shadowOf(webView).getLastAdditionalHttpHeaders();
        Host.tap(Host.page().findViewById(R.id.comment_write));
        Host.type((EditText) Host.topWindow().findViewById(R.id.comment_edit), "See you there");
        Host.tap(Host.topWindow().findViewById(R.id.comment_save));
        // Each load of the page hands the web view its headers anew.
        assertTrue(Host.runUntil(() -> shadowOf(webView).getLastAdditionalHttpHeaders() != firstLoad));
        assertTrue(page(webView).contains("<p>See you there</p>"));

        // The comment's Reply link hands the page script its comment; in the replies screen,
        // Translate on the short comment (no full text to fetch) shows its own text.
        String html = page(webView);
        // Searching backwards from the comment's own paragraph finds the nearest data-comment
        // attribute before it, which belongs to this comment; adding the prefix's length moves to
        // the first character of the value.
        int at = html.lastIndexOf("data-comment=\"", html.indexOf("<p>See you there</p>")) + "data-comment=\"".length();
        // The value ends at the next double quote, and its HTML entities are undone with &amp;
        // last, so a text holding "&amp;quot;" becomes "&quot;" and not a quote.
        String json = html.substring(at, html.indexOf('"', at)).replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        Object script = shadowOf(webView).getJavascriptInterface("plug");
        // The method is looked up on the runtime class and made accessible, so the call works even
        // when the interface class is not public.
        Method showReplies = script.getClass().getMethod("showReplies", String.class, boolean.class);
        showReplies.setAccessible(true);
        showReplies.invoke(script, json, true);
        Host.tap(Host.rowOf(Host.waitForText(Host::page, "See you there")).findViewById(R.id.translate));
        // The row is found again after the tap instead of reusing the one tapped, since the list
        // may have rebuilt its rows.
        View row = Host.rowOf(Host.waitForText(Host::page, "See you there"));
        assertEquals(AppSdk.getString(R.string.view_original), ((TextView) row.findViewById(R.id.translate)).getText().toString());
    }

    @Test
    public void writingStoresTheArticleWithItsImageButNotWithoutASubject() throws IOException {
        // The Activity is kept for its cache directory and for its shadow, which grants the
        // permission and answers the gallery request.
        Activity activity = Host.startHome(server, "SIGN_IN_MEMBER", "bob");
        Host.tapTab(Tab.Type.NOTICE);
        Host.runUntil(() -> subjects(Host.page()).contains("First match tips"));
        Host.tap(Host.page().findViewById(R.id.article_write));
        Host.waitForText(Host::topWindow, "Log in to write an article.");
        Host.tap(Host.topWindow().findViewById(R.id.dialog_confirm));
        Host.tap(Host.main().findViewById(R.id.write_menu));
        Host.tapRow(Host.waitForText(Host::topWindow, "Free Board"));

        // Snapshot of the board's articles as JSON; comparing it after the failed submit proves
        // nothing was stored.
        String before = Host.request(server, "GET", "/menus/2/articles", null, null);
        Host.type((EditText) Host.main().findViewById(R.id.write_text), "Who joins tonight?");
        Host.tap(Host.main().findViewById(R.id.write_submit));
        assertNotNull(Host.waitForText(Host::topWindow, "Enter a subject."));
        assertEquals(before, Host.request(server, "GET", "/menus/2/articles", null, null));
        Host.tap(Host.topWindow().findViewById(R.id.dialog_confirm));

        Host.type((EditText) Host.main().findViewById(R.id.write_subject), "Night raid");
        // The member picks a picture in the phone's gallery.
        File picture = new File(activity.getCacheDir(), "raid.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 40 by 30 PNG is written, so the file handed back from the gallery is an image
            // that can be decoded.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Host.tap(Host.main().findViewById(R.id.write_photo));
        // Answers the activity that the photo tap started with the picture's file URI, as the
        // gallery would.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Submitting before the attachment shows could store the article without its image.
        Host.runUntil(() -> !Host.findAll(Host.main(), v -> v.getId() == R.id.attachment_image).isEmpty());
        Host.tap(Host.main().findViewById(R.id.write_submit));
        // The write screen leaving, its subject field gone, marks the submit as done.
        assertTrue(Host.runUntil(() -> Host.main().findViewById(R.id.write_subject) == null));

        // The board lists it, with its image.
        Host.tap(Host.page().findViewById(R.id.menu_list_button));
        Host.tapRow(Host.waitForText(Host::topWindow, "Free Board"));
        View row = Host.rowOf(Host.waitForText(Host::page, "Night raid"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.thumbnail_layout).getVisibility());
    }

    @Test
    public void profileShowsTheMemberAndSavesAFreeNicknameOnly() {
        Host.startHome(server, "SIGN_IN_MEMBER", "alice");
        Host.tapTab(Tab.Type.PROFILE);
        assertNotNull(Host.waitForText(Host::main, "Alice"));
        View main = Host.main();
        // Alice wrote two of the sample's articles and one comment, and liked none.
        assertEquals("2", ((TextView) main.findViewById(R.id.article_count)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.written_comment_count)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.like_article_count)).getText().toString());

        Host.tap(main.findViewById(R.id.header_mem_name_layout));
        EditText nickname = (EditText) Host.topWindow().findViewById(R.id.nickname);
        Host.type(nickname, "Bob");
        // The check runs while the member types; the taken name keeps the confirm button disabled.
        assertNotNull(Host.waitForText(Host::topWindow, "Someone else has this nickname."));
        assertFalse(Host.topWindow().findViewById(R.id.btn_confirm).isEnabled());
        Host.type(nickname, "Alicia");
        Host.waitForText(Host::topWindow, "This nickname is available.");
        Host.tap(Host.topWindow().findViewById(R.id.btn_confirm));
        // The saved nickname is read from the server, so the test passes only once it was stored,
        // not just shown.
        assertTrue(Host.runUntil(() -> Host.request(server, "GET", "/members/alice/profile", null, null)
                .contains("\"nickname\":\"Alicia\"")));
    }

    @Test
    public void allMediaListsTheImagesAndATapOpensTheViewerOnIt() {
        Host.startHome(server);
        Host.tapTab(Tab.Type.ALL_MEDIA);
        // The count is taken from the server, so the test does not depend on how many images the
        // sample holds.
        int count = JsonParser.parseString(Host.request(server, "GET", "/media/images", null, null))
                .getAsJsonObject().getAsJsonArray("media").size();
        assertTrue(Host.runUntil(() -> Host.findAll(Host.main(), v -> v.getId() == R.id.media_image).size() == count));

        // The last is the sample's oldest image, which anyone may see.
        List<View> images = Host.findAll(Host.main(), v -> v.getId() == R.id.media_image);
        // The tap goes to the image's parent, the grid cell that takes clicks.
        Host.tap((View) images.get(count - 1).getParent());
        // "count / count" means the viewer opened on the last image: a 1-based position over the
        // total.
        assertEquals(count + " / " + count, ((TextView) Host.topWindow().findViewById(R.id.viewer_count)).getText().toString());
    }

    @Test
    public void aPullToRefreshThatFailsStopsItsSpinner() throws IOException {
        Host.startHome(server, "SIGN_IN_MEMBER", "alice");
        Host.tapTab(Tab.Type.PROFILE);
        Host.waitForText(Host::main, "Alice");
        // Kept now because, once the tab changes, Host.page() returns another page.
        SwipeRefreshLayout profile = (SwipeRefreshLayout) Host.page().findViewById(R.id.swipe_refresh_layout);
        // A member reads four articles, so once the notices are refreshed their popular strip ends
        // in its "more" cell.
        Host.tapTab(Tab.Type.NOTICE);
        Host.pullToRefresh((SwipeRefreshLayout) Host.page().findViewById(R.id.swipe_refresh_layout));
        AdapterView<?> strip = (AdapterView<?>) Host.page().findViewById(R.id.popular_list);
        assertTrue(Host.runUntil(() -> strip.getAdapter().getCount() == 4));
        // Position 3 is the strip's fourth and last cell; the id passed is 3 as well.
        strip.performItemClick(strip.getAdapter().getView(3, null, strip), 3, 3);
        assertTrue(Host.runUntil(() -> Host.page() instanceof PopularArticlesFragment
                && !subjects(Host.page()).isEmpty()));
        SwipeRefreshLayout popular = (SwipeRefreshLayout) Host.page().findViewById(R.id.swipe_refresh_layout);

        // With the server stopped, both refreshes fail, and the test checks that each spinner
        // still stops.
        server.stop();
        try {
            Host.pullToRefresh(popular);
            assertTrue(Host.runUntil(() -> !popular.isRefreshing()));
            Host.tapTab(Tab.Type.PROFILE);
            Host.pullToRefresh(profile);
            assertTrue(Host.runUntil(() -> !profile.isRefreshing()));
        } finally {
            // Restarting in finally keeps the shared server up for later tests even when an
            // assertion above fails.
            server.start();
        }
    }

    @Test
    public void aVideoUploadThatTheServerFindsBrokenFails() throws IOException {
        Activity activity = Host.setUp(server);
        File video = new File(activity.getCacheDir(), "clip.mp4");
        // 1000 zero bytes: the size the server is told when the upload is created.
        Files.write(video.toPath(), new byte[1000]);
        UploadRequestFactory.openVideoApi(server.getUrl() + "/video");
        ChunkedUploader uploader = ChunkedUploader.newInstance();
        // A one-element array, so the anonymous listener can set the flag the test reads.
        boolean[] failed = new boolean[1];
        uploader.setListener(new ChunkedUploader.UploadListener() {
            @Override
            public void onProgress(int chunkIndex, int chunkCount) {
            }

            @Override
            public void onError(com.naver.plug.core.api.Response response, PlugError error, Request request) {
                failed[0] = true;
            }

            @Override
            public void onComplete(com.naver.plug.core.api.Response response, Request request) {
            }
        });
        uploader.createUploadRequest(activity, video, new RequestListener<UploadRequestFactory.UploadResultResponse>() {
            @Override
            public void onSuccess(UploadRequestFactory.UploadResultResponse response) {
                // The chunks are sent only once the create request succeeds and gives the upload
                // URL.
                uploader.upload(activity, response.uploadUrl);
            }
        });
        // The clip grows after the server was told its size, so the server's check of the chunks fails.
        Files.write(video.toPath(), new byte[10], StandardOpenOption.APPEND);
        ChunkedUploader.executeNextPending(activity);
        // If onError never runs, runUntil gives up after 10 seconds and the assertion fails.
        assertTrue(Host.runUntil(() -> failed[0]));
    }

    @Test
    public void theImageEditorGivenNoImageClosesWithoutACrash() {
        Host.startHome(server);
        PlugFragmentManager.getInstance().beginTransaction()
                .add(ImageEditDialogFragmentView.newInstance(Host.main().getContext(), null, null), "imagecrop")
                .commit();
        Host.idle(100);
        // After 100 ms of the clock, no fragment under the tag means the editor removed itself.
        assertNull(PlugFragmentManager.getInstance().findFragmentByTag("imagecrop"));
    }

    /** The subjects of the articles the screen's list holds, in order, shown or scrolled off. */
    private static List<String> subjects(View screen) {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        List<String> subjects = new ArrayList<>();
        // Returning an empty list, rather than failing, lets runUntil conditions keep waiting
        // while the list is not built yet.
        if (list == null) {
            return subjects;
        }
        // The bounds skip header and footer rows: with one of each and a count of 7, i runs from 1
        // to 5.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            // Asking the adapter for a new view counts rows scrolled off screen as well.
            View row = list.getAdapter().getView(i, null, list);
            TextView subject = (TextView) row.findViewById(R.id.title);
            // Rows with no title view are read from notice_subject instead, as the pinned notice
            // row is.
            subjects.add((subject != null ? subject : (TextView) row.findViewById(R.id.notice_subject)).getText().toString());
        }
        return subjects;
    }

    /** The page the web view was told to load, asked of the server with the headers it was given. */
    private static String page(WebView webView) {
        String url = shadowOf(webView).getLastLoadedUrl();
        String authorization = shadowOf(webView).getLastAdditionalHttpHeaders().get("Authorization");
        // The server's base URL is cut off to leave the path, and "Bearer " is cut off to leave
        // the token, which Host.request adds back in its own header.
        return Host.request(server, "GET", url.substring(server.getUrl().length()),
                authorization.substring("Bearer ".length()), null);
    }
}
