/*
 * Screen that shows one lounge post with its comments or, when built with a parent comment, the
 * replies under that comment. refresh picks the mode: article mode fetches the post by id, and
 * onLoadBoardPost then stores postResponse and the board number as menuId, fills the adapter and
 * fetches comments, while replies mode fetches replies at the parent comment number. Only one
 * comment fetch runs at a time, tracked by commentsRequest and cleared by each result or error
 * handler, and paging holds the cursor for older pages. Member-only actions (like, comment,
 * report, poll) show a login dialog carrying a LoggedInListener, which after login refreshes user
 * info, force-reloads the post and resumes the action. Popup menus, dialogs and Otto events for
 * written posts, saved comments and SDK refreshes drive the later adapter updates.
 */
package com.naver.plug.moot.ui.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.article.ArticleActions;
import com.naver.plug.cafe.ui.article.views.RecyclableHolder;
import com.naver.plug.cafe.ui.input.TextInputFragmentView;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.cafe.util.PermissionChecks;
import com.naver.plug.cafe.util.PopupMenus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.MootCancelableRequest;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.login.LoginManager;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.model.lounge.Permissions;
import com.naver.plug.moot.ui.article.views.PollItemView.PollSelection;
import com.naver.plug.moot.ui.article.views.PollItemView.PollSelectionListener;
import com.naver.plug.moot.ui.article.views.PollResultItemView.PollVoteListener;
import com.naver.plug.moot.ui.write.MootWriteFragmentView;
import com.naver.plug.moot.util.MootCommentInputPresenter;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Implements the poll selection and vote callbacks: picks go through onPollSubjectToggled and
 * finished votes through onPollVoted.
 */
public class MootArticleFragmentView extends PlugListFragmentView implements PollSelectionListener, PollVoteListener {
    View backView;
    /**
     * One-shot flag read from the arguments: onSelected opens the comment input once and clears
     * it, so selecting the page again does not reopen the input.
     */
    private boolean showCommentEdit;
    
    View commentWriteView;
    /**
     * Created in onViewReady. hideCommentInput dereferences it, so every path that hides the input
     * must run after the view is ready.
     */
    private TextInputFragmentView commentInputView;
    
    SwipeRefreshLayout swipeRefreshLayout;
    
    /**
     * Non-null while a comment fetch is in flight. Both request methods return without sending
     * anything while it is set. applyComments and clearCommentRequest reset it, and a forced post
     * reload cancels it.
     */
    private MootCancelableRequest<MootResponses.MootBoardPostCommentsResponse> commentsRequest;
    ArticleFragmentHost adapter;
    
    /**
     * The last loaded post, null until the first load. writeReply returns early in article mode
     * while it is null, and isMyArticle, onCommentEvent and the edit menu read its data without a
     * check.
     */
    MootResponses.MootBoardPostResponse postResponse;
    MootCommentInputPresenter commentInputPresenter;
    
    int articleId;
    /**
     * Stays -1 until the arguments carry a menu id or onLoadBoardPost copies the post's board
     * number into it.
     */
    int menuId = -1;
    /**
     * A non-null value switches the screen into replies mode, because isArticleMode is simply its
     * absence.
     */
    private Comment parentComment;
    /**
     * The page-change callback added in onSelected; markResumed removes it again.
     */
    private PlugFragmentManager.ActionCallback pageListener;
    
    /**
     * Cursor for the next older comment page. applyComments keeps a response's paging only while a
     * previous page exists, and otherwise resets it to FIRST_PAGE.
     */
    private Paging paging = Paging.FIRST_PAGE;
    
    public MootArticleFragmentView(Context context) {
        super(context);
    }
    
    /**
     * Yet another listener for login after action.
     */
    static class LoggedInListener implements Glink.OnLoggedInListener {
        /**
         * (MOOT 회원 전용) 회원과 비회원 모두 접근하는 기능의 경우, 로그인 후 다시 기능에 접근하는 로직을 추가해주세요.
         * 1. 로그인 후 동작 정의
         * 2. 로그인 후 행동 case 추가
         * 3. 1의 로직 추가
         * 4. 다른 기능과 로직이 겹침으로 인해 스파게티가 되지 않도록 신경 써야합니다.
         * ex) 좋아요, 답글, 신고하기
         */
        enum After {COMMENT, LIKE, PROFILE, REPORT_ARTICLE, REPORT_COMMENT, POLL}
        
        /**
         * The action to resume once the member has logged in.
         */
        final After after;
        /**
         * Weak, so a pending login callback does not keep a closed screen alive; both callbacks
         * return early once the view is gone.
         */
        final WeakReference<MootArticleFragmentView> viewRef;
        final Comment comment;
        /**
         * userId and isMine are read only by the PROFILE case; every factory here passes null and
         * false.
         */
        final String userId;
        final boolean isMine;
        
        /**
         * Each factory fixes the resumed action; only forReportComment and forComment carry a
         * comment, which the resumed call receives unchanged.
         */
        private static LoggedInListener forLike(MootArticleFragmentView view) {
            return new LoggedInListener(After.LIKE, view, null, null, false);
        }
        
