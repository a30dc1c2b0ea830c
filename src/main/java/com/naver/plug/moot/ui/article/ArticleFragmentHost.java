/*
 * Turns a loaded post and its comment pages into a flat list of typed rows and binds each row to a
 * recycled view in getView. setPost must come first: it builds the post rows through ArticleModel
 * and resets like, poll and translation state. After that, addComments inserts comment pages, and
 * removeComment, updateComment and the translation toggles change rows in place. Every change ends
 * in notifyDataSetChanged so the list rebinds from the shared rows, poll picks and comment
 * translations. Actions on rows go back to the screen held in viewRef, which may already be gone.
 */
package com.naver.plug.moot.ui.article;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.image.ImageLoader;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.article.holder.ArticleActionsHolder;
import com.naver.plug.moot.ui.article.holder.ArticleHeaderHolder;
import com.naver.plug.moot.ui.article.holder.ArticlePhotoHolder;
import com.naver.plug.moot.ui.article.holder.CommentHolder;
import com.naver.plug.moot.ui.article.holder.DeletedCommentHolder;
import com.naver.plug.moot.ui.article.views.PollItemView;
import com.naver.plug.moot.ui.article.views.PollItemView.PollSelection;
import com.naver.plug.moot.ui.article.views.PollResultItemView;
import com.naver.plug.moot.ui.write.model.MootMeme;
import com.naver.plug.moot.ui.write.model.MootPhoto;
import com.naver.plug.moot.ui.write.model.MootPoll;
import com.naver.plug.moot.ui.write.model.MootSnippet;
import com.naver.plug.moot.ui.write.model.MootText;
import com.naver.plug.moot.ui.write.model.MootVideo;
import com.naver.plug.moot.util.ImageUrlBuilder;
import com.naver.plug.moot.util.MootAccount;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter of a lounge post screen. In article mode the rows are the post (its header, its blocks
 * and its footer) followed by the comments header and the comments, each comment with its first
 * replies; in replies mode they are a comment and its replies only.
 */
public class ArticleFragmentHost extends BaseAdapter {
    /**
     * Each constant also serves as the recycling index for its row kind; rows only ever carry
     * these values, and getView rejects any other.
     */
    static final int VIEW_TYPE_HEADER = 0;
    static final int VIEW_TYPE_TEXT = 1;
    static final int VIEW_TYPE_PHOTO = 2;
    static final int VIEW_TYPE_VIDEO = 3;
    static final int VIEW_TYPE_FOOTER = 4;
    private static final int VIEW_TYPE_COMMENTS_HEADER = 5;
    private static final int VIEW_TYPE_COMMENT = 6;
    private static final int VIEW_TYPE_DELETED_COMMENT = 7;
    static final int VIEW_TYPE_POLL = 11;
    static final int VIEW_TYPE_SNIPPET = 12;
    static final int VIEW_TYPE_UNSUPPORTED = 13;

    /**
     * Used to inflate row layouts and to show the translation error toasts.
     */
    private final Context context;
    /**
     * Held weakly so the adapter does not keep the screen alive; the holders skip binding when it
     * is gone.
     */
    private final WeakReference<MootArticleFragmentView> viewRef;
    /**
     * True for the post screen, false for the replies screen; it decides where comment pages go
     * and whether replies lose their divider.
     */
    private final boolean articleMode;

    /**
     * The rows in display order; setPost replaces the list as a whole, and the comment methods
     * edit it in place.
     */
    private List<ArticleItem> items = new ArrayList<>();
    /**
     * Null until setPost; togglePostTranslation returns early while it is.
     */
    private ArticleModel model;
    private boolean liked;
    /**
     * -1 until setPost copies the server's count; setLiked then moves it by one.
     */
    private int likeCount = -1;

    /** The comment count the comments header shows. */
    private int commentTotal;
    /** True while an older page of comments can still be loaded. */
    private boolean hasOlderComments;

    /** The member's picks on each poll of the post, by poll number. */
    private final Map<Long, PollSelection> pollSelections = new HashMap<>();
    /** The translation state of each comment, by comment number. */
    private final Map<Long, ArticleTranslationItem> translations = new HashMap<>();

