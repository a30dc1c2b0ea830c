package com.naver.glink.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.naver.plug.cafe.ui.input.TextInputFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.util.json.GsonHelper;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.articles.viewholder.ArticleViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apiserver.WithApiServer;

/**
 * The lounge flavour (LOUNGE_NO set), started as a host app does and used by a member (Bob) who
 * signs in on the profile tab: reading a board's post and replying to a comment, and the lists of
 * a member's posts on the profiles.
 */
@RunWith(RobolectricTestRunner.class)
public class LoungeTest extends WithApiServer {
    @Test
    public void aPostOpenedFromTheBoardListTakesAReplyOnTheCommentsRepliesPage() {
        // The lounge number is an Integer, so it is stored with putInt.
        Host.startHome(server, "LOUNGE_NO", 1, "SIGN_IN_MEMBER", "bob");
        signIn();
        openBoard("Free Board");
        Host.tapRow(Host.waitForText(Host::page, "First match tips"));
        // The comment may be off screen, so the list is scrolled until it shows.
        View comment = scrollTo("Thanks, this helped a lot!");
        Host.tap(Host.rowOf(comment).findViewById(R.id.reply));

        // The replies page is on top, its input open.
        assertTrue(Host.runUntil(() -> TextInputFragmentView.hasBackStackEntry(PlugFragmentManager.getInstance())));
        List<String> names = PlugFragmentManager.getInstance().getBackStackNames();
        // The entry just below the input on the back stack is the replies page.
        assertTrue(names.get(names.size() - 2).startsWith("plug.sdk.child.replies"));
        Host.type((EditText) Host.topWindow().findViewById(R.id.comment_edit), "Good luck out there");
        Host.tap(Host.topWindow().findViewById(R.id.comment_save));

        assertNotNull(scrollTo("Good luck out there"));
        // item() returns null when no item matches.
        JsonObject post = item(Host.request(server, "GET", "/moot/lounges/1/posts", null, null), "title", "First match tips");
        String comments = Host.request(server, "GET", "/moot/lounges/1/boards/" + post.get("boardNo") + "/posts/"
                + post.get("postNo") + "/comments", null, null);
        JsonObject reply = item(comments, "text", "Good luck out there");
        // The reply is tied to the comment it answers through that comment's number.
        assertEquals(item(comments, "text", "Thanks, this helped a lot!").get("commentNo"), reply.get("mentionCommentNo"));
        assertEquals("Bob", reply.getAsJsonObject("author").get("userName").getAsString());
    }

    @Test
    public void theProfilesListTheirMembersPostsAWrittenOneAmongThem() {
        Host.startHome(server, "LOUNGE_NO", 1, "SIGN_IN_MEMBER", "bob");
        signIn();
        openBoard("Free Board");
        Host.tap(waitForShown(R.id.article_write));
        Host.runUntil(() -> Host.main().findViewById(R.id.write_subject) != null);
        Host.type((EditText) Host.main().findViewById(R.id.write_subject), "Bob's new post");
        Host.type((EditText) Host.main().findViewById(R.id.write_text), "Written in the lounge.");
        Host.tap(Host.main().findViewById(R.id.write_submit));
        assertTrue(Host.runUntil(() -> Host.main().findViewById(R.id.write_subject) == null));

        // Bob's own profile lists what he wrote.
        Host.tapTab(Tab.Type.PROFILE);
        Host.tap(waitForShown(R.id.profile_articles_post_layout));
        assertNotNull(Host.waitForText(Host::page, "Bob's new post"));
        assertNotNull(Host.findText(Host.page(), "First match tips"));
        // Alice's post must not be in Bob's list.
        assertNull(Host.findText(Host.page(), "Welcome to the cafe"));

        // Alice's profile, opened from her post, lists hers.
        Host.tapTab(Tab.Type.NOTICE);
        Host.tapRow(Host.waitForText(Host::page, "Welcome to the cafe"));
        Host.tap(Host.waitForText(Host::page, "Alice"));
        Host.tap(waitForShown(R.id.profile_articles_post_layout));
        assertNotNull(Host.waitForText(Host::page, "Boss fight clip"));
        assertNotNull(Host.findText(Host.page(), "Welcome to the cafe"));
        // Bob's post must not be in Alice's list.
        assertNull(Host.findText(Host.page(), "Bob's new post"));

        // Bob logs out from his profile's dialog: the profile tab asks to sign in again.
        Host.tapTab(Tab.Type.PROFILE);
        Host.tap(waitForShown(R.id.header_mem_name_layout));
        assertTrue(Host.runUntil(() -> Host.topWindow().findViewById(R.id.btn_logout) != null));
        Host.tap(Host.topWindow().findViewById(R.id.btn_logout));
        assertTrue(Host.runUntil(() -> Host.topWindow().findViewById(R.id.dialog_confirm) != null));
        Host.tap(Host.topWindow().findViewById(R.id.dialog_confirm));
        // After the logout, every page pushed on the back stack is gone.
        assertTrue(Host.runUntil(() -> PlugFragmentManager.getInstance().getBackStackNames().isEmpty()));
        Host.tapTab(Tab.Type.PROFILE);
        assertEquals(View.VISIBLE, waitForShown(R.id.cafe_info_login).getVisibility());
    }

