/*
 * Displays either an article with its comments or one parent comment with its replies, in a list.
 * Reply mode is chosen when the arguments carry a parent comment. newInstance packs the arguments
 * into a Bundle and restoreState reads them back. onViewReady sets up the list, swipe refresh,
 * buttons and comment input, then calls refresh. refresh requests live status and goes through
 * applyArticleResponse, which loads the article detail and then its comments in article mode, or
 * the parent comment and its replies in reply mode. Bus events (@Subscribe) deliver comment
 * submissions, reactions, finished writes, SDK refreshes and ArticleUpdate events, which reply
 * views post to the article view with the same id. Actions that need a login show a prompt holding
 * a LoggedInListener, which reloads the view after login and then repeats the action.
 */
package com.naver.plug.cafe.ui.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.ArticleApi;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.api.requests.CommentRequests;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentModels;
import com.naver.plug.cafe.api.requests.RequestFactory;
import com.naver.plug.cafe.api.requests.like.ReactionRequest;
import com.naver.plug.cafe.api.requests.like.ReactionResponse;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.model.Comment;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.input.CommentInputPresenter;
import com.naver.plug.cafe.ui.input.TextInputFragmentView;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.ui.article.views.RecyclableHolder;
import com.naver.plug.cafe.ui.write.WriteFragmentView;
import com.naver.plug.cafe.util.PopupMenus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Shows the details or replies of an article.
 * <p/>
 * When {@link #parentComment} is null, shows article and its comments; otherwise shows the parent
 * comment with its replies.
 */
public class ArticleFragmentView extends PlugListFragmentView {
    /**
     * Argument keys written by newInstance and read by restoreState. The likeable, writable,
     * auth-text and member-level keys are set only when article detail is given, so without detail
     * restoreState falls back to false, false, "" and -1.
     */
    private static final String ARG_ARTICLE_ID = "com.naver.glink.ARG_ARTICLE_ID";
    private static final String ARG_IS_LIKEABLE = "com.naver.glink.ARG_IS_LIKEABLE";
    private static final String ARG_CAFE_MEMBER_LEVEL = "com.naver.glink.ARG_CAFE_MEMBER_LEVEL";
    private static final String ARG_IS_COMMENT_WRITABLE = "com.naver.glink.ARG_IS_COMMENT_WRITABLE";
    private static final String ARG_COMMENT_AUTH_DESC = "com.naver.glink.ARG_COMMENT_AUTH_DESC";
    private static final String ARG_PARENT_COMMENT_JSON = "com.naver.glink.ARG_PARENT_COMMENT_JSON";
    private static final String ARG_SHOW_COMMENT_EDIT = "com.naver.glink.ARG_SHOW_COMMENT_EDIT";

    /**
     * In reply mode, a page after the first that holds fewer items than this makes fetchComments
     * also load the previous page.
     */
    private static final int COMMENTS_PAGE_SIZE = 20;

    /**
     * When the user is not logged in, this shows the login prompt with a PROFILE listener and
     * stops. After a successful login, resumeAction calls this method again and the login check
     * then passes.
     */
    private void openProfileIfLoggedIn(String userId, boolean isMine) {
        if (!LoginHelper.getInstance().isLogin(getContext())) {
            LoginHelper.getInstance().builder(getContext(),
                    LoggedInListener.forProfile(this, userId, isMine))
                    .setMessage(getString(R.string.need_login), null)
                    .show();
            return;
        }
        TabsHelper.showProfile(userId, isMine);
    }

    /**
     * Event posted only by reply views in postCommentUpdate and applied by onArticleUpdate in an
     * article view with the same articleId. It carries the related top-level comment, the
     * adapter's preview replies and the new comment count.
     */
    static class ArticleUpdate {
        int articleId;
        CommentModels.ListedComment comment;
        List<CommentModels.ListedComment> comments;
        CommentModels.CommentCount result;
    }

    /**
     * Any badge type other than 99 or 999 sets the icon to GONE, so it takes no layout space.
     */
    public static void setStaffIconResource(ImageView iv, int badgeType) {
        switch (badgeType) {
            case 99: // Staff
                iv.setImageResource(R.drawable.pl_icon_pfstaff);
                iv.setVisibility(View.VISIBLE);
                break;
            case 999: // Cafe Manager
                iv.setImageResource(R.drawable.pl_icon_pfmaster);
                iv.setVisibility(View.VISIBLE);
                break;
            default:
                iv.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Article mode with no prefetched detail and the input closed. The arguments then hold only
     * the id, so the like and comment flags read false until the detail loads.
     */
    public static ArticleFragmentView newInstance(Context context, int articleId) {
        return newInstance(context, articleId, null, null, false);
    }

    /**
     * @param articleId    The article ID.
     * @param articleInfo  The ArticleDetail.
     * @param parentComment The parent comment. If non-null then creates view for replies.
     * @param showCommentEdit True if it opens the input box of parentComment immediately.
     */
    public static ArticleFragmentView newInstance(Context context, int articleId,
            ArticleApi.ArticleDetail articleInfo,
            CommentModels.ListedComment parentComment,
            boolean showCommentEdit) {
        ArticleFragmentView fragment = new ArticleFragmentView(context);
        Bundle args = new Bundle();
        args.putInt(ARG_ARTICLE_ID, articleId);
        if (articleInfo != null) {
            args.putBoolean(ARG_IS_LIKEABLE, articleInfo.isLikeable);
            args.putBoolean(ARG_IS_COMMENT_WRITABLE, articleInfo.isCommentWritable);
            args.putString(ARG_COMMENT_AUTH_DESC, articleInfo.commentAuthDesc);
            args.putInt(ARG_CAFE_MEMBER_LEVEL, articleInfo.cafeMemberLevel);
        }
        // The parent comment is stored as a JSON string and parsed back with Gson in restoreState.
        // The presence of this key alone switches the view to reply mode.
        if (parentComment != null) {
            args.putString(ARG_PARENT_COMMENT_JSON, parentComment.toJsonString());
        }
        args.putBoolean(ARG_SHOW_COMMENT_EDIT, showCommentEdit);
        fragment.setArguments(args);
        return fragment;
    }

    public ArticleFragmentView(Context context) {
        super(context);
    }

    private ArticleAdapter adapter;

    /**
     * Package-visible so other classes can read it. Its visibility is set in markResumed and
     * runFragmentAction.
     */
    View backButton;

    View commentWriteButton;
    private TextInputFragmentView commentInput;
    private CommentInputPresenter commentPresenter;

    /**
     * articleInfo stays null until applyArticleResponse receives the article detail. While it is
     * null, the getters below read the argument values instead.
     */
    int articleId;
    ArticleApi.ArticleDetail articleInfo;

    /**
     * Values taken from the arguments. isLikeable, getCafeMemberLevel and isCommentBlocked use
     * them only while articleInfo is null.
     */
    private boolean likeable;
    private int cafeMemberLevel;
    private boolean commentWritable;
    private String commentAuthDesc;
    /**
     * Cleared the first time markResumed runs, so the input opens automatically only once.
     */
    private boolean showCommentEdit;
    private CommentModels.ListedComment parentComment;

    /**
     * The comment fetch in flight. While it is non-null, fetchComments drops new requests. It is
     * cleared when the fetch completes or fails, and canceled when the article is reloaded by
     * force.
     */
    private Request<CommentModels> commentRequest;
    /** Replies of a later page, kept while an earlier page is being loaded. */
    private List<CommentModels.ListedComment> pendingComments;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Registered with the fragment manager in markResumed and removed in markPaused.
     */
    private PlugFragmentManager.ActionCallback fragmentListener;

    @Override public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            articleId = args.getInt(ARG_ARTICLE_ID);
            String parentCommentJson = args.getString(ARG_PARENT_COMMENT_JSON);
            if (parentCommentJson != null) {
                // Once this is set, isReply() returns true for the rest of the view's life.
                parentComment = new GsonBuilder().create().fromJson(parentCommentJson,
                        CommentModels.ListedComment.class);
            }
            likeable = args.getBoolean(ARG_IS_LIKEABLE, false);
            commentWritable = args.getBoolean(ARG_IS_COMMENT_WRITABLE, false);
            commentAuthDesc = args.getString(ARG_COMMENT_AUTH_DESC, "");
            // -1 marks a member level that was not passed in. getCafeMemberLevel returns it until
            // articleInfo arrives.
            cafeMemberLevel = args.getInt(ARG_CAFE_MEMBER_LEVEL, -1);
            showCommentEdit = args.getBoolean(ARG_SHOW_COMMENT_EDIT, false);
        }
    }

    @SuppressLint("InflateParams")
    @Override public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_article, null, false);
    }

    /**
     * Returns -1 in article mode. That value is passed as the parent number to Comment.newComment
     * from the write button, markResumed and editComment.
     */
    int getParentCommentNo() {
        return parentComment == null ? -1 : parentComment.commentNo;
    }

    final boolean isReply() {
        return parentComment != null;
    }

    private boolean isArticle() {
        return !isReply();
    }

    /**
     * Both loaders go through fetchComments, so only one comment or reply page request runs at a
     * time.
     */
    private void loadComments(int page) {
        fetchComments(CommentRequests.comments(articleId, page));
    }
    private void loadReplies(int page) {
        fetchComments(CommentRequests.replies(articleId, getParentCommentNo(), page));
    }

    /** Reload the whole view. */
    @Override public void refresh() {
        // Forced reload with a progress indicator. onPageRefresh does the same without progress.
        loadArticle(true);
    }

    /**
     * Live status is requested first. Its response is then applied with forceArticleReload true,
     * which cancels any pending comment fetch and reloads the article or the replies. A
     * live-status failure shows the error view.
     */
    private void loadArticle(final boolean showProgress) {
        CafeRequests.requestLiveStatus(getContext(), new RequestListener<Response>() {
            @Override public void onFailure(PlugError error) {
                showError(error);
            }

            @Override public void onSuccess(Response response) {
                applyArticleResponse((Responses.LiveStatusResponse) response, isReply(), true, showProgress, null);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        // Article and reply views use different background colors. The adapter is also built for
        // the current mode.
        view.setBackgroundColor(ContextCompat.getColor(getContext(),
                isArticle() ? R.color.white1 : R.color.white2));
        adapter = new ArticleAdapter(getContext(), this, isArticle());
        setListAdapter(adapter);
        // The listener returns false, so the list still scrolls and handles clicks. It only closes
        // the input on a tap.
        getListView().setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;

            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startX = event.getX();
                    startY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap hides the open comment input: movement is below 5 px on both axes, so a
                    // drag or scroll does not count as a tap.
                    if (commentInput != null && commentInput.isAttachedToWindow()
                            && (Math.abs(startX - event.getX()) < 5
                            && Math.abs(startY - event.getY()) < 5)) {
                        hideCommentInput();
                    }
                }
                return false;
            }
        });
        // When a row goes to the scrap heap, its tag is asked to recycle itself if it is a
        // RecyclableHolder. Exceptions are only logged, so a failure does not break scrolling.
        getListView().setRecyclerListener(new AbsListView.RecyclerListener() {
            private void recycle(View view) {
                if (view == null) return;
                Object holder = view.getTag();
                if (holder instanceof RecyclableHolder) {
                    ((RecyclableHolder) holder).recycle();
                }
            }

            @Override public void onMovedToScrapHeap(View view) {
                try {
                    recycle(view);
                } catch (Exception e) {
                    Log.d(getClass().getSimpleName(), "exception:", e);
                }
            }
        });
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // The spinner uses the theme's primary color. Its listener is built from this view.
        swipeRefresh.setColorSchemeColors(new int[]{AppSdk.getTheme().primaryColor});
        swipeRefresh.setOnRefreshListener(RefreshListener.create(this));

        backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(SharedClickListener.instance());

        commentWriteButton = view.findViewById(R.id.comment_write);
        AppSdk.getTheme().applyTint(commentWriteButton, R.drawable.cf_btn_flcomment);
        // Opens a new comment with id -1. In reply mode markResumed hides this button.
        commentWriteButton.setOnClickListener(
                v -> writeComment(Comment.newComment(-1, articleId, getParentCommentNo(), null)));

        // The input and its presenter are created before refresh runs, because writeComment and
        // hideCommentInput use them as soon as the data arrives.
        commentInput = TextInputFragmentView.create(getContext());
        commentPresenter = new CommentInputPresenter(commentInput,
                isArticle() ? CommentInputPresenter.From.ARTICLE : CommentInputPresenter.From.REPLIES);

        // Called last so the adapter and swipeRefresh exist before any response reaches
        // applyArticleResponse.
        refresh();
    }

    @Override public void markResumed() {
        super.markResumed();
        backButton.setVisibility(View.VISIBLE);
        // The write button appears only in article mode. Reply mode opens its input through
        // replyToComment or showCommentEdit.
        commentWriteButton.setVisibility(isReply() ? View.GONE : View.VISIBLE);

        PlugFragmentManager manager = PlugFragmentManager.getInstance();
        // A fresh callback is registered on each resume and removed again in markPaused.
        fragmentListener = ActionListener.create(this, manager);
        manager.addCallback(fragmentListener);

        // Opens the input once for a reply view created with showCommentEdit, such as one reached
        // by a comment's reply button.
        if (showCommentEdit) {
            showCommentEdit = false;
            writeComment(Comment.newComment(-1, articleId, getParentCommentNo(), null));
        }
    }

    /**
     * Sets button visibility from whether a text input is on the manager's back stack. With the
     * input open, both buttons are hidden. With it closed in reply mode, only the back button
     * shows.
     */
    void runFragmentAction(PlugFragmentManager manager) {
        // Hide the buttons while the text input is shown
        boolean inputShown = TextInputFragmentView.hasBackStackEntry(manager);
        backButton.setVisibility(inputShown ? View.GONE : View.VISIBLE);
        commentWriteButton.setVisibility(!isReply() && !inputShown ? View.VISIBLE : View.GONE);
    }

    /**
     * Closes the input and unregisters the callback, so a paused view no longer reacts to fragment
     * actions.
     */
    @Override public void markPaused() {
        super.markPaused();
        hideCommentInput();
        PlugFragmentManager.getInstance().removeCallback(fragmentListener);
    }

    /**
     * Submissions without a response, or for another article, are ignored. A comment id other than
     * -1 means an edit, because editComment passes the existing commentNo, and the result comment
     * goes to adapter.onCommentRemoved.
     */
    @Subscribe public void onCommentInput(CommentInputPresenter.SubmitEvent e) {
        CommentRequests.CommentEvent commentEvent = e.response;
        if (commentEvent == null) {
            return;
        }
        Comment comment = e.comment;
        if (comment.articleId != articleId) {
            return;
        }
        if (comment.id != -1) {
            adapter.onCommentRemoved(commentEvent.result.comment);
        } else {
            // Both article and reply views may receive the same event. A new comment is added only
            // by the view whose mode matches the event's source.
            boolean processed = false;
            if (isArticle() && e.from == CommentInputPresenter.From.ARTICLE) {
                processed = true;
                adapter.onCommentAdded(e.response);
            } else if (isReply() && e.from == CommentInputPresenter.From.REPLIES) {
                processed = true;
                adapter.onCommentAdded(e.response);
            }
            if (processed) {
                // The scroll to the last row waits 100 ms so the list has the new row when
                // setSelection runs.
                getListView().postDelayed(
                        () -> getListView().setSelection(getListView().getCount() - 1), 100);
            }
            // Runs for every new comment whether or not it was added here. Only reply views post
            // anything.
            postCommentUpdate(commentEvent);
        }
    }

    /**
     * replyOnly selects the reply path. forceArticleReload cancels the comment fetch and refetches
     * the detail. checkNetwork becomes the article request's showProgress, and onDone runs once
     * the data is applied. Trace of refresh(): (resp, false, true, true, null) cancels the fetch
     * and requests the detail. The detail callback then calls (resp, false, false, false, null),
     * which sets the data, loads comments and reaction status, and stops the spinner.
     */
    private void applyArticleResponse(final Responses.LiveStatusResponse response,
            boolean replyOnly, boolean forceArticleReload,
            boolean checkNetwork, final Runnable onDone) {
        if (forceArticleReload) {
            if (commentRequest != null) {
                // Clearing the field releases the guard in fetchComments, so the reload's own
                // comment request is not dropped.
                commentRequest.cancel();
                commentRequest = null;
            }
        }
        if (replyOnly) {
            // The parent comment becomes the first row, then replies are loaded starting from the
            // page stored in the parent.
            adapter.appendComment(parentComment);
            loadReplies(parentComment.getReplyPage());
        } else if (articleInfo == null || forceArticleReload) {
            RequestFactory
                    .article(articleId)
                    .showProgress(checkNetwork)
                    .execute(getContext(), new RequestListener() {
                        public void onArticleDetail(ArticleApi.ArticleDetail detail) {
                            showContentView();
                            articleInfo = detail;
                            applyArticleResponse(response, false, false, false, onDone);
                        }

                        @Override public void onFailure(PlugError error) {
                            showError(error);
                        }

                        @Override public void onSuccess(Response result) {
                            onArticleDetail((ArticleApi.ArticleDetail) result);
                        }
                    });
            // Returns early. onDone and the spinner reset run only in the nested call made after
            // the detail arrives.
            return;
        } else {
            adapter.setArticleData(articleInfo, response);
            loadComments(-1);
            // The reaction status comes back as a ReactionResponse event, handled in onLikeEvent.
            requestReactionStatus();
        }
        if (onDone != null) {
            onDone.run();
        }
        swipeRefresh.setRefreshing(false);
    }

    /**
     * A finished write reloads the whole view, including the article detail.
     */
    @Subscribe public void onWriteFinished(WriteFragmentView.WriteCompletedEvent e) {
        refresh();
    }

    /**
     * Drops the request while another comment fetch is pending. On a response with neither success
     * nor a result, it only releases the guard.
     */
    private void fetchComments(Request<CommentModels> request) {
        if (commentRequest != null) {
            return;
        }
        commentRequest = request;
        commentRequest.execute(getContext(), new RequestListener() {
            public void onCommentsLoaded(CommentModels commentResult) {
                if (!commentResult.success && commentResult.result == null) {
                    commentRequest = null;
                    return;
                }
                CommentModels.CommentPage page = commentResult.result;
                // For replies, keep loading previous pages while a page holds fewer than 20 items.
                if (isReply() && !page.isFirstPage() && page.commentList.size() < COMMENTS_PAGE_SIZE) {
                    pendingComments = commentResult.result.commentList;
                    // The guard is released before loadReplies, otherwise fetchComments would drop
                    // the previous-page request.
                    commentRequest = null;
                    loadReplies(commentResult.result.pageModel.prevPage);
                    return;
                }
                if (pendingComments != null) {
                    page.commentList.addAll(pendingComments);
                    pendingComments = null;
                }
                adapter.appendCommentPage(page);
                commentRequest = null;
            }

            @Override public void onFailure(PlugError error) {
                // A failed fetch shows nothing. It only releases the guard so later loads can run.
                commentRequest = null;
            }

            @Override public void onSuccess(Response response) {
                onCommentsLoaded((CommentModels) response);
            }
        });
    }

    /**
     * These three getters prefer the loaded detail over the arguments. Example: with no detail and
     * no writable argument, commentWritable is false, so isCommentBlocked returns true.
     */
    private int getCafeMemberLevel() {
        return articleInfo == null ? cafeMemberLevel : articleInfo.cafeMemberLevel;
    }

    private boolean isLikeable() {
        return articleInfo == null ? likeable : articleInfo.isLikeable;
    }

    private boolean isCommentBlocked() {
        return articleInfo == null ? !commentWritable : !articleInfo.isCommentWritable;
    }

    private void requestReactionStatus() {
        new ReactionRequest(articleId).requestStatus(getContext());
    }

    /**
     * Reaction events for other articles are ignored. This handles both the status request and
     * toggleLike results.
     */
    @Subscribe public void onLikeEvent(ReactionResponse e) {
        if (e.articleId != articleId) {
            return;
        }
        adapter.setReaction(e);
    }

    /**
     * Remembers which action needed a login and repeats it afterwards. The view is held weakly, so
     * a pending prompt does not keep it alive, and the action is dropped if the view has been
     * collected.
     */
    static class LoggedInListener implements Glink.OnLoggedInListener {
        enum After {
            COMMENT, LIKE, PROFILE, REPORT
        }

        final After after;
        final Comment comment;
        final WeakReference<ArticleFragmentView> viewRef;
        final boolean isMine;
        final String userId;

        private static LoggedInListener forLike(ArticleFragmentView view) {
            return new LoggedInListener(After.LIKE, view, null, null, false);
        }

        private static LoggedInListener forReport(ArticleFragmentView view) {
            return new LoggedInListener(After.REPORT, view, null, null, false);
        }

        private static LoggedInListener forComment(ArticleFragmentView view, Comment comment) {
            return new LoggedInListener(After.COMMENT, view, comment, null, false);
        }

        private static LoggedInListener forProfile(ArticleFragmentView view, String userId, boolean isMine) {
            return new LoggedInListener(After.PROFILE, view, null, userId, isMine);
        }

        private LoggedInListener(After after, ArticleFragmentView view, Comment comment,
                String userId, boolean isMine) {
            this.after = after;
            this.viewRef = new WeakReference<>(view);
            this.comment = comment;
            this.userId = userId;
            this.isMine = isMine;
        }

        @Override public void onLoggedIn(boolean success) {
            // Nothing happens when the SDK has no context, when the login failed, or when the view
            // is gone.
            if (AppSdk.getContext() == null) {
                return;
            }
            if (!success) {
                return;
            }
            final ArticleFragmentView view = viewRef.get();
            if (view == null) {
                return;
            }
            CafeRequests.requestLiveStatus(AppSdk.getContext(), new RequestListener<Response>() {
                @Override public void onSuccess(Response response) {
                    // A replies view reloads its replies, not the article.
                    view.applyArticleResponse((Responses.LiveStatusResponse) response, view.isReply(), true, true,
                            LoggedInRunnable.create(LoggedInListener.this));
                }

                // If live status fails after login, the reload does not happen and the action is
                // not repeated.
                @Override public void onFailure(PlugError error) {
                }
            });
        }

        /**
         * Each case calls the same method that showed the prompt, so login and permission are
         * checked again. REPORT passes false, so the confirmation dialog still appears.
         */
        static void resumeAction(LoggedInListener listener) {
            // Resume the action that required the login
            ArticleFragmentView target = listener.viewRef.get();
            if (target == null) {
                return;
            }
            switch (listener.after) {
                case COMMENT:
                    target.writeComment(listener.comment);
                    break;
                case LIKE:
                    target.likeArticle();
                    break;
                case PROFILE:
                    target.openProfileIfLoggedIn(listener.userId, listener.isMine);
                    break;
                case REPORT:
                    target.report(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the comment input for a comment or reply.
     *
     * @param comment the comment to write; if {@link #parentComment} is non-null then reply for it.
     */
    private void writeComment(Comment comment) {
        // In article mode nothing happens until the detail is loaded, because the block message
        // below reads articleInfo. The checks run in order: login, then permission, then opening
        // the presenter.
        if (isArticle() && articleInfo == null) {
            return;
        }
        if (!LoginHelper.getInstance().isLogin(getContext())) {
            LoginHelper.getInstance().builder(getContext(), LoggedInListener.forComment(this, comment))
                    .setMessage(getResources().getString(R.string.need_login), null).show();
            return;
        }
        if (isCommentBlocked()) {
            // Article mode reads the message from the loaded detail and reply mode from the
            // arguments. An empty message falls back to the generic permission text.
            String message = isArticle() ? articleInfo.commentAuthDesc : commentAuthDesc;
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.comment_write_permission_error);
            }
            AlertDialogFragmentView.messageDialog(getContext(), message).show();
            return;
        }
        // The presenter receives the member level from the detail when loaded, otherwise from the
        // arguments.
        commentPresenter.open(comment, getCafeMemberLevel());
    }

    /**
     * Checks login first, then the like permission, whose message comes from
     * articleInfo.likeAuthDesc with a generic fallback. The toggle result arrives later as a
     * ReactionResponse.
     */
    final void likeArticle() {
        if (!LoginHelper.getInstance().isLogin(getContext())) {
            LoginHelper.getInstance().builder(getContext(), LoggedInListener.forLike(this))
                    .setMessage(getString(R.string.need_login), null).show();
            return;
        }
        if (!isLikeable()) {
            String msg = articleInfo.likeAuthDesc;
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.no_permissions);
            }
            AlertDialogFragmentView.messageDialog(getContext(), msg).show();
            return;
        }

        new ReactionRequest(articleId).toggleLike(getContext());
    }

    /**
     * Looks the comment up in the adapter by number. Unknown numbers are ignored.
     */
    public void onCommentClicked(int commentNo, boolean isReplyClicked) {
        CommentModels.ListedComment comment = adapter.findComment(commentNo);
        if (comment != null) {
            replyToComment(comment, isReplyClicked);
        }
    }

    public void onTranslateClicked() {
        adapter.toggleTranslation(getContext(), articleId);
    }

    /**
     * In reply mode, tapping the parent writes a plain reply, while tapping another reply
     * addresses the new reply to that reply's author id and name. In article mode it opens the
     * replies view for the comment and passes isReplyClicked along.
     */
    public void replyToComment(CommentModels.ListedComment comment, boolean isReplyClicked) {
        if (isReply()) {
            if (comment.commentNo == getParentCommentNo()) {
                writeComment(Comment.newComment(-1, articleId, getParentCommentNo(), null, null));
            }
            else {
                writeComment(Comment.newComment(-1, articleId, getParentCommentNo(), comment.userIdNo, comment.userName));
            }
        } else {
            // A comment's reply button normally opens the reply input, so a logged-in user who may
            // not comment gets the permission message instead.
            if (isReplyClicked && isCommentBlocked() && LoginHelper.getInstance().isLogin(getContext())) {
                String message = articleInfo.commentAuthDesc;
                if (TextUtils.isEmpty(message)) {
                    message = getString(R.string.comment_write_permission_error);
                }
                AlertDialogFragmentView.messageDialog(getContext(), message).show();
                return;
            }
            hideCommentInput();
            TabsHelper.showReplies(articleId, articleInfo, comment, isReplyClicked);
        }
    }

    /**
     * Closes the input and loads one page by mode. Article mode uses only commentsPage and reply
     * mode only repliesPage.
     */
    void loadPageRange(int commentsPage, int repliesPage) {
        hideCommentInput();
        if (isArticle()) {
            loadComments(commentsPage);
        } else {
            loadReplies(repliesPage);
        }
    }

    public void toggleCommentTranslation(CommentModels.ListedComment comment) {
        adapter.toggleCommentTranslation(getContext(), comment);
    }

    /**
     * Uses the same menu resource as the article menu. Clicks reach onCommentMenuItemClick, which
     * handles edit and delete.
     */
    public void showCommentMenu(View anchor, final CommentModels.ListedComment comment) {
        hideCommentInput();
        PopupMenu popup = PopupMenus.show(anchor, R.menu.article_more_actions,
                MenuClickListener.create(this, comment));
        // Reporting is not offered for comments
        Menu menu = popup.getMenu();
        menu.findItem(R.id.contents_report).setVisible(false);
    }

    /**
     * Returns true for every item, so each click is reported as handled, including ones that match
     * neither case.
     */
    boolean onCommentMenuItemClick(CommentModels.ListedComment comment, MenuItem item) {
        if (item.getItemId() == R.id.contents_edit) {
            editComment(comment);
        } else if (item.getItemId() == R.id.contents_delete) {
            deleteComment(comment);
        }
        return true;
    }

    /**
     * Passes the visible row range to the adapter. Does nothing before onViewReady has created the
     * adapter.
     */
    private void refreshVisibleItems() {
        if (adapter == null) {
            return;
        }
        adapter.unloadImages(getListView(),
                getListView().getFirstVisiblePosition(),
                getListView().getLastVisiblePosition());
    }

    /**
     * An SDK refresh closes the input and reprocesses only the rows on screen, without reloading
     * data.
     */
    @Subscribe public void onSdkEvent(AppSdk.SdkRefreshEvent event) {
        hideCommentInput();
        refreshVisibleItems();
    }

    /**
     * Must run after onViewReady, which creates commentInput. It closes the input only while it is
     * visible.
     */
    public void hideCommentInput() {
        if (commentInput.getVisibility() == View.VISIBLE) {
            commentInput.close();
        }
    }

    /**
     * Takes the same forced reload path as refresh, but with no progress indicator.
     */
    public void onPageRefresh() {
        hideCommentInput();
        loadArticle(false);
    }

    /**
     * The delete request is sent only after the positive button. On success, the adapter is
     * updated and reply views also notify the article view. Otherwise the server's message is
     * shown as a toast.
     */
    private void deleteComment(final CommentModels.ListedComment comment) {
        hideCommentInput();
        AlertDialogFragmentView.twoButtonDialog(getContext(), getString(R.string.delete_confirm_message))
                .setListener(new AlertDialogFragmentView.DialogListener() {
                    @Override public void onPositive(DialogInterface dialog, int which) {
                        CommentRequests.delete(articleId, comment).checkNetworkConnected(true)
                                .execute(getContext(), new RequestListener() {
                            public void onCommentDeleted(CommentRequests.CommentEvent event) {
                                if (event.success) {
                                    adapter.onCommentChanged(event);
                                    postCommentUpdate(event);
                                } else {
                                    Toast.makeText(getContext(), event.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override public void onSuccess(Response response) {
                                onCommentDeleted((CommentRequests.CommentEvent) response);
                            }
                        });
                    }
                }).show();
    }

    /**
     * Only reply views post an update. related is the changed comment if it is top-level,
     * otherwise its parent. Example: deleting a reply sends the parent, the adapter's preview
     * replies and the new count to the article view of the same id.
     */
    private void postCommentUpdate(CommentRequests.CommentEvent event) {
        // Only reply views post an ArticleUpdate. It carries the top-level comment and the new
        // count, so the article view of the same id can refresh through onArticleUpdate.
        if (isReply()) {
            CommentModels.ListedComment related = event.result.comment.isTopLevel() ?
                    event.result.comment : event.result.parent;
            adapter.onCommentRemoved(related);
            ArticleUpdate e = new ArticleUpdate();
            e.articleId = articleId;
            e.comment = related;
            e.comments = adapter.getPreviewComments();
            e.result = event.result.count;
            postEvent(e);
        }
    }

    /**
     * Returns to the last tab, then shows the article list for menuId.
     */
    public void openArticleTab(int menuId) {
        TabsHelper.selectLastChild();
        TabsHelper.showArticles(menuId, true, false);
    }

    /**
     * The existing commentNo is used as the id, so onCommentInput treats the submission as an
     * edit. The current text is prefilled and the original reply target is kept.
     */
    private void editComment(CommentModels.ListedComment comment) {
        Comment edited = Comment.newComment(comment.commentNo, articleId, getParentCommentNo(),
                comment.getTargetUserIdNo(), comment.getTargetUserName());
        edited.content = comment.getContent();
        writeComment(edited);
    }

    /**
     * Only an article view with the same id applies the update, so a reply view ignores the events
     * it posts itself.
     */
    @Subscribe public void onArticleUpdate(ArticleFragmentView.ArticleUpdate e) {
        if (!isArticle() || e.articleId != articleId) {
            return;
        }
        adapter.applyArticleUpdate(e);
    }

    /**
     * Checks login, then shows a confirmation with confirmed false. The positive button calls
     * report(true), which checks login again and sends the request. A success toast appears only
     * when the response reports success, and a failure shows the error message.
     */
    void report(boolean confirmed) {
        if (!LoginHelper.getInstance().isLogin(getContext())) {
            LoginHelper.getInstance().builder(getContext(), LoggedInListener.forReport(this))
                    .setMessage(getString(R.string.need_login), null).show();
            return;
        }
        if (!confirmed) {
            AlertDialogFragmentView.twoButtonDialog(getContext(), getString(R.string.article_report_alert_message))
                    .setListener(new AlertDialogFragmentView.DialogListener() {
                        @Override public void onPositive(DialogInterface dialog, int which) {
                            report(true);
                        }
                    }).show();
            return;
        }
        RequestFactory
                .report(articleId)
                .checkNetworkConnected(true)
                .execute(getContext(), new RequestListener() {
                    public void onReported(Responses.DeleteResponse response) {
                        if (response.success) {
                            Toast.makeText(getContext(),
                                    getString(R.string.article_report_completed),
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override public void onFailure(PlugError error) {
                        Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                    }

                    @Override public void onSuccess(Response response) {
                        onReported((Responses.DeleteResponse) response);
                    }
                });
    }

    /**
     * Requires loaded detail because it reads articleInfo.isWriter. The writer sees edit and
     * delete but not report; everyone else sees only report.
     */
    public void showMoreMenu(View anchor) {
        hideCommentInput();
        PopupMenu popup = PopupMenus.show(anchor, R.menu.article_more_actions,
                PopupMenuClickListener.create(this));
        Menu menu = popup.getMenu();
        if (articleInfo.isWriter) {
            menu.findItem(R.id.contents_report).setVisible(false);
        } else {
            menu.findItem(R.id.contents_edit).setVisible(false);
            menu.findItem(R.id.contents_delete).setVisible(false);
        }
    }

    /**
     * Static handler for the article menu. Edit and delete use the id from the loaded detail, and
     * delete passes false. It returns true for every item.
     */
    static boolean handleMenuItemClick(ArticleFragmentView view, MenuItem item) {
        if (item.getItemId() == R.id.contents_edit) {
            ArticleActions.openWriting(view.getContext(), view.articleInfo.articleId);
        } else if (item.getItemId() == R.id.contents_delete) {
            ArticleActions.deleteArticle(view.getContext(), view, view.articleInfo.articleId, false);
        } else if (item.getItemId() == R.id.contents_report) {
            view.report(false);
        }
        return true;
    }

    /**
     * The clicked view is not used. Back just selects the last child tab.
     */
    static void onBackClick(View v) {
        TabsHelper.selectLastChild();
    }

    /**
     * Closes the input before liking, so a pending login or permission dialog is not shown over
     * it.
     */
    public void onLikeButtonClicked() {
        hideCommentInput();
        likeArticle();
    }

    /**
     * Closes the input, then opens the profile or the login prompt for it.
     */
    public void openUserProfile(String userId, boolean isMine) {
        hideCommentInput();
        openProfileIfLoggedIn(userId, isMine);
    }
}