    /**
     * Made by the screen that owns the list; the screen is only kept weakly.
     */
    ArticleFragmentHost(Context context, MootArticleFragmentView view, boolean articleMode) {
        this.context = context;
        this.viewRef = new WeakReference<>(view);
        this.articleMode = articleMode;
    }

    /**
     * One row: its view type and what it shows (a write model of a post block, a comment, or
     * nothing).
     */
    public static class ArticleItem {
        /**
         * Fixed for the row's life; only data can change, as updateComment swaps in the edited
         * comment.
         */
        final int type;
        Object data;

        ArticleItem(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    /** Whether a comment is shown translated, and its translation once it was fetched. */
    public static class ArticleTranslationItem {
        /**
         * When true the row shows translatedText; translatedText stays null until the first fetch
         * answers, which is how toggleCommentTranslation tells whether to fetch.
         */
        public boolean translated;
        public String translatedText;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's data, not the row; for the comments header row this is null.
        return items.get(position).data;
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so a row's id changes when rows are inserted above it, as with
        // an older comment page.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must be above every VIEW_TYPE_* value, which run 0 to 13.
        return 14;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // May be null once the screen is gone; each branch passes it on or checks it before use.
        final MootArticleFragmentView fragmentView = viewRef.get();
        switch (getItemViewType(position)) {
            case VIEW_TYPE_HEADER:
                // A null convertView means there is nothing to recycle: the layout is inflated
                // once and its holder kept in the tag, so later binds skip the lookups.
                if (convertView == null) {
                    convertView = inflate(R.layout.item_moot_article_header, parent);
                    convertView.setTag(new ArticleActionsHolder(convertView));
                }
                ((ArticleActionsHolder) convertView.getTag()).bind(fragmentView, model);
                break;
            case VIEW_TYPE_TEXT:
                if (convertView == null) {
                    convertView = inflate(R.layout.item_moot_article_text, parent);
                }
                ((TextView) convertView.findViewById(R.id.text)).setText(((MootText) getItem(position)).getText());
                break;
            case VIEW_TYPE_PHOTO:
                if (convertView == null) {
                    convertView = inflate(R.layout.item_moot_article_photo, parent);
                    convertView.setTag(new ArticlePhotoHolder(convertView));
                }
                // Giphy and meme blocks are photos too; only a meme gets the meme badge.
                MootPhoto photo = (MootPhoto) getItem(position);
                ((ArticlePhotoHolder) convertView.getTag()).bind(fragmentView, photo.getPhoto(), model,
                    photo instanceof MootMeme);
                break;
            case VIEW_TYPE_VIDEO:
                if (convertView == null) {
                    convertView = inflate(R.layout.item_moot_article_video, parent);
                }
                MootVideo video = (MootVideo) getItem(position);
                // The video row shows only a thumbnail, its URL passed through ImageUrlBuilder
                // with the article content media type.
                ImageLoader.loadImage((ImageView) convertView.findViewById(R.id.video_thumbnail),
                    ImageUrlBuilder.withMediaType(video.getThumbnailUri().toString(), MootAccount.ARTICLE_CONTENT));
                break;
            // The footer gets the adapter's own like state rather than the model's, so setLiked
            // shows at once without reloading the post.
            case VIEW_TYPE_FOOTER:
                if (convertView == null) {
                    convertView = inflate(R.layout.item_moot_article_footer, parent);
                    convertView.setTag(new ArticleHeaderHolder(convertView));
                }
                ((ArticleHeaderHolder) convertView.getTag()).bind(fragmentView, model, liked, likeCount, null);
                break;
            case VIEW_TYPE_COMMENTS_HEADER:
                if (convertView == null) {
                    convertView = inflate(R.layout.item_moot_comments_header, parent);
                }
                ((TextView) convertView.findViewById(R.id.comments_text))
                    .setText(AppSdk.getString(R.string.moot_comments_count, commentTotal));
                // The listener is set again on every bind because it captures this pass's
                // fragmentView, which can be null or differ from the one a recycled view was first
                // bound with.
                View more = convertView.findViewById(R.id.comments_more);
                // Shown only while hasOlderComments, which addComments takes from the last page's
                // paging.
                more.setVisibility(hasOlderComments ? View.VISIBLE : View.GONE);
                more.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        if (fragmentView != null) {
                            fragmentView.loadOlderComments();
                        }
                    }
                });
                break;
            case VIEW_TYPE_COMMENT:
                if (convertView == null) {
                    convertView = inflate(R.layout.item_moot_comment, parent);
                    convertView.setTag(new CommentHolder(convertView));
                }
                // Translation state comes from the per-comment map rather than the view, so a row
                // scrolled off and back keeps showing its translated text.
                Comment comment = (Comment) getItem(position);
                ((CommentHolder) convertView.getTag()).bind(fragmentView, comment, hideDividers(position), articleMode,
                    getTranslation(comment));
                break;
            case VIEW_TYPE_DELETED_COMMENT:
                if (convertView == null) {
                    convertView = inflate(R.layout.item_moot_deleted_comment, parent);
                    convertView.setTag(new DeletedCommentHolder(convertView));
                }
                ((DeletedCommentHolder) convertView.getTag()).bind(fragmentView, (Comment) getItem(position),
                    hideDividers(position));
                break;
            case VIEW_TYPE_POLL:
                if (convertView == null) {
                    convertView = inflate(R.layout.item_moot_article_poll, parent);
                }
                MootPoll poll = (MootPoll) getItem(position);
                PollItemView pollItemView = (PollItemView) convertView.findViewById(R.id.poll_item);
                PollResultItemView pollResultView = (PollResultItemView) convertView.findViewById(R.id.poll_result);
                // Choices to pick until the member voted, the result after that.
                boolean voted = poll.getPoll().isVoted();
                pollItemView.setVisibility(voted ? View.GONE : View.VISIBLE);
                pollResultView.setVisibility(voted ? View.VISIBLE : View.GONE);
                if (voted) {
                    pollResultView.bind(poll);
                } else if (fragmentView != null) {
                    // The screen serves both as the pick listener and as the vote listener.
                    pollItemView.bind(poll, getPollSelection(poll), fragmentView, fragmentView);
                }
                break;
            case VIEW_TYPE_SNIPPET:
                if (convertView == null) {
                    convertView = inflate(R.layout.item_moot_article_snippet, parent);
                }
                // Final so the click listener below can hold it.
                final Post.Content.Snippet snippet = ((MootSnippet) getItem(position)).getSnippet();
                TextView urlView = (TextView) convertView.findViewById(R.id.snippet_url);
                urlView.setText(snippet.getUrl());
                urlView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        if (fragmentView != null) {
                            fragmentView.openSnippetUrl(snippet);
                        }
                    }
                });
                break;
            case VIEW_TYPE_UNSUPPORTED:
                if (convertView == null) {
                    convertView = inflate(R.layout.item_moot_article_unsupported, parent);
                }
                break;
            default:
                // A type outside the constants means the rows were built wrong, so this fails at
                // once instead of returning a null view.
                throw new IllegalStateException("지원하지 않는 view type 입니다.");
        }
        return convertView;
    }

    private View inflate(int layoutRes, ViewGroup parent) {
        // Inflating against parent without attaching keeps the row's layout params; the ListView
        // adds the row itself.
        return LayoutInflater.from(context).inflate(layoutRes, parent, false);
    }

    /**
     * No divider above the first comment, nor, in article mode, above a reply, which stays with
     * the comment it answers.
     */
    private boolean hideDividers(int position) {
        // Example: rows comments header, comment A, reply B. A follows the header, so it gets no
        // divider; B follows A, so it gets none in article mode as a reply, but gets one in
        // replies mode.
        if (position == 0 || !isComment(items.get(position - 1))) {
            return true;
        }
        return articleMode && ((Comment) getItem(position)).isReply();
    }

    private static boolean isComment(ArticleItem item) {
        return item.type == VIEW_TYPE_COMMENT || item.type == VIEW_TYPE_DELETED_COMMENT;
    }

    /**
     * Linear search over the rows; a null commentNo matches nothing and gives -1.
     */
    private int indexOfComment(Long commentNo) {
        for (int i = 0; i < items.size(); i++) {
            ArticleItem item = items.get(i);
            if (isComment(item) && commentNo != null && commentNo.equals(((Comment) item.data).getCommentNo())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first row of that type, or -1 when there is none.
     */
    private int indexOfViewType(int type) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == type) {
                return i;
            }
        }
        return -1;
    }

    private PollSelection getPollSelection(MootPoll poll) {
        // Made from the server's picks the first time a poll is drawn and kept until setPost
        // clears the map, so picks survive recycling and rebinding.
        PollSelection selection = pollSelections.get(poll.getPollNo());
        if (selection == null) {
            selection = new PollSelection(poll.getPoll());
            pollSelections.put(poll.getPollNo(), selection);
        }
        return selection;
    }

    private ArticleTranslationItem getTranslation(Comment comment) {
        // The same lazy pattern keyed by comment number; the entry lives until setPost, or
        // updateComment for that comment, drops it.
        ArticleTranslationItem item = translations.get(comment.getCommentNo());
        if (item == null) {
            item = new ArticleTranslationItem();
            translations.put(comment.getCommentNo(), item);
        }
        return item;
    }

    //======================================================================================
    // The post
    //======================================================================================

    /**
     * Shows the post (its comments come after with addComments); picks, translations and the like
     * state start again from what the server gave.
     */
    void setPost(MootResponses.MootBoardPostResponse response) {
        // The model builds the post rows afresh; comment rows from before go with the old list, so
        // comments must be added again afterwards.
        model = new ArticleModel(response);
        items = model.buildItemList();
        liked = response.data.isLiked();
        likeCount = response.data.getLikeCount();
        // Poll picks and translations belong to the old post's rows, so they are dropped.
        pollSelections.clear();
        translations.clear();
        notifyDataSetChanged();
    }

    ArticleModel getModel() {
        return model;
    }

    /** True when the member likes the post. */
    boolean isLiked() {
        return liked;
    }

    /** The like was taken by the server: the footer shows it and the count follows. */
    void setLiked(boolean liked) {
        // Only a real change moves the count: for example, with 5 likes and not liked,
        // setLiked(true) gives 6, and a second setLiked(true) leaves 6.
        if (this.liked != liked) {
            likeCount += liked ? 1 : -1;
        }
        this.liked = liked;
        notifyDataSetChanged();
    }

    /** A pick on a poll was taken by the server. */
    void applyPollVote(PollSelection selection, boolean deselect, long pollNo, Post.Content.Poll poll,
                       Post.Content.Poll.Subject subject) {
        // Only the local selection changes; the poll row reads it again on the next getView.
        selection.setSelected(subject, !deselect);
        notifyDataSetChanged();
    }

    /**
     * Shows the post translated, or the original again. The translation is fetched the first time
     * only.
     */
    void togglePostTranslation(int articleId) {
        if (model == null) {
            return;
        }
        // Once fetched, toggling needs no request: the model switches its rows between the two
        // texts.
        if (model.hasTranslation()) {
            model.applyTranslation(items, !model.isTranslated());
            notifyDataSetChanged();
        } else {
            // First time: the server is asked, and the rows stay untranslated until the answer is
            // applied through onResponseTranslatePost.
            MootRequests.translatePost(AppSdk.getChannelConfig().getLoungeNo(), model.getBoardNo(), model.getPostNo(),
                TranslatePostListener.create(this), TextErrorListener.create(this));
        }
    }

    void onResponseTranslatePost(MootResponses.MootTranslatePost response) {
        // Stores the fetched translation in the model, then switches the rows to it, so the first
        // tap ends with the post translated.
        model.applyTranslatePost(response);
        model.applyTranslation(items, true);
        notifyDataSetChanged();
    }

    void onErrorResponseTranslatePost(PlugError error) {
        // A failed translation only shows the server's message; the post stays as it was.
        Toast.makeText(context, error.errorMessage, Toast.LENGTH_LONG).show();
    }

    //======================================================================================
    // Comments
    //======================================================================================

    /**
     * Adds a page of comments. In article mode an older page goes above the pages already shown,
     * right under the comments header.
     */
    void addComments(MootResponses.MootBoardPostCommentsResponse response, int total) {
        // The total comes from the caller, not from the size of this page.
        commentTotal = total;
        // No paging block means no older page and a hidden "more" link.
        hasOlderComments = response.paging != null && response.paging.hasPreviousPage();

        List<ArticleItem> page = new ArrayList<>();
        for (Comment comment : response.data) {
            // Deleted comments keep their place but get their own row type.
            page.add(new ArticleItem(comment.isDeleted() ? VIEW_TYPE_DELETED_COMMENT : VIEW_TYPE_COMMENT, comment));
        }
        if (articleMode) {
            int headerIndex = indexOfViewType(VIEW_TYPE_COMMENTS_HEADER);
            // First page: the header is appended after the post rows, then the page after it.
            if (headerIndex == -1) {
                items.add(new ArticleItem(VIEW_TYPE_COMMENTS_HEADER, null));
                items.addAll(page);
            } else {
                // Later pages go right under the header, above what is shown. Example: header at 7
                // with 20 comments at 8 to 27; an older page of 10 takes 8 to 17, and the shown
                // comments move to 18 to 37.
                items.addAll(headerIndex + 1, page);
            }
        } else {
            // Replies mode has no comments header; pages are appended in arrival order.
            items.addAll(page);
        }
        notifyDataSetChanged();
    }

    /** Drops the comments and the comments header; the post stays. */
    void clear() {
        // Walks backwards so that a removal never shifts a row not yet checked.
        for (int i = items.size() - 1; i >= 0; i--) {
            ArticleItem item = items.get(i);
            if (isComment(item) || item.type == VIEW_TYPE_COMMENTS_HEADER) {
                items.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    void removeComment(Comment comment) {
        // A comment that is not shown, or has no number, is ignored without a redraw.
        int index = indexOfComment(comment.getCommentNo());
        if (index != -1) {
            items.remove(index);
            notifyDataSetChanged();
        }
    }

    /** The comment was edited: its row shows the new text, untranslated. */
    void updateComment(Comment comment) {
        int index = indexOfComment(comment.getCommentNo());
        if (index != -1) {
            // The row keeps its type; only its comment is replaced.
            items.get(index).data = comment;
            // The old translation belonged to the old text, so it is dropped and the next toggle
            // fetches again.
            translations.remove(comment.getCommentNo());
            notifyDataSetChanged();
        }
    }

    /**
     * Shows the comment translated, or the original again. The translation is fetched the first
     * time only.
     */
    void toggleCommentTranslation(Comment comment) {
        ArticleTranslationItem item = getTranslation(comment);
        // A null translatedText means never fetched; the row changes only once the answer is
        // applied.
        if (item.translatedText == null) {
            MootRequests.translateText(AppSdk.getChannelConfig().getLoungeNo(), comment.getText(),
                TranslateTextListener.create(this, item), TranslateErrorListener.create(this));
        } else {
            // Already fetched: just flip between the original and the stored translation.
            item.translated = !item.translated;
            notifyDataSetChanged();
        }
    }

    void onResponseTranslateText(ArticleTranslationItem item, MootResponses.MootTranslateText response) {
        // Stores the text and shows it at once, in the same entry getView reads for that comment's
        // row.
        item.translatedText = response.data.translatedText;
        item.translated = true;
        notifyDataSetChanged();
    }

    void onErrorResponseTranslateText(PlugError error) {
        // The comment keeps its current text; only the server's message is shown.
        Toast.makeText(context, error.errorMessage, Toast.LENGTH_LONG).show();
    }

    //======================================================================================
    // Redrawing
    //======================================================================================

    void refresh() {
        // Rebinds every row from the current state without changing the rows.
        notifyDataSetChanged();
    }

    /** Binds the rows from first to last again in the list's views that show them. */
    void updateVisibleRange(ListView listView, int first, int last) {
        // Rebinds in place without notifyDataSetChanged; the child index is position minus first.
        // Example: first 3 and last 6 bind rows 3 to 6 into children 0 to 3. The loop stops at the
        // end of the rows or at the first missing child.
        for (int position = first; position <= last && position < getCount(); position++) {
            View child = listView.getChildAt(position - first);
            if (child == null) {
                break;
            }
            // Passing the existing child as convertView makes getView rebind into it; the return
            // value is that same view, so it is not needed.
            getView(position, child, listView);
        }
    }
}