    @Test
    public void aBoardRowReboundToAPostWithNoWriterShowsNone() {
        Host.startHome(server, "LOUNGE_NO", 1);
        Host.tapTab(Tab.Type.NOTICE);
        // Waiting for the writer's text makes sure that the row is bound before it is reused.
        TextView writer = (TextView) Host.waitForText(Host::page, "Alice | Lv999 Manager");
        View row = Host.rowOf(writer);

        // The row is reused for a post the server gives with no writer.
        JsonObject post = item(Host.request(server, "GET", "/moot/lounges/1/posts", null, null), "title", "First match tips");
        // Without "author", the post bound to the row has no writer.
        post.remove("author");
        ((ArticleViewHolder) row.getTag()).bind(row.getContext(), GsonHelper.getGson().fromJson(post, Post.class), null);
        assertEquals("First match tips", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The writer's text from the earlier post must be cleared, not left in place.
        assertEquals("", writer.getText().toString());
    }

    /** Signs the member in on the profile tab, as a signed-out user does. */
    private static void signIn() {
        Host.tapTab(Tab.Type.PROFILE);
        Host.tap(waitForShown(R.id.cafe_info_login));
        assertNotNull(Host.waitForText(Host::page, "Bob"));
    }

    /** From the board tab's list, opens the board list and picks the board by its name. */
    private static void openBoard(String name) {
        Host.tapTab(Tab.Type.NOTICE);
        // The button opens the notice board's list once that board is known: its rows are shown.
        Host.waitForText(Host::page, "Alice | Lv999 Manager");
        Host.tap(waitForShown(R.id.menu_list_button));
        Host.tap(Host.waitForText(Host::page, "Notices"));
        Host.tapRow(Host.waitForText(Host::topWindow, name));
        // The header names the board picked.
        assertNotNull(Host.waitForText(Host::page, name));
    }

    /** Waits until the top page shows a view with the id, and returns it. */
    private static View waitForShown(int id) {
        List<View> found = new ArrayList<>();
        // addAll returns true only once it has added a view. If the wait times out, found is empty
        // and get(0) throws.
        Host.runUntil(() -> Host.page() != null && found.addAll(Host.findAll(Host.page(), v -> v.getId() == id)));
        return found.get(0);
    }

    /** Scrolls the top page's list row by row until a row shows the text, and returns the view. */
    private static View scrollTo(String text) {
        View[] found = new View[1];
        Host.runUntil(() -> {
            // Uses the first ListView on the top page.
            ListView list = (ListView) Host.findAll(Host.page(), v -> v instanceof ListView).get(0);
            for (int i = 0; i < list.getCount() && found[0] == null; i++) {
                // Each row is selected and laid out before the search, because findText sees only
                // the rows in the layout.
                list.setSelection(i);
                Host.idle(50);
                found[0] = Host.findText(list, text);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The item of a list answer of the server (its "data") whose field has the value. */
    private static JsonObject item(String answer, String field, String value) {
        for (JsonElement item : JsonParser.parseString(answer).getAsJsonObject().getAsJsonArray("data")) {
            // Every item must have the field, or get(field) gives null and the call on it throws.
            if (value.equals(item.getAsJsonObject().get(field).getAsString())) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }
}
