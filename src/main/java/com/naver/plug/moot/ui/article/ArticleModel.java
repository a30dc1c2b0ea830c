/*
 * Holds one loaded board post and turns its content blocks into list items for the article screen.
 * The constructor converts the original contents once, and applyTranslatePost later converts a
 * translated copy into a second list. buildItemList frames the original items with a header item
 * and a footer item. applyTranslation swaps one set for the other inside an existing list and
 * records which set is shown in the translated flag, which getShownTitle reads. The author, board
 * and count getters read the original response.
 */
package com.naver.plug.moot.ui.article;

import android.net.Uri;
import android.util.Log;

import com.naver.plug.cafe.util.DateFormatter;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.login.LoginManager;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.User.BaseUserProfile;
import com.naver.plug.moot.ui.write.model.MootGiphy;
import com.naver.plug.moot.ui.write.model.MootMeme;
import com.naver.plug.moot.ui.write.model.MootPhoto;
import com.naver.plug.moot.ui.write.model.MootPoll;
import com.naver.plug.moot.ui.write.model.MootSnippet;
import com.naver.plug.moot.ui.write.model.MootText;
import com.naver.plug.moot.ui.write.model.MootVideo;

import java.util.ArrayList;
import java.util.List;

public class ArticleModel {
    private static final String LOG_TAG = "MootViewArticle";
    private static final String UNKNOWN_USER_NAME = "Unknown User";

    /**
     * Original response; most getters read its data without a null check, so they expect a post to
     * be present.
     */
    private final MootResponses.MootBoardPostResponse boardPostResponse;
    /**
     * Null until applyTranslatePost runs; hasTranslation tests exactly this field.
     */
    private MootResponses.MootTranslatePost translatePost;

    /**
     * Items built from the original contents; the constructor always assigns a list, so this is
     * never null afterwards.
     */
    private List<ArticleFragmentHost.ArticleItem> items;
    /**
     * Items built from the translated contents; null until applyTranslatePost runs.
     */
    private List<ArticleFragmentHost.ArticleItem> translatedItems;

    /**
     * Formatted creation time, filled on the first getCreatedAtText call and reused after that.
     */
    private String createdAtText;

    /**
     * True while the translated items are the ones shown; only applyTranslation changes it.
     */
    private boolean translated;

    ArticleModel(final MootResponses.MootBoardPostResponse response) {
        this.boardPostResponse = response;

        // A missing post or content list yields an empty item list, so buildItemList still returns
        // a header and a footer and nothing between them.
        if (response.data != null && response.data.getContents() != null) {
            items = convertContents(boardPostResponse.data.getContents());
        } else {
            items = new ArrayList<>();
        }
    }

    /**
     * Stores a translation response and converts its contents. It does not change what is shown
     * until applyTranslation is called.
     */
    void applyTranslatePost(final MootResponses.MootTranslatePost response) {
        this.translatePost = response;
        this.translatedItems = convertContents(this.translatePost.data.getContents());
    }

    public boolean isTranslated() {
        return translated;
    }

    public String getShownTitle() {
        // The title follows the shown set: the translated post after applyTranslation with show
        // true, the original otherwise.
        final Post post = translated ? translatePost.data : boardPostResponse.data;
        return post.getTitle();
    }

    /**
     * Builds from the original items whatever the translated flag says. For a post with one text
     * block and one photo block the result is header, text, photo, footer, four items in all.
     */
    List<ArticleFragmentHost.ArticleItem> buildItemList() {
        final List<ArticleFragmentHost.ArticleItem> itemList = new ArrayList<>();

        itemList.add(new ArticleFragmentHost.ArticleItem(ArticleFragmentHost.VIEW_TYPE_HEADER, null));
        itemList.addAll(items);
        itemList.add(new ArticleFragmentHost.ArticleItem(ArticleFragmentHost.VIEW_TYPE_FOOTER, null));

        return itemList;
    }

    public String getBoardName() {
        return boardPostResponse.data.getBoardName();
    }

    public int getBoardNo() {
        // The board number is a long narrowed to int, so a value above Integer.MAX_VALUE would
        // wrap.
        return (int) boardPostResponse.data.getBoardNo();
    }