        private static LoggedInListener forReportArticle(MootArticleFragmentView view) {
            return new LoggedInListener(After.REPORT_ARTICLE, view, null, null, false);
        }
        
        private static LoggedInListener forReportComment(MootArticleFragmentView view, Comment comment) {
            return new LoggedInListener(After.REPORT_COMMENT, view, comment, null, false);
        }
        
        private static LoggedInListener forComment(MootArticleFragmentView view, Comment comment) {
            return new LoggedInListener(After.COMMENT, view, comment, null, false);
        }
        
        private static LoggedInListener forPoll(MootArticleFragmentView view) {
            return new LoggedInListener(After.POLL, view, null, null, false);
        }
        
        private LoggedInListener(After after, MootArticleFragmentView view, Comment comment, String userId,
            boolean isMine) {
            this.after = after;
            this.viewRef = new WeakReference<>(view);
            this.comment = comment;
            this.userId = userId;
            this.isMine = isMine;
        }
        
        /**
         * Stops quietly when there is no app context, the login did not succeed or the view is
         * gone. Otherwise it refreshes the user info and, on success, force-reloads the post with
         * a LoggedInRunnable built from this listener as the step to run after the reload.
         */
        @Override public void onLoggedIn(boolean loggedIn) {
            Context context = AppSdk.getContext();
            if (context == null) {
                return;
            }
            
            if (!loggedIn) {
                return;
            }
            
            final MootArticleFragmentView view = viewRef.get();
            if (view == null) {
                return;
            }
            
            CafeRequests.refreshUserInfo(context, new RequestListener<Response>() {
                @Override public void onSuccess(Response response) {
                    // forceReload is true so the post and comments are fetched again as the
                    // logged-in member before the action reruns.
                    view.loadPostThen(true, LoggedInRunnable.create(LoggedInListener.this));
                }
                
                // A failed user-info refresh drops the pending action without any message.
                @Override public void onFailure(PlugError e) {
                }
            });
        }
        
        /**
         * The post was reloaded after the login: runs the action that asked for it.
         */
        void onLoggedInResult() {
            final MootArticleFragmentView view = viewRef.get();
            if (view == null) {
                return;
            }
            
            // POLL has no case here: the reloaded post shows the member's own picks, and the member
            // picks again. No factory in this class creates PROFILE listeners.
            switch (after) {
                case COMMENT:
                    view.writeReply(comment);
                    break;
                case LIKE:
                    // toggleLike flips whatever liked flag the adapter holds after the reload, so
                    // a member who had already liked the post ends up unliking it.
                    view.toggleLike();
                    break;
                case PROFILE:
                    view.showProfile(userId, isMine);
                    break;
                case REPORT_ARTICLE:
                    // false keeps the report confirmation dialog in front of the resumed report.
                    view.reportArticle(false);
                    break;
                case REPORT_COMMENT:
                    view.reportComment(comment);
                    break;
            }
        }
    }
    
    /**
     * Article mode without a menu id: menuId stays -1 until the loaded post supplies its board
     * number.
     */
    public static MootArticleFragmentView newInstance(Context context, int articleId) {
        return newInstance(context, articleId, false);
    }
    
    /**
     * The argument keys must match the ones restoreState reads back.
     */
    public static MootArticleFragmentView newInstance(Context context, int articleId, boolean showCommentEdit) {
        MootArticleFragmentView view = new MootArticleFragmentView(context);
        Bundle arguments = new Bundle();
        arguments.putInt("com.naver.glink.ARG_ARTICLE_ID", articleId);
        arguments.putBoolean("com.naver.glink.ARG_SHOW_COMMENT_EDIT", showCommentEdit);
        view.setArguments(arguments);
        return view;
    }
    
    /**
     * The parent comment is stored only when non-null, so passing null still opens the screen in
     * article mode, with menuId taken from the caller.
     */
    public static MootArticleFragmentView newInstance(Context context,
                                                      int articleId,
                                                      int menuId,
                                                      Comment comment, boolean showCommentEdit) {
        MootArticleFragmentView view = new MootArticleFragmentView(context);
        Bundle arguments = new Bundle();
        arguments.putInt("com.naver.glink.ARG_ARTICLE_ID", articleId);
        arguments.putInt("com.naver.glink.ARG_MENU_ID", menuId);
        if (comment != null) {
            arguments.putParcelable("com.naver.glink.ARG_PARENT_COMMENT_JSON", comment);
        }
        arguments.putBoolean("com.naver.glink.ARG_SHOW_COMMENT_EDIT", showCommentEdit);
        view.setArguments(arguments);
        return view;
    }
    
    //======================================================================================
    // Requests
    //======================================================================================
    
