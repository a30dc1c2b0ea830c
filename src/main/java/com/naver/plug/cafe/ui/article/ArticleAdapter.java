/*
 * Backs the article screen's list with one row list: article body rows (header, text, images,
 * videos, footer), then a comments header and comment or reply rows, plus one virtual trailing row
 * added by getCount. In flat mode replies sit under each parent and more comments load forward. In
 * threaded mode one parent and its replies are shown, and earlier pages load backward.
 * setArticleData builds the rows. Comment pages, events and updates then insert, replace or remove
 * rows and call notifyDataSetChanged. Each comment row carries a CommentTextState that is kept
 * across replacements while its text is unchanged.
 */
package com.naver.plug.cafe.ui.article;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.ArticleApi.ArticleDetail;
import com.naver.plug.cafe.api.ArticleApi.ArticleTranslation;
import com.naver.plug.cafe.api.Responses.CommentWriteResponse;
import com.naver.plug.cafe.api.Responses.LiveStatusResponse;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentEvent;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentModels.ListedComment;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentModels.CommentCount;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentModels.CommentPage;
import com.naver.plug.cafe.api.requests.like.ReactionResponse;
import com.naver.plug.cafe.api.requests.RequestFactory;
import com.naver.plug.cafe.ui.article.ArticleFragmentView.ArticleUpdate;
import com.naver.plug.cafe.ui.article.views.ArticleHeaderViewHolder;
import com.naver.plug.cafe.ui.article.views.ArticleImageViewHolder;
import com.naver.plug.cafe.ui.article.views.ArticleMenuViewHolder;
import com.naver.plug.cafe.ui.article.views.ArticleVideoViewHolder;
import com.naver.plug.cafe.ui.article.views.CommentViewHolder;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.Text;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends BaseAdapter {
    static final int VIEW_TYPE_HEADER = 0;
    static final int VIEW_TYPE_TEXT = 1;
    static final int VIEW_TYPE_IMAGE = 2;
    /**
     * Shares the value 3 with VIEW_TYPE_VIDEO, so both names select the same video row type.
     */
    public static final int VIEW_TYPE_VIDEO_COMPAT = 3;
    static final int VIEW_TYPE_VIDEO = 3;
    static final int VIEW_TYPE_FOOTER = 4;
    private static final int VIEW_TYPE_COMMENTS_HEADER = 5;
    private static final int VIEW_TYPE_COMMENT = 6;
    private static final int VIEW_TYPE_REPLY = 7;
    private static final int VIEW_TYPE_EMPTY_COMMENTS = 8;
    private static final int VIEW_TYPE_EMPTY_SPACE = 9;

    private final Context context;
    /**
     * Held weakly so the adapter does not keep the fragment alive; getArticleFragment therefore
     * returns null once the fragment is collected.
     */
    private final WeakReference<ArticleFragmentView> viewRef;
    /**
     * threaded is always the inverse of flat, and both are fixed at construction.
     */
    private final boolean flat;
    private final boolean threaded;

    /**
     * Null until setArticleData or appendComment creates it; getCount reports 0 while it is null.
     */
    private List<ListItem> items;
    /**
     * Set to null by setArticleData and appendComment. In threaded mode, appendCommentPage treats
     * null as the signal to rebuild the rows from the page's parent comment.
     */
    private CommentCount commentCount;
    private CommentPage commentPage;
    /**
     * Running total of comments received through appendCommentPage since the last reset. Flat mode
     * subtracts it from the exposed count to size the next batch.
     */
    private int loadedCount;
    private ArticleData articleData;
    /**
     * Non-null while a translation request is in flight; toggleTranslation ignores calls until
     * onFinally clears it.
     */
    private Request<ArticleTranslation> pendingRequest;

    private boolean reacted;
    /**
     * Stays -1 until setReaction supplies a count, and reacted stays false until then.
     */
    private int reactionCount = -1;

    private String cafeType;

    ArticleAdapter(Context context, ArticleFragmentView view, boolean flat) {
        this.context = context;
        this.viewRef = new WeakReference<>(view);
        this.flat = flat;
        this.threaded = !flat;
    }

    /**
     * One list row. type picks the layout and data is the bound model. extra is a CommentTextState
     * for comment and reply rows and null for every other row.
     */
    static class ListItem {
        final int type;
        final Object data;
        final Object extra;

        ListItem(int type, Object data) {
            this.type = type;
            this.data = data;
            extra = null;
        }

        ListItem(ListedComment data) {
            // Replies get the reply row type, so they are inflated and styled separately from
            // top-level comments.
            this.type = data.isReply() ? VIEW_TYPE_REPLY : VIEW_TYPE_COMMENT;
            this.data = data;
            extra = new CommentTextState();
        }

        ListItem(ListedComment data, CommentTextState state) {
            this.type = data.isReply() ? VIEW_TYPE_REPLY : VIEW_TYPE_COMMENT;
            this.data = data;
            // A null state, which findCommentState returns when no matching row exists, is
            // replaced by a fresh collapsed state.
            this.extra = (state == null) ? new CommentTextState() : state;
        }
    }

    /**
     * Per-row display state: whether the comment is expanded and the full text fetched for it. It
     * lives on the row, so it survives rebinding and view recycling.
     */
    public static class CommentTextState {
        public boolean expanded;
        public String text;
    }

    private Object getItemExtra(int position) {
        return getListItem(position).extra;
    }

    @Override
    public int getCount() {
        // The one position past the stored rows is the virtual trailing row built in getListItem;
        // for example, 5 stored rows give a count of 6.
        return this.items == null ? 0 : this.items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getListItem(position).data;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Every type value from 0 through 9 needs a recycling bucket, so a new type above 9 would
        // require raising this count.
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        return getListItem(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                // Each case inflates its layout only when no recycled view is passed in, then
                // reuses the holder stored in the view's tag or creates and stores one.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.item_article_header, parent, false);
                }
                ArticleMenuViewHolder holder = (ArticleMenuViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new ArticleMenuViewHolder(convertView);
                    convertView.setTag(holder);
                }
                holder.bind(getArticleFragment(), articleData);
                break;
            case VIEW_TYPE_TEXT:
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.context)
                            .inflate(R.layout.item_article_text, parent, false);
                }
                Text text = (Text) getItem(position);
                TextView textView = (TextView) convertView.findViewById(R.id.text);
                textView.setText(text.getText());
                break;
            case VIEW_TYPE_IMAGE:
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.context)
                            .inflate(R.layout.item_article_image, parent, false);
                }
                ArticleImageViewHolder imageHolder =
                        (ArticleImageViewHolder) convertView.getTag();
                if (imageHolder == null) {
                    imageHolder = new ArticleImageViewHolder(convertView);
                    convertView.setTag(imageHolder);
                }
                imageHolder.bind(getArticleFragment(), (ImageAttachment) getItem(position),
                        articleData);
                break;
            case VIEW_TYPE_VIDEO:
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.context).inflate(
                            R.layout.item_article_video, parent, false);
                }
                VideoAttachment videoAttachment = (VideoAttachment) getItem(position);
                ArticleVideoViewHolder videoHolder = (ArticleVideoViewHolder) convertView.getTag();
                if (videoHolder == null) {
                    videoHolder = new ArticleVideoViewHolder(convertView);
                    convertView.setTag(videoHolder);
                }
                videoHolder.bind(getArticleFragment(), videoAttachment, articleData);
                break;
            case VIEW_TYPE_FOOTER:
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.context)
                            .inflate(R.layout.item_article_contents_footer, parent, false);
                }
                ArticleHeaderViewHolder headerHolder =
                        (ArticleHeaderViewHolder) convertView.getTag();
                if (headerHolder == null) {
                    headerHolder = new ArticleHeaderViewHolder(convertView);
                    convertView.setTag(headerHolder);
                }
                // The footer binds the comment count, the reaction state (reactionCount is -1
                // before setReaction) and the cafe type.
                headerHolder.bind(getArticleFragment(), articleData, commentCount, reacted,
                        reactionCount, cafeType);
                break;
            case VIEW_TYPE_COMMENTS_HEADER:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.item_article_comments_header, parent, false);
                }
                // The comments title is shown only in flat mode.
                convertView.findViewById(R.id.comments_text).setVisibility(flat ? View.VISIBLE
                        : View.GONE);
                TextView more = (TextView) convertView.findViewById(R.id.comments_more);
                // The link is hidden once isAllCommentsLoaded is true. Its label shows
                // remainingCommentCount, which is always 20 in threaded mode.
                more.setVisibility(isAllCommentsLoaded() ? View.GONE : View.VISIBLE);
                more.setText(AppSdk.getString(R.string.comments_more_view,
                        new Object[]{remainingCommentCount()}));
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fragment may already be gone, because the adapter holds it only
                        // through a weak reference.
                        if (getArticleFragment() == null) {
                            return;
                        }
                        // Flat mode requests the next page forward. Threaded mode requests the
                        // previous page, with -1 passed in the other argument.
                        if (flat) {
                            getArticleFragment().loadPageRange(commentPage.getNextPage(), -1);
                        } else {
                            getArticleFragment().loadPageRange(
                                    -1,
                                    commentPage.pageModel.prevPage);
                        }
                    }
                });
                // The divider appears only in flat mode once every comment is loaded, which is
                // when the more link is hidden.
                convertView.findViewById(R.id.comments_header_divider).setVisibility(
                        flat && isAllCommentsLoaded() ?
                                View.VISIBLE : View.GONE);
                break;
            case VIEW_TYPE_COMMENT:
            case VIEW_TYPE_REPLY:
                // Row styling is applied only at inflation. Comments and replies are separate view
                // types, so a recycled view always comes from a row of the same type and keeps the
                // matching styling.
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.context).inflate(
                            R.layout.item_article_comment, parent, false);
                    convertView.findViewById(R.id.etc_items).setVisibility(View.VISIBLE);
                    // Threaded top-level comments get white1; replies and all flat-mode comments
                    // get white2.
                    convertView.setBackgroundColor(
                            ContextCompat.getColor(context,
                                    (threaded && viewType == VIEW_TYPE_COMMENT)
                                            ? R.color.white1 : R.color.white2));
                    if (viewType == VIEW_TYPE_REPLY) {
                        View profileImage = convertView.findViewById(R.id.writer_profile_image);
                        // Replies shrink the profile image and its stroke to 30dp squares.
                        DisplayUtils.setSize(profileImage, DisplayUtils.dpToPx(30.0F),
                                DisplayUtils.dpToPx(30.0F));
                        View profileStroke = convertView.findViewById(
                                R.id.writer_profile_image_stroke);
                        DisplayUtils.setSize(profileStroke, DisplayUtils.dpToPx(30.0F),
                                DisplayUtils.dpToPx(30.0F));
                        // In threaded mode the reply divider is indented 48dp from the left, with
                        // a 12dp top margin.
                        if (threaded) {
                            View divider = convertView.findViewById(R.id.comment_divider);
                            int leftMargin = DisplayUtils.dpToPx(48.0F);
                            int topMargin = DisplayUtils.dpToPx(12.0F);
                            DisplayUtils.setMargins(divider, leftMargin, topMargin, -1, -1);
                        }
                    }
                }
                CommentViewHolder commentHolder = (CommentViewHolder) convertView.getTag();
                if (commentHolder == null) {
                    commentHolder = new CommentViewHolder(convertView);
                    convertView.setTag(commentHolder);
                }
                ListedComment comment = (ListedComment) getItem(position);
                // The row immediately after the comment when that row is a comment or reply,
                // otherwise null.
                ListedComment nextComment = findNextComment(comment.commentNo);
                // Reuses the row's own text state when the stored comment with this number has the
                // same content.
                CommentTextState state = findCommentState(comment);
                commentHolder.bind(getArticleFragment(), comment, nextComment, flat, state);
                break;
            // The empty-comments row and the empty-space row have no data to bind; they only need
            // inflating.
            case VIEW_TYPE_EMPTY_COMMENTS:
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.context).inflate(
                            R.layout.item_article_empty_comments, parent, false);
                }
                break;
            case VIEW_TYPE_EMPTY_SPACE:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_empty_space,
                            parent, false);
                }
                break;
            default:
                throw new IllegalStateException("지원하지 않는 view type 입니다.");
        }
        return convertView;
    }

    /**
     * Builds the comment rows for one page. Flat mode takes the parent comments and puts each
     * one's replies right after it: parents A (replies a1, a2) and B give A, a1, a2, B. Threaded
     * mode adds the page's comment list in its own order.
     */
    private List<ListItem> buildItems(CommentPage page) {
        List<ListedComment> comments = flat ? page.getParentComments() : page.commentList;
        List<ListItem> items = new ArrayList<>();
        for (ListedComment c : comments) {
            items.add(new ListItem(c));
            if (flat) {
                for (ListedComment reply : c.getReplies()) {
                    items.add(new ListItem(reply));
                }
            }
        }
        return items;
    }

    private ListedComment findNextComment(int commentNo) {
        int idx = indexOfComment(commentNo);
        // There is no following row when the comment is absent or is the last stored row, so the
        // virtual trailing row is never returned.
        if (idx == -1 || idx >= this.items.size() - 1) {
            return null;
        }
        ListItem replyItem = items.get(idx + 1);
        if (replyItem.type != ArticleAdapter.VIEW_TYPE_COMMENT
                && replyItem.type != ArticleAdapter.VIEW_TYPE_REPLY) {
            return null;
        }
        return (ListedComment) replyItem.data;
    }

    /**
     * Scans comment and reply rows in order and returns the first whose comment number matches, or
     * -1; body rows are skipped.
     */
    private int indexOfComment(int commentNo) {
        for (int i = 0; i < this.items.size(); ++i) {
            ListItem item = this.items.get(i);
            if ((item.type == ArticleAdapter.VIEW_TYPE_COMMENT
                    || item.type == ArticleAdapter.VIEW_TYPE_REPLY)
                    && commentNo == ((ListedComment) item.data).commentNo) {
                return i;
            }
        }
        return -1;
    }

    private boolean isCommentsEmpty() {
        // Returns false while no count is known, so a count that has not loaded yet is not treated
        // as empty.
        return this.commentCount != null && this.commentCount.exposeCount == 0;
    }

    private ListItem getListItem(int position) {
        // The position one past the stored rows gets the virtual trailing row, built fresh on each
        // call. It is the empty-comments notice when flat mode knows there are zero exposed
        // comments, and blank space otherwise.
        if (this.items.size() == position) {
            int viewType = (isCommentsEmpty() && flat)
                    ? VIEW_TYPE_EMPTY_COMMENTS : VIEW_TYPE_EMPTY_SPACE;
            return new ListItem(viewType, null);
        }
        return this.items.get(position);
    }

    /**
     * Rebuilds every row from the article, which discards any comment rows. It also resets the
     * count state so the next comment page starts from zero. liveStatus is dereferenced, so it
     * must be non-null.
     */
    void setArticleData(ArticleDetail article, LiveStatusResponse liveStatus) {
        articleData = new ArticleData(article);
        this.items = articleData.getItems();
        commentCount = null;
        loadedCount = 0;
        notifyDataSetChanged();
        this.cafeType = liveStatus.cafeType;
    }

    /**
     * Flat mode caps the remainder at 20: 57 exposed with 20 loaded gives 20, and with 50 loaded
     * gives 7. A negative difference is returned unchanged. Flat mode reads commentPage, so a page
     * must have been appended first.
     */
    private int remainingCommentCount() {
        if (flat == false) {
            return 20;
        }
        int count = this.commentPage.count.exposeCount - this.loadedCount;
        if (count > 20) {
            count = 20;
        }
        return count;
    }

    /**
     * Returns the text state of the stored row with this comment number only when its content
     * equals the given comment's (TextUtils.equals also matches two nulls). Otherwise it returns
     * null, so changed text starts with a fresh state.
     */
    private CommentTextState findCommentState(ListedComment comment) {
        ListedComment c = findComment(comment.commentNo);
        if (c == null) {
            return null;
        }
        if (!TextUtils.equals(comment.getContent(), c.getContent())) {
            return null;
        }
        int idx = indexOfComment(comment.commentNo);
        return (CommentTextState) getItemExtra(idx);
    }

    /**
     * Switches the article body between the original and the translated rows. A cached translation
     * is toggled locally; otherwise the translation is fetched and shown on success.
     */
    void toggleTranslation(Context context, int articleNo) {
        // Only one translation request runs at a time; calls made while one is pending are
        // dropped.
        if (pendingRequest != null) {
            return;
        }
        if (articleData.hasRemoteArticle()) {
            // Rows are swapped in place in the shared list, flipping whichever version is
            // currently shown.
            articleData.switchItems(this.items, !articleData.isShowingRemote());
            notifyDataSetChanged();
        } else {
            pendingRequest = RequestFactory.requestArticleTranslation(articleNo);
            pendingRequest.execute(context, new RequestListener() {
                // Caches the translation on articleData so later toggles skip the request, then
                // switches to it.
                public void onArticleLoaded(ArticleTranslation article) {
                    articleData.setRemoteArticle(article);
                    articleData.switchItems(items, true);
                    notifyDataSetChanged();
                }

                @Override
                public void onFinally(Response response, PlugError error) {
                    onArticleLoadFinished((ArticleTranslation) response, error);
                }

                @Override
                public void onSuccess(Response response) {
                    onArticleLoaded((ArticleTranslation) response);
                }

                public void onArticleLoadFinished(ArticleTranslation article, PlugError error) {
                    pendingRequest = null;
                }
            });
        }
    }

    /**
     * With no page appended, comments never count as loaded. Flat mode is done when no comments
     * remain to fetch. Threaded mode is done when the page has no page model or its previous page
     * is 0.
     */
    private boolean isAllCommentsLoaded() {
        if (this.commentPage == null) {
            return false;
        }
        if (flat) {
            return remainingCommentCount() <= 0;
        } else {
            return commentPage.pageModel == null || commentPage.pageModel.prevPage == 0;
        }
    }

    /**
     * Applies an edit or deletion event by updating the count and removing the comment's row. A
     * fresh row with a new text state goes back in the same place only when the comment is deleted
     * and either has replies in flat mode or the view is threaded; otherwise the row stays
     * removed. An unknown comment changes only the count and triggers no refresh.
     */
    void onCommentChanged(CommentEvent event) {
        this.commentCount = event.result.count;
        ListedComment comment = event.result.comment;
        int idx = indexOfComment(comment.commentNo);
        if (idx != -1) {
            this.items.remove(idx);
            if (comment.isDeleted() && ((flat && comment.replyCount > 0) || threaded)) {
                this.items.add(idx, new ListItem(comment));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Expands or collapses a comment. If the comment has a full-text key and no fetched text yet,
     * the full text is loaded first; otherwise expanded is simply flipped.
     */
    void toggleCommentTranslation(Context context, final ListedComment comment) {
        int idx = indexOfComment(comment.commentNo);
        if (idx == -1) {
            return;
        }
        // The state object is shared with the row, so writes made in the callback show on the next
        // bind.
        final CommentTextState state = (CommentTextState) getItemExtra(idx);
        if (TextUtils.isEmpty(state.text) && !TextUtils.isEmpty(comment.getFullTextKey())) {
            Request<CommentWriteResponse> req =
                    RequestFactory.requestFullText(comment.getFullTextKey());
            req.execute(context, new RequestListener() {
                public void onCommentWritten(CommentWriteResponse response) {
                    state.expanded = true;
                    List<String> openTagList = comment.getOpenTags();
                    String text = response.result;
                    if (text == null) {
                        text = "";
                    }
                    // When the comment has open tags, only the first one is prepended to the
                    // fetched text, and a null result is treated as empty text.
                    if (!openTagList.isEmpty()) {
                        text = openTagList.get(0) + text;
                    }
                    state.text = text;
                    notifyDataSetChanged();
                }

                @Override
                public void onSuccess(Response response) {
                    onCommentWritten((CommentWriteResponse) response);
                }
            });
        } else {
            state.expanded = !state.expanded;
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the row with one built from the given comment object, keeping the old text state
     * when the content is unchanged.
     */
    void onCommentRemoved(ListedComment comment) {
        int idx = indexOfComment(comment.commentNo);
        if (idx != -1) {
            // The state must be read before the remove, because findCommentState locates the row
            // by its index.
            CommentTextState state = findCommentState(comment);
            this.items.remove(idx);
            this.items.add(idx, new ListItem(comment, state));
            notifyDataSetChanged();
        }
    }

    private ArticleFragmentView getArticleFragment() {
        return this.viewRef.get();
    }

    /**
     * Returns the index of the first row of the given type, or -1.
     */
    private int indexOfViewType(int type) {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).type == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Clears the count state. The row list is created only if it does not exist yet, holding the
     * comment when it is non-null; an existing list is left unchanged.
     */
    void appendComment(ListedComment comment) {
        commentCount = null;
        loadedCount = 0;
        if (items == null) {
            items = new ArrayList<>();
            if (comment != null) {
                this.items.add(new ListItem(comment));
            }
        }
    }

    /**
     * Stores the reaction count and state that the footer row shows, then refreshes.
     */
    void setReaction(ReactionResponse reaction) {
        reactionCount = reaction.count;
        reacted = reaction.isReacted;
        notifyDataSetChanged();
    }

    /**
     * Adds one page of comments. In threaded mode with no known count, as after setArticleData or
     * appendComment, the rows are first replaced by just the page's parent comment, which drops
     * every earlier row.
     */
    void appendCommentPage(CommentPage commentPage) {
        if (commentPage == null) {
            return;
        }
        this.commentPage = commentPage;
        if (threaded && commentCount == null) {
            items = new ArrayList<>();
            if (commentPage.parent != null) {
                items.add(new ListItem(commentPage.parent));
            }
        }
        this.commentCount = commentPage.count;
        loadedCount += commentPage.commentList.size();
        // New comments go directly after the comments header, ahead of rows already loaded, so
        // each page fetched through the header's link lands above the earlier ones. Without a
        // header, one is appended first and the page follows it.
        int idx = indexOfViewType(VIEW_TYPE_COMMENTS_HEADER);
        if (idx == -1) {
            this.items.add(new ListItem(VIEW_TYPE_COMMENTS_HEADER, null));
            this.items.addAll(buildItems(commentPage));
        } else {
            this.items.addAll(idx + 1, buildItems(commentPage));
        }
        // Threaded mode drops the comments header once no earlier page remains, which also removes
        // the more link.
        if (threaded && isAllCommentsLoaded()) {
            idx = indexOfViewType(VIEW_TYPE_COMMENTS_HEADER);
            if (idx != -1) {
                items.remove(idx);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The new comment is appended after every stored row, and the virtual trailing row still
     * follows it.
     */
    void onCommentAdded(CommentEvent event) {
        commentCount = event.result.count;
        this.items.add(new ListItem(event.result.comment));
        notifyDataSetChanged();
    }

    /**
     * Replaces a comment and the reply rows that follow it with the updated comment and comment
     * list, keeping text states whose content is unchanged. A null comment list instead replaces
     * just that one row through onCommentRemoved.
     */
    void applyArticleUpdate(ArticleUpdate update) {
        commentCount = update.result;
        if (update.comments == null) {
            onCommentRemoved(update.comment);
        } else {
            List<ListItem> newItems = new ArrayList<ListItem>();
            // A deleted comment with no remaining comments produces no new rows, so its whole
            // block is removed.
            if (!update.comment.deleted || !update.comments.isEmpty()) {
                ListedComment targetComment = update.comment;
                // New rows are built before the old ones are removed, because findCommentState
                // looks up the current rows.
                newItems.add(new ListItem(targetComment, findCommentState(targetComment)));
                for (ListedComment c : update.comments) {
                    newItems.add(new ListItem(c, findCommentState(c)));
                }
            }
            int idx = indexOfComment(update.comment.commentNo);
            // An unknown comment leaves the rows unchanged and skips the refresh, although the
            // count has already been updated.
            if (idx == -1) {
                return;
            }
            // Extends the span over the reply rows directly after the target. For rows C1, R1, R2,
            // C2 with target C1, idx is 0 and i is 3, so C1, R1 and R2 are replaced.
            int i = idx + 1;
            while (i < items.size() && items.get(i).type == VIEW_TYPE_REPLY) {
                i++;
            }
            // The span is copied first so removeAll is not handed a live view of the list it is
            // changing. ListItem does not override equals, so rows are matched by identity.
            items.removeAll(new ArrayList<>(items.subList(idx, i)));
            items.addAll(idx, newItems);
        }
        notifyDataSetChanged();
    }

    ListedComment findComment(int commentNo) {
        int idx = indexOfComment(commentNo);
        return idx == -1 ? null : (ListedComment) items.get(idx).data;
    }

    /**
     * In threaded mode, once all comments are loaded, returns up to the first three reply rows in
     * list order; in every other case it returns null.
     */
    List<ListedComment> getPreviewComments() {
        if (threaded && isAllCommentsLoaded()) {
            List<ListedComment> comments = new ArrayList<>();
            for (ListItem item : items) {
                if (item.type == VIEW_TYPE_REPLY) {
                    comments.add((ListedComment) item.data);
                }
                if (comments.size() >= 3) {
                    break;
                }
            }
            return comments;
        }
        return null;
    }

    // 지정한 범위의 이미지 항목 뷰에서 이미지를 언로드한다.
    void unloadImages(ViewGroup container, int first, int last) {
        if (container == null) {
            return;
        }
        // Walks adapter positions first through last alongside container children from index 0, so
        // child 0 is taken to show position first. A missing child ends the walk, and only image
        // rows are unloaded.
        int position = 0;
        for (int i = first; i <= last; i++) {
            Object item = getItem(i);
            if (item instanceof ImageAttachment) {
                View convertView = container.getChildAt(position);
                if (convertView == null) {
                    break;
                }
                ArticleImageViewHolder holder = (ArticleImageViewHolder) convertView.getTag();
                if (holder != null) {
                    holder.unload();
                }
            }
            position++;
        }
    }
}