    public long getPostNo() {
        return boardPostResponse.data.getPostNo();
    }

    /**
     * Returns null when the post, the author or the image URL is missing.
     */
    public String getAuthorProfileImageUrl() {
        if (boardPostResponse.data != null
                && boardPostResponse.data.getAuthor() != null
                && boardPostResponse.data.getAuthor().getProfileImageUrl() != null) {

            return boardPostResponse.data.getAuthor().getProfileImageUrl();
        } else {
            return null;
        }
    }

    public String getUserNoText() {
        return String.valueOf(boardPostResponse.data.getAuthor().getUserNo());
    }

    /**
     * Compares the user number LoginManager reports as current with the author's user number, by
     * value.
     */
    public boolean isAuthor() {
        final BaseUserProfile userProfile = boardPostResponse.data.getAuthor();
        return LoginManager.getCurrentUserNo() == userProfile.getUserNo();
    }

    /**
     * Falls back to level 1 when the response, the post or the author is missing.
     */
    public int getAuthorLevel() {
        if (boardPostResponse != null) {
            if (boardPostResponse.data != null
                    && boardPostResponse.data.getAuthor() != null
                    ) {

                return boardPostResponse.data.getAuthor().getLevel();

            }
        }
        return 1;
    }

    /**
     * Reports false (level hidden) when no author data is present.
     */
    public boolean isAuthorLevelDisplayed() {
        if (boardPostResponse != null) {
            if (boardPostResponse.data != null
                    && boardPostResponse.data.getAuthor() != null
                    ) {

                return boardPostResponse.data.getAuthor().isDisplayLevel();

            }
        }
        return false;
    }

    /**
     * Returns an empty string, not null, when the title or the author is absent.
     */
    public String getAuthorTitle() {
        if (boardPostResponse != null) {
            if (boardPostResponse.data != null
                    && boardPostResponse.data.getAuthor() != null
                    && boardPostResponse.data.getAuthor().getUserTitle() != null) {

                return boardPostResponse.data.getAuthor().getUserTitle();

            }
        }
        return "";
    }

    /**
     * Uses the fixed UNKNOWN_USER_NAME text when the post, the author or the name is missing.
     */
    public String getAuthorName() {
        if (boardPostResponse.data != null
                && boardPostResponse.data.getAuthor() != null
                && boardPostResponse.data.getAuthor().getUserName() != null) {

            return boardPostResponse.data.getAuthor().getUserName();
        } else {
            return UNKNOWN_USER_NAME;
        }
    }

    public String getCreatedAtText() {
        // Formats once and then returns the cached string on later calls.
        if (createdAtText == null) {
            createdAtText = DateFormatter.formatDateTime(boardPostResponse.data.getCreatedAt());
        }
        return createdAtText;
    }

    public int getReadCount() {
        return boardPostResponse.data.getReadCount();
    }

    public String getShareUrl() {
        return boardPostResponse.data.getShareUrl();
    }

    public List<Post.Content> getContents() {
        return boardPostResponse.data.getContents();
    }

    public int getCommentCount() {
        return boardPostResponse.data.getCommentCount();
    }

    /**
     * True once applyTranslatePost has stored a response, whether or not the translation is
     * currently shown.
     */
    boolean hasTranslation() {
        return this.translatePost != null;
    }

    // Swaps the original and translated content items right after the first type-0 item.
    void applyTranslation(final List<ArticleFragmentHost.ArticleItem> currentItems, final boolean show) {
        // Index of the first header item. If it stays -1, neither the list nor the translated flag
        // is changed.
        int start = -1;
        for (ArticleFragmentHost.ArticleItem item : currentItems) {
            if (item.type == ArticleFragmentHost.VIEW_TYPE_HEADER) {
                start = currentItems.indexOf(item);
                break;
            }
        }
        if (start != -1) {
            if (show) {
                // The new set goes in right after the header before the old set is removed, so its
                // position is kept. Example: header, a, b, footer with translated items a2, b2
                // becomes header, a2, b2, a, b, footer, then header, a2, b2, footer. This needs
                // applyTranslatePost to have run first, because translatedItems is null before
                // that.
                currentItems.addAll(start + 1, translatedItems);
                // removeAll drops every element equal to one in items, wherever it sits in the
                // list.
                currentItems.removeAll(items);
            } else {
                // The reverse swap restores the original items at the same position after the
                // header.
                currentItems.addAll(start + 1, items);
                currentItems.removeAll(translatedItems);
            }

            // The flag is set only when a header was found and a swap was made; getShownTitle then
            // follows it.
            translated = show;
        }
    }