    /**
     * @param forceReload 설정하면 comment request 도 다시 reload
     */
    private void loadPostThen(boolean forceReload, final Runnable then) {
        // A forced reload cancels the running comment fetch and clears the slot, so the comment
        // reload that follows the fresh post is not dropped by the one-fetch-at-a-time guard.
        if (forceReload && commentsRequest != null) {
            commentsRequest.cancel();
            commentsRequest = null;
        }
        
        // With a cached post and no forced reload, the continuation runs at once and only the
        // refresh spinner is stopped; nothing is fetched.
        if (postResponse != null && !forceReload) {
            if (then != null) {
                then.run();
            }
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        
        // Otherwise the post is fetched with the current menuId, and the success listener carries
        // then along to onRefreshBoardPost.
        MootRequests.getBoardPost(AppSdk.getChannelConfig().getLoungeNo(), menuId, articleId,
            BoardPostRefreshListener.create(this, then),
            ArticleRefreshErrorListener.create(this));
    }
    
    /**
     * postResponse is stored first so the loadPostThen(false, then) call takes the cached branch
     * and runs the continuation right away instead of fetching again. The continuation therefore
     * runs before adapter.setPost and the comment reload.
     */
    final void onRefreshBoardPost(Runnable then, MootResponses.MootBoardPostResponse response) {
        postResponse = response;
        loadPostThen(false, then);
        adapter.setPost(response);
        reloadCommentList(false);
        swipeRefreshLayout.setRefreshing(false);
    }
    
    /**
     * Only stops the spinner: the continuation is dropped and postResponse keeps its earlier
     * value.
     */
    final void onErrorResponseForRefresh(PlugError error) {
        swipeRefreshLayout.setRefreshing(false);
    }
    
    /**
     * 게시글 내부에서 댓글만 다시 읽어온다.
     */
    private void reloadCommentList(boolean scroll) {
        // Sends no paging parameters, unlike requestOlderComments, and is skipped if a comment
        // fetch is already running.
        requestCommentsWithParams(AppSdk.getChannelConfig().getLoungeNo(), menuId, articleId, null, scroll);
    }
    
    /**
     * Fetches by post id alone, so it works while menuId is still -1; the board number is taken
     * from the response.
     */
    private void loadArticle() {
        showLoading();
        MootRequests.getPost(articleId,
            BoardPostResponseListener.create(this),
            ArticleErrorListener.create(this));
    }
    
    final void onLoadBoardPost(MootResponses.MootBoardPostResponse response) {
        hideLoading();
        swipeRefreshLayout.setRefreshing(false);
        // A response without data shows the error state instead of the post.
        if (response.data != null) {
            adapter.setPost(response);
            postResponse = response;
            // The long board number is narrowed to int. Later comment, like, report and delete
            // requests all use this menuId.
            menuId = (int) response.data.getBoardNo();
            reloadCommentList(false);
            // Runs after menuId is set, so the read notice carries the post's real board number.
            notifyPostRead();
        } else {
            showError("");
        }
    }
    
    /**
     * A failed post load hides the loading state and shows the error view; no retry is made.
     */
    final void onErrorResponse(PlugError error) {
        hideLoading();
        swipeRefreshLayout.setRefreshing(false);
        showError("");
    }
    
    /**
     * Asks for the page before the current cursor with scroll false, so the returned comments are
     * added without clearing the list.
     */
    private void requestOlderComments() {
        requestCommentsWithParams(AppSdk.getChannelConfig().getLoungeNo(), menuId, articleId, paging.getPreviousPageParams(), false);
    }
    
    /**
     * Replies mode: fetches the replies around the given comment number through requestComments,
     * which is also skipped while another fetch runs.
     */
    private void loadCommentAt(int commentNo) {
        requestComments(AppSdk.getChannelConfig().getLoungeNo(), menuId, articleId, commentNo);
    }
    
    /**
     * Both outcomes are discarded, because onNullResponse and onPlugError are empty.
     */
    public void notifyPostRead() {
        MootRequests
            .notifyPostRead(AppSdk.getChannelConfig().getLoungeNo(), menuId, articleId, NullResponseListener.getInstance(),
                PlugErrorListener.getInstance());
    }
    
    static void onNullResponse(MootResponses.NullResponse response) {
    }
    
    static void onPlugError(PlugError error) {
    }
    
    private void requestComments(int ownerId, int menuId, int articleId, int commentNo) {
        // A second call while a fetch runs returns silently; the later request is lost, not
        // queued.
        if (commentsRequest != null) {
            return;
        }
        
        commentsRequest = MootRequests
            .getReplies(ownerId, menuId, articleId, commentNo, null, CommentsResponseListener.create(this),
                CommentsErrorListener.create(this));
    }
    
    /**
     * Reply results are applied with scroll true, so the list is cleared, refilled and scrolled to
     * its last row.
     */
    final void onLoadBoardPostComments(MootResponses.MootBoardPostCommentsResponse response) {
        applyComments(true, response);
    }
    
    /**
     * Errors only free the request slot and stop the spinner; the list keeps what it showed.
     */
    final void onErrorResponseComments(PlugError error) {
        clearCommentRequest();
    }
    
    private void requestCommentsWithParams(int ownerId, int menuId, int articleId, Map<String, String> params,
                                           boolean scroll) {
        if (commentsRequest != null) {
            return;
        }
        
        commentsRequest = MootRequests
            .getComments(ownerId, menuId, articleId, params, CommentsPagingResponseListener.create(this, scroll),
                CommentsPagingErrorListener.create(this));
    }
    
    final void onLoadBoardPostCommentsForPaging(boolean scroll, MootResponses.MootBoardPostCommentsResponse response) {
        applyComments(scroll, response);
    }
    
    final void onErrorResponseCommentsForPaging(PlugError error) {
        clearCommentRequest();
    }

    /**
     * Without resetting the slot, the guard in both request methods would block every later
     * comment fetch after a failure.
     */
    final void clearCommentRequest() {
        commentsRequest = null;
        swipeRefreshLayout.setRefreshing(false);
    }

    private void applyComments(boolean scroll, MootResponses.MootBoardPostCommentsResponse response) {
        swipeRefreshLayout.setRefreshing(false);
        
        // The slot is freed before the null check, so an empty response still lets the next fetch
        // start.
        commentsRequest = null;
        if (response == null || response.data == null) {
            return;
        }

        // scroll true marks a full reload: the list is cleared before adding, so a reload replaces
        // rows instead of duplicating them.
        if (scroll) {
            adapter.clear();
        }
        
        // The total count passed on is the post's comment count when a post is loaded, and
        // otherwise the page size. For example, a post reporting 42 comments with a page of 20
        // passes 42, while replies mode with no post and 20 replies passes 20.
        if (postResponse == null) {
            adapter.addComments(response, response.data.size());
        } else {
            adapter.addComments(response, postResponse.data.getCommentCount());
        }
        
        // The cursor is kept only while older pages exist; otherwise it falls back to FIRST_PAGE.
        if (response.paging.hasPreviousPage()) {
            this.paging = response.paging;
        } else {
            this.paging = Paging.FIRST_PAGE;
        }
        
        if (scroll) {
            // 마지막 항목으로 스크롤
            getListView().postDelayed(() -> getListView().setSelection(getListView().getCount() - 1), 100L);
        }
    }
    
    @Override public void restoreState(Bundle bundle) {
        super.restoreState(bundle);
        
        Bundle arguments = getArguments();
        if (arguments != null) {
            articleId = arguments.getInt("com.naver.glink.ARG_ARTICLE_ID");
            // Defaults to -1 when the argument is absent, as with the two shorter newInstance
            // variants.
            menuId = arguments.getInt("com.naver.glink.ARG_MENU_ID", -1);
            Comment comment = arguments.getParcelable("com.naver.glink.ARG_PARENT_COMMENT_JSON");
            // parentComment is set only when present, so restoring without the argument leaves any
            // earlier value in place.
            if (comment != null) {
                parentComment = comment;
            }
            showCommentEdit = arguments.getBoolean("com.naver.glink.ARG_SHOW_COMMENT_EDIT", false);
        }
    }
    
    @Override @SuppressLint("InflateParams") public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.moot_fragment_article, null, false);
    }
    
    @Override @SuppressLint("ClickableViewAccessibility") public void onViewReady(View view, Bundle bundle) {
        super.onViewReady(view, bundle);
        
        // The background is white1 in article mode and white2 in replies mode.
        view.setBackgroundColor(
            ContextCompat.getColor(getContext(), isArticleMode() ? R.color.white1 : R.color.white2));
        
        // The adapter is built with this view as its host and the same mode flag.
        adapter = new ArticleFragmentHost(getContext(), this, isArticleMode());
        setListAdapter(adapter);
        
        getListView().setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // On release, the input closes when the horizontal or the vertical travel
                    // since the press is under 5 px; a press at (10,10) released at (12,200) still
                    // closes it, because x moved only 2 px.
                    if (commentInputView != null && commentInputView.isAttachedToWindow() && (Math.abs(downX - event.getX()) < 5 || Math.abs(downY - event.getY()) < 5)) {
                        hideCommentInput();
                    }
                }
                // Returns false so the list still receives every touch for scrolling and item
                // clicks.
                return false;
            }
        });
        getListView().setRecyclerListener(new AbsListView.RecyclerListener() {
            private void recycleView(View view) {
                // Only views whose tag is a RecyclableHolder are recycled. Untagged rows and other
                // tags are left alone.
                if (!(view == null || view.getTag() == null || !(view.getTag() instanceof RecyclableHolder))) {
                    ((RecyclableHolder) view.getTag()).recycle();
                }
            }
            
            @Override public void onMovedToScrapHeap(View view) {
                // Exceptions from recycling a row are logged at debug level and swallowed, so
                // scrolling goes on.
                try {
                    recycleView(view);
                } catch (Exception e) {
                    Log.d(this.getClass().getSimpleName(), "exception:", e);
                }
            }
        });
        
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(new int[]{AppSdk.getTheme().primaryColor});
        swipeRefreshLayout.setOnRefreshListener(ArticleRefreshListener.create(this));
        
        backView = view.findViewById(R.id.back);
        
        // Back returns to the previous child tab rather than finishing anything here.
        backView.setOnClickListener(v -> TabsHelper.selectLastChild());
        
        commentWriteView = view.findViewById(R.id.comment_write);
        AppSdk.getTheme().applyTint(commentWriteView, R.drawable.cf_btn_flcomment);
        // Starts a new top-level comment on this post; writeReply still checks that the post is
        // loaded, the login and the comment permission.
        commentWriteView.setOnClickListener(
            v -> writeReply(new Comment(AppSdk.getChannelConfig().getLoungeNo(), menuId, articleId)));
        
        commentInputView = TextInputFragmentView.create(getContext());
        // The presenter's origin follows the mode: ARTICLE without a parent comment, REPLIES with
        // one.
        commentInputPresenter = new MootCommentInputPresenter(commentInputView,
            isArticleMode() ? MootCommentInputPresenter.From.ARTICLE
                : MootCommentInputPresenter.From.REPLIES);
        
        // The first load runs last, after the adapter and swipeRefreshLayout that its result
        // handlers use have been set up.
        refresh();
    }
    
    /**
     * Closes any open input before reloading, so a half-written comment is not left over the new
     * data.
     */
    final void onTriggerRefresh() {
        hideCommentInput();
        refresh();
    }
    
    @Override public void markResumed() {
        super.markResumed();
        
        hideCommentInput();
        // Removes the page callback registered in onSelected, so it does not pile up across
        // re-entries.
        PlugFragmentManager.getInstance().removeCallback(pageListener);
    }
    
    @Override public void onSelected() {
        super.onSelected();
        
        backView.setVisibility(View.VISIBLE);
        // The floating comment button is shown only in article mode.
        commentWriteView.setVisibility(hasParentComment() ? View.GONE : View.VISIBLE);
        
        PlugFragmentManager manager = PlugFragmentManager.getInstance();
        pageListener = () -> {
            // Recomputed on every page change: while a text input entry is on the manager's back
            // stack, both the back and comment buttons hide, and the comment button stays hidden
            // in replies mode.
            boolean inputShowing = TextInputFragmentView.hasBackStackEntry(manager);
            backView.setVisibility(inputShowing ? View.GONE : View.VISIBLE);
            commentWriteView.setVisibility(!hasParentComment() && !inputShowing ? View.VISIBLE : View.GONE);
        };
        // Registered on each selection; markResumed removes it, which keeps callbacks from piling
        // up.
        manager.addCallback(pageListener);
        
        if (showCommentEdit) {
            showCommentEdit = false;
            Comment comment = new Comment(AppSdk.getChannelConfig().getLoungeNo(), menuId, articleId);
            // Mentions the parent comment's number, or -1 in article mode, where there is no
            // parent.
            comment.setMentionCommentNo(getParentCommentNo());
            writeReply(comment);
        }
        
        // Logs the scene entry with the article id as a string.
        JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.ARTICLE_DETAIL, String.valueOf(articleId));
    }
    
    //======================================================================================
    // Common
    //======================================================================================
    private boolean hasWritePermission() {
        return true;
    }
    
    private boolean hasPermission() {
        return true;
    }
    
    /**
     * The liked state comes from the adapter, not from postResponse.
     */
    private boolean isPostLiked() {
        return adapter.isLiked();
    }

    final void showCommentPermissionError() {
        String message = getString(R.string.comment_write_permission_error);
        AlertDialogFragmentView.messageDialog(getContext(), message).show();
    }

    final void showWritePermissionError() {
        String message = getString(R.string.write_permission_error);
        AlertDialogFragmentView.messageDialog(getContext(), message).show();
    }
    
    /**
     * Each caller passes the listener of its own action, which resumes after login.
     */
    private void showLoginDialog(LoggedInListener listener) {
        // The listener passed in decides which action resumes after the login.
        LoginHelper.getInstance().builder(getContext(), listener)
            .setMessage(getString(R.string.need_login), null).show();
    }
    
    final boolean isEditAllowed() {
        return false;
    }
    
    /**
     * Article mode is defined only by the absence of a parent comment.
     */
    private boolean isArticleMode() {
        return !hasParentComment();
    }
    
    private boolean isMyArticle() {
        // Compares the post author's user number with the current member's; it needs a loaded
        // post.
        return postResponse.data.getAuthor().getUserNo() == LoginManager.getCurrentUserNo();
    }
    
    private void confirmDeleteComment(Comment comment) {
        // Closes the input first so the dialog is not shown over an open editor.
        hideCommentInput();
        AlertDialogFragmentView.twoButtonDialog(getContext(), getString(R.string.delete_confirm_message))
            .setListener(new AlertDialogFragmentView.DialogListener() {
                @Override public void onPositive(DialogInterface dialog, int which) {
                    MootRequests.deleteComment(AppSdk.getChannelConfig().getLoungeNo(), menuId, articleId, comment.getCommentNo(),
                        response -> {
                            if (postResponse != null && postResponse.data != null) {
                                // The cached comment count is lowered so later addComments calls
                                // receive a total that matches the shorter list, for example 42
                                // becoming 41.
                                postResponse.data.setCommentCount(postResponse.data.getCommentCount() - 1);
                            }
                            // Only the deleted comment is removed from the adapter; nothing is
                            // refetched.
                            adapter.removeComment(comment);
                        },
                        error -> Toast.makeText(MootArticleFragmentView.this.getContext(), "Failed to delete a comment",
                            Toast.LENGTH_LONG).show());
                }
            })
            .show();
    }
    
    private void reportArticle(boolean confirmed) {
        if (!isLoggedIn()) {
            // The resumed action reruns reportArticle(false), so the member still confirms after
            // logging in.
            LoginHelper.getInstance().builder(getContext(), LoggedInListener.forReportArticle(this))
                .setMessage(getString(R.string.need_login), null).show();
            return;
        }
        // Unconfirmed calls only show the dialog; its positive button calls back with true, and
        // the login check then passes.
        if (!confirmed) {
            AlertDialogFragmentView.twoButtonDialog(getContext(), getString(R.string.article_report_alert_message))
                .setListener(new AlertDialogFragmentView.DialogListener() {
                    @Override public void onPositive(DialogInterface dialog, int which) {
                        reportArticle(true);
                    }
                })
                .show();
            return;
        }
        
        // The loading state is hidden in both result callbacks, and failures show the server's
        // error message.
        showLoading();
        MootRequests.reportArticle(
            AppSdk.getChannelConfig().getLoungeNo(),
            menuId,
            articleId,
            response -> {
                hideLoading();
                Toast.makeText(getContext(), getString(R.string.article_report_completed), Toast.LENGTH_LONG).show();
            },
            error -> {
                hideLoading();
                Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
            });
    }

    public void openInMootApp() {
        MootAppLauncher.openPost(AppSdk.getCurrentActivity(), AppSdk.getChannelConfig().getLoungeNo(), this.menuId, this.articleId, false);
    }

    public void togglePostTranslation() {
        adapter.togglePostTranslation(this.articleId);
    }

    public void toggleCommentTranslation(Comment comment) {
        adapter.toggleCommentTranslation(comment);
    }

    public boolean isLoggedIn() {
        return LoginManager.isLoggedIn();
    }

    private void reportComment(Comment comment) {
        // Unlike the post report, a comment report is sent without a confirmation dialog.
        if (!isLoggedIn()) {
            LoginHelper.getInstance().builder(getContext(), LoggedInListener.forReportComment(this, comment))
                .setMessage(getString(R.string.need_login), null).show();
            return;
        }
        
        showLoading();
        MootRequests.reportComment(
            AppSdk.getChannelConfig().getLoungeNo(),
            menuId,
            articleId,
            comment.getCommentNo(),
            response -> {
                hideLoading();
                Toast.makeText(getContext(), getString(R.string.article_report_completed), Toast.LENGTH_LONG).show();
            },
            error -> {
                hideLoading();
                Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
            });
    }

    private void editComment(Comment c) {
        // The input receives a copy carrying the original text rather than the list's own
        // instance; the list changes only when onCommentEvent calls updateComment.
        Comment copy = c.copyComment();
        copy.setText(c.getText());
        writeReply(copy);
    }

    public void onCommentClicked(Comment c, boolean isReplyClicked) {
        // In replies mode, tapping a comment starts a reply here that mentions the tapped comment;
        // in article mode it opens the replies screen for it.
        if (hasParentComment()) {
            Comment comment = new Comment(AppSdk.getChannelConfig().getLoungeNo(), menuId, articleId);
            comment.setMentionCommentNo(c.getCommentNo());
            writeReply(comment);
        } else {
            final boolean hasPermission = hasWritePermission();
            // The error appears only for a logged-in member who tapped reply without write
            // permission.
            if (isReplyClicked && !hasPermission && isLoggedIn()) {
                showCommentPermissionError();
                return;
            }
            
            hideCommentInput();
            TabsHelper.showMootReplies(articleId, menuId, postResponse, c, isReplyClicked);
        }
    }

    void loadOlderComments() {
        hideCommentInput();

        // Older pages load only in article mode; in replies mode the call just closes the input.
        if (isArticleMode()) {
            requestOlderComments();
        }
    }
    
    final boolean hasParentComment() {
        return parentComment != null;
    }

    long getParentCommentNo() {
        // Returns -1 when there is no parent comment.
        return parentComment == null ? -1 : parentComment.getCommentNo();
    }
    
    @Override
    public void refresh() {
        if (isArticleMode()) {
            loadArticle();
        } else {
            // The parent comment number is narrowed from long to int for the replies request.
            loadCommentAt((int) parentComment.getCommentNo().longValue());
        }
    }

    final void toggleLike() {
        if (!isLoggedIn()) {
            // Not logged in: the dialog's listener toggles again once the login and reload are
            // done.
            showLoginDialog(LoggedInListener.forLike(this));
            return;
        }
        
        if (!hasPermission()) {
            AlertDialogFragmentView.messageDialog(getContext(), getString(R.string.no_permissions)).show();
            return;
        }
        
        // Sends the opposite of the adapter's state: liked true sends an unlike. The adapter
        // changes only when onFlagResultSucceeded reports success.
        boolean isLike = !isPostLiked();
        MootRequests.setLike(
            isLike,
            AppSdk.getChannelConfig().getLoungeNo(),
            menuId,
            articleId,
            ArticleFlaggedResponseListener.create(this, isLike),
            ArticleFailureCallback.create(this));
    }
    
    final void onFlagResultSucceeded(boolean isLike, MootResponses.NullResponse response) {
        adapter.setLiked(isLike);
    }
    
    /**
     * A failed like request leaves the adapter's liked flag as it was.
     */
    final void onAttitudeDeliveryFailed(PlugError error) {
    }

    public void showCommentMenu(View target, final Comment c) {
        hideCommentInput();
        
        // The member's own comment offers edit and delete with report hidden; anyone else's offers
        // only report.
        if (c.isMine()) {
            PopupMenu showCommentMenu = PopupMenus.show(target, R.menu.article_more_actions, CommentMenuItemListener.create(this, c));
            showCommentMenu.getMenu().findItem(R.id.contents_report).setVisible(false);
        } else {
            PopupMenu showCommentMenu = PopupMenus.show(target, R.menu.article_more_actions, CommentReportMenuListener.create(this, c));
            
            showCommentMenu.getMenu().findItem(R.id.contents_edit).setVisible(false);
            showCommentMenu.getMenu().findItem(R.id.contents_delete).setVisible(false);
        }
    }
    
    final boolean onCommentMenuItemClick(Comment c, MenuItem item) {
        if (item.getItemId() == R.id.contents_edit) {
            editComment(c);
        } else if (item.getItemId() == R.id.contents_delete) {
            confirmDeleteComment(c);
        }
        // Returns true for any item, so the click counts as handled even when no branch matched.
        return true;
    }
    
    final boolean onCommentReportMenuItemClick(Comment c, MenuItem item) {
        if (item.getItemId() == R.id.contents_report) {
            reportComment(c);
        }
        return true;
    }

    @Subscribe public void onPostWritten(MootWriteFragmentView.WriteCompleteEvent e) {
        // Any completed write reloads the whole screen in its current mode.
        refresh();
    }

    @Subscribe public void onCommentEvent(MootCommentInputPresenter.CommentEvent e) {
        // A new comment in article mode raises the cached count and reloads with scroll true,
        // which clears the list and jumps to the end. In replies mode the replies are refetched at
        // the new comment's number, and an edited comment is updated in place.
        if (e.comment.isNewComment()) {
            if (isArticleMode()) {
                // Reads postResponse without a null check, so this path needs the post to be
                // loaded.
                postResponse.data.setCommentCount(postResponse.data.getCommentCount() + 1);
                reloadCommentList(true);
            } else {
                loadCommentAt((int) e.response.data.commentNo);
            }
        } else {
            adapter.updateComment(e.comment);
        }
    }

    @Subscribe public void onArticleEvent(ArticleEvent e) {
        // Only the article with a matching number refreshes the adapter, and only in article mode.
        if (isArticleMode() && e.articleNo == articleId) {
            adapter.refresh();
        }
    }

    /**
     * An SDK refresh closes the input and redraws only the rows currently on screen.
     */
    @Subscribe public void onSdkEvent(AppSdk.SdkRefreshEvent e) {
        hideCommentInput();
        updateVisibleItems();
    }

    public void showArticleMenu(View target) {
        hideCommentInput();
        
        PopupMenu showArticleMenu =
            PopupMenus.show(target, R.menu.article_more_actions, ArticleMenuClickListener.create(this));
        
        // The author sees edit and delete with report hidden; other members see only report.
        if (isMyArticle()) {
            showArticleMenu.getMenu().findItem(R.id.contents_report).setVisible(false);
        } else {
            showArticleMenu.getMenu().findItem(R.id.contents_edit).setVisible(false);
            showArticleMenu.getMenu().findItem(R.id.contents_delete).setVisible(false);
        }
    }
    
    final boolean onArticleMenuClicked(MenuItem item) {
        if (item.getItemId() == R.id.contents_edit) {
            // isEditAllowed returns false, so choosing edit shows the dialog offering
            // openInMootApp.
            if (isEditAllowed()) {
                PermissionChecks.check(AppSdk.getContext(), AppSdk.getChannelConfig().getLoungeNo(), menuId,
                    Permissions.Permission.POST_WRITE, allowed -> {
                        if (allowed) {
                            ArticleActions.openWriting(getContext(), (int) postResponse.data.getPostNo());
                        } else {
                            showWritePermissionError();
                        }
                    });
            } else {
                showConfirmDialog(R.string.moot_not_support_modify);
            }
        } else if (item.getItemId() == R.id.contents_delete) {
            // The confirm button hands the deletion to ArticleDeleteListener.
            AlertDialogFragmentView.twoButtonDialog(AppSdk.getContext(),
                AppSdk.getContext().getString(R.string.delete_confirm_message))
                .setListener(new ArticleDeleteListener(this))
                .show();
        } else if (item.getItemId() == R.id.contents_report) {
            reportArticle(false);
        }
        return true;
    }
    
    private void writeReply(Comment comment) {
        // While the post is still loading in article mode, the call does nothing; replies mode
        // does not need the post.
        if (isArticleMode() && postResponse == null) {
            return;
        }
        if (!isLoggedIn()) {
            showLoginDialog(LoggedInListener.forComment(this, comment));
            return;
        }
        // The permission check is asynchronous and scoped to menuId; input opens only when the
        // check allows it.
        PermissionChecks.check(AppSdk.getContext(), AppSdk.getChannelConfig().getLoungeNo(), menuId,
            Permissions.Permission.COMMENT_WRITE, allowed -> {
                if (allowed) {
                    commentInputPresenter.startInput(comment);
                } else {
                    showCommentPermissionError();
                }
            });
    }
    
    private void showConfirmDialog(int messageId) {
        AlertDialogFragmentView.twoButtonDialog(getContext(), getString(messageId))
            .setListener(new AlertDialogFragmentView.DialogListener() {
                // Confirming opens the post through openInMootApp.
                @Override public void onPositive(DialogInterface dialog, int which) {
                    openInMootApp();
                }
            })
            .show();
    }
    
    private void updateVisibleItems() {
        // Returns when called before onViewReady has created the adapter.
        if (adapter == null)
            return;
        
        // The visible range is taken from the list view and handed to the adapter, which redraws
        // only those rows.
        int firstVisible = getListView().getFirstVisiblePosition();
        int lastVisible = getListView().getLastVisiblePosition();
        adapter.updateVisibleRange(getListView(), firstVisible, lastVisible);
    }
    
    public void hideCommentInput() {
        // close is called only while the input is visible, so repeated calls do nothing.
        if (commentInputView.getVisibility() == View.VISIBLE) {
            commentInputView.close();
        }
    }
    
    private void showProfile(String userId, boolean isMine) {
        // Used by the login resume path, which skips closing the input.
        TabsHelper.showProfile(userId, isMine);
    }

    public void openProfile(String userId, boolean isMine) {
        // The public entry closes any open input before showing the profile.
        hideCommentInput();
        showProfile(userId, isMine);
    }
    
    public void onLikeClicked() {
        hideCommentInput();
        toggleLike();
    }
    
    /** A photo of the post was tapped; the viewer opens over the screen. */
    public void onPhotoClicked() {
        hideCommentInput();
    }
    
    public static void setStaffIconResource(ImageView imageView, int staffType) {
        // Any staff type other than 99 or 999, including 0, hides the icon.
        switch (staffType) {
            case 99: // 스태프
                imageView.setImageResource(R.drawable.pl_icon_pfstaff);
                imageView.setVisibility(View.VISIBLE);
                break;
            case 999: // 팬마스터
                imageView.setImageResource(R.drawable.pl_icon_pfmaster);
                imageView.setVisibility(View.VISIBLE);
                break;
            default:
                imageView.setVisibility(View.GONE);
                break;
        }
    }

    public void openBoard(int boardNo) {
        // Leaves this screen for the previous tab before opening the board's article list.
        TabsHelper.selectLastChild();
        TabsHelper.showArticles(boardNo, true, false);
    }
    
    @Override
    public void openSnippetUrl(Post.Content.Snippet snippet) {
        // Opens the snippet's URL with a plain ACTION_VIEW intent started from this view's
        // context.
        Uri webpage = Uri.parse(snippet.getUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        getContext().startActivity(intent);
    }
    
    @Override
    public void onPollSubjectToggled(PollSelection selection, boolean deselect, long pollNo, Post.Content.Poll poll, Post.Content.Poll.Subject subject) {
        // Not logged in: the login listener only reloads the post, and the member then picks
        // again.
        if (!isLoggedIn()) {
            showLoginDialog(LoggedInListener.forPoll(this));
            return;
        }
        
        showLoading();
        // Board and post numbers come from the adapter's model rather than from menuId and
        // articleId.
        ArticleModel model = adapter.getModel();
        MootRequests.votePoll(deselect, AppSdk.getChannelConfig().getLoungeNo(), model.getBoardNo(), model.getPostNo(), pollNo, subject.getSubjectNo(),
                ArticlePollResponseListener.create(this, selection, deselect, pollNo, poll, subject),
                error -> {
                    hideLoading();
                    Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                });
    }
    
    @Override
    public void onPollVoted(long pollNo) {
        ArticleModel model = adapter.getModel();
        MootRequests.requestPollResult(AppSdk.getChannelConfig().getLoungeNo(), model.getBoardNo(), model.getPostNo(), pollNo,
                response -> refresh(), ArticleErrorLogger.getInstance());
    }
    
    static void onRequestFailed(PlugError error) {
    }
    
    final void onVoteResultSucceeded(PollSelection selection, boolean deselect, long pollNo, Post.Content.Poll poll,
                                     Post.Content.Poll.Subject subject, MootResponses.NullResponse response) {
        // Clears the loading state shown in onPollSubjectToggled, then applies the pick or removal
        // to the adapter.
        hideLoading();
        adapter.applyPollVote(selection, deselect, pollNo, poll, subject);
    }
    
    /**
     * Event matched against articleId by number in onArticleEvent.
     */
    static class ArticleEvent {
        int articleNo;
    }
}