    /**
     * Maps each content block, by its type, to a view-type item carrying a write model. The output
     * has one item per block, in the same order.
     */
    private List<ArticleFragmentHost.ArticleItem> convertContents(final List<Post.Content> contents) {

        List<ArticleFragmentHost.ArticleItem> items = new ArrayList<>();

        for (Post.Content content : contents) {
            if (content.getContentType() == Post.Content.TYPE.TEXT) {
                Post.Content.Text textContent = (Post.Content.Text) content.getContent();
                MootText text = new MootText(
                        textContent.getText()
                );

                items.add(new ArticleFragmentHost.ArticleItem(ArticleFragmentHost.VIEW_TYPE_TEXT, text));
            } else if (content.getContentType() == Post.Content.TYPE.PHOTO) {
                // Photo, giphy and meme blocks all read their image URL through Post.Content.Photo
                // and all use VIEW_TYPE_PHOTO; only the wrapped model class differs.
                Uri uri = Uri.parse(((Post.Content.Photo) content.getContent()).getImageUrl());
                MootPhoto photo = new MootPhoto(uri, (Post.PhotoContent) content);
                items.add(new ArticleFragmentHost.ArticleItem(ArticleFragmentHost.VIEW_TYPE_PHOTO, photo));
            } else if (content.getContentType() == Post.Content.TYPE.GIPHY) {
                Uri uri = Uri.parse(((Post.Content.Photo) content.getContent()).getImageUrl());
                MootGiphy photo = new MootGiphy(uri, (Post.GiphyContent) content);
                items.add(new ArticleFragmentHost.ArticleItem(ArticleFragmentHost.VIEW_TYPE_PHOTO, photo));
            } else if (content.getContentType() == Post.Content.TYPE.MEME) {
                Uri uri = Uri.parse(((Post.Content.Photo) content.getContent()).getImageUrl());
                MootMeme photo = new MootMeme(uri, (Post.MemeContent) content);
                items.add(new ArticleFragmentHost.ArticleItem(ArticleFragmentHost.VIEW_TYPE_PHOTO, photo));
            } else if (content.getContentType() == Post.Content.TYPE.VIDEO) {
                // The video model keeps only the block's image URL.
                Uri uri = Uri.parse(((Post.Content.Video) content.getContent()).getImageUrl());
                MootVideo video = new MootVideo(uri);
                items.add(new ArticleFragmentHost.ArticleItem(ArticleFragmentHost.VIEW_TYPE_VIDEO, video));
            } else if (content.getContentType() == Post.Content.TYPE.POLL) {
                Post.Content.Poll pollContent = (Post.Content.Poll) content.getContent();
                // The poll model keeps the block's content number together with the poll data.
                MootPoll poll = new MootPoll(content.getContentNo(), pollContent);
                items.add(new ArticleFragmentHost.ArticleItem(ArticleFragmentHost.VIEW_TYPE_POLL, poll));
            } else if (content.getContentType() == Post.Content.TYPE.SNIPPET) {
                Post.Content.Snippet snippetContent = (Post.Content.Snippet) content.getContent();
                MootSnippet snippet = new MootSnippet(snippetContent);
                items.add(new ArticleFragmentHost.ArticleItem(ArticleFragmentHost.VIEW_TYPE_SNIPPET, snippet));
            } else {
                // Unknown types still get a placeholder item, so the item count still matches the
                // block count; the block itself is only written to the debug log.
                items.add(new ArticleFragmentHost.ArticleItem(ArticleFragmentHost.VIEW_TYPE_UNSUPPORTED, null));

                Log.d(LOG_TAG, "지원하지 않는 content 입니다.\n" + content);
            }
        }

        return items;
    }

}
