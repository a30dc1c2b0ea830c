package com.naver.plug.cafe.ui.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.ArticleApi;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentModels;
import com.naver.plug.cafe.api.requests.DeleteRequest;
import com.naver.plug.cafe.api.requests.RequestFactory;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.model.Comment;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.input.CommentInputPresenter;
import com.naver.plug.cafe.ui.input.TextInputFragmentView;
import com.naver.plug.cafe.ui.main.MainViewController;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.json.GsonHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

/**
 * Shows an article: its web page, with the article and its comments, under pull-to-refresh, a
 * back button and a button that opens the comment input.
 * <p/>
 * A comment's "Reply" or "Replies" link in the page opens its replies screen
 * ({@link ArticleFragmentView} in reply mode), with the input open for "Reply".
 */
public class WebViewArticleFragmentView extends PlugFragmentView {
    /**
     * The key under which newInstance stores the article id in the arguments.
     */
    private static final String ARG_ARTICLE_ID = "com.naver.glink.ARG_ARTICLE_ID";

    public static WebViewArticleFragmentView newInstance(Context context, int articleId) {
        WebViewArticleFragmentView fragment = new WebViewArticleFragmentView(context);
        Bundle args = new Bundle();
        args.putInt(ARG_ARTICLE_ID, articleId);
        fragment.setArguments(args);
        return fragment;
    }

    public WebViewArticleFragmentView(Context context) {
        super(context);
    }

    int articleId;
    /** What the member may do on the article; null until it has loaded. */
    ArticleApi.ArticleDetail articleInfo;

    private SwipeRefreshLayout swipeRefresh;
    private WebView webView;

    View backButton;
    View commentWriteButton;
    private TextInputFragmentView commentInput;
    private CommentInputPresenter commentPresenter;

    private PlugFragmentManager.ActionCallback fragmentListener;

    @Override public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments articleId stays 0.
            articleId = args.getInt(ARG_ARTICLE_ID);
        }
    }

    @SuppressLint("InflateParams")
    @Override public View createView(LayoutInflater inflater) {
        // With no parent given, the layout_ attributes of the XML root are not applied.
        return inflater.inflate(R.layout.fragment_web_view_article, null, false);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(new int[]{AppSdk.getTheme().primaryColor});
        swipeRefresh.setOnRefreshListener(WebViewArticleRefreshListener.create(this));

        webView = (WebView) view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page's script reaches PageScript as "plug"; only its @JavascriptInterface methods
        // can be called.
        webView.addJavascriptInterface(new PageScript(this), "plug");
        webView.setWebViewClient(new WebViewClient() {
            @Override public void onPageFinished(WebView view, String url) {
                // Every finished page load, whether first, pulled or after a comment, stops the
                // refresh spinner.
                swipeRefresh.setRefreshing(false);
            }
        });
        // A video's full screen in the page goes over the whole main window, and leaves it again.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override public void onShowCustomView(View view, CustomViewCallback callback) {
                MainViewController.showCustomView(view, callback);
            }

            @Override public void onHideCustomView() {
                MainViewController.hideCustomView();
            }
        });

        backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(WebViewArticleClickListener.getInstance());

        commentWriteButton = view.findViewById(R.id.comment_write);
        AppSdk.getTheme().applyTint(commentWriteButton, R.drawable.cf_btn_flcomment);
        commentWriteButton.setOnClickListener(WebViewArticleViewClickListener.create(this));

        commentInput = TextInputFragmentView.create(getContext());
        commentPresenter = new CommentInputPresenter(commentInput, CommentInputPresenter.From.ARTICLE);

        refresh();
    }

    /** Reload the article and its page. */
    @Override public void refresh() {
        // Shows the progress indicator; a pull-to-refresh reloads without it, since the swipe
        // spinner already shows.
        loadArticle(true, null);
    }

    /**
     * Loads the article's detail, then its page; onDone, when given, runs once the detail is in.
     */
    private void loadArticle(boolean showProgress, final Runnable onDone) {
        RequestFactory.article(articleId)
                .showProgress(showProgress)
                .execute(getContext(), new RequestListener<ArticleApi.ArticleDetail>() {
                    @Override public void onSuccess(ArticleApi.ArticleDetail detail) {
                        // The detail is stored before loadPage and onDone run, so a comment
                        // started from either sees it.
                        showContentView();
                        articleInfo = detail;
                        loadPage();
                        if (onDone != null) {
                            onDone.run();
                        }
                    }

                    @Override public void onFailure(PlugError error) {
                        // On failure articleInfo keeps its earlier value, so a failed reload does
                        // not stop commenting.
                        swipeRefresh.setRefreshing(false);
                        showError(error);
                    }
                });
    }

    private void loadPage() {
        // Built through a request only for its URL and the member's sign-in header.
        Request<Response> request = DeleteRequest.create("/articles/" + articleId + "/page");
        // The request's headers go with the URL so the page loads as the signed-in member.
        webView.loadUrl(request.getUrl(), request.getHeaders());
    }

    @Override public void markResumed() {
        super.markResumed();
        PlugFragmentManager manager = PlugFragmentManager.getInstance();
        // Created on each resume and removed in markPaused, so only one listener per screen is
        // registered with the shared manager.
        fragmentListener = WebViewArticleActionRunnable.create(this, manager);
        manager.addCallback(fragmentListener);
    }

    @Override public void markPaused() {
        super.markPaused();
        // An open input is closed before the callback is removed.
        hideCommentInput();
        // This must be the same instance that markResumed added; removing any other would leave
        // that one registered.
        PlugFragmentManager.getInstance().removeCallback(fragmentListener);
    }

    static void runFragmentAction(WebViewArticleFragmentView view, PlugFragmentManager manager) {
        // Hide the buttons while the text input is shown
        boolean inputShown = TextInputFragmentView.hasBackStackEntry(manager);
        view.backButton.setVisibility(inputShown ? View.GONE : View.VISIBLE);
        view.commentWriteButton.setVisibility(inputShown ? View.GONE : View.VISIBLE);
    }

    static void onBackClick(View v) {
        TabsHelper.selectLastChild();
    }

    static void onCommentWriteClick(WebViewArticleFragmentView view, View v) {
        // An id of -1 and a parent of -1 make a new comment on the article itself, addressed to no
        // one.
        view.writeComment(Comment.newComment(-1, view.articleId, -1, null));
    }

    static void onPageRefresh(WebViewArticleFragmentView view) {
        view.hideCommentInput();
        // Any open input is closed first.
        view.loadArticle(false, null);
    }

    static void handleComment(WebViewArticleFragmentView view, Comment comment) {
        view.writeComment(comment);
    }

    /**
     * Opens the comment input. The article's detail must have loaded, since it says whether the
     * member may comment; a logged-out member logs in first, and the input opens after the article
     * has reloaded for them.
     */
    private void writeComment(final Comment comment) {
        // Before the detail has loaded the tap is dropped, not queued.
        if (articleInfo == null) {
            return;
        }
        if (!LoginHelper.getInstance().isLogin(getContext())) {
            LoginHelper.getInstance().builder(getContext(), success -> {
                if (success) {
                    // The detail is reloaded because whether the member may comment depends on who
                    // is signed in; the input opens once it is in.
                    loadArticle(true, WebViewArticleCommentRunnable.create(this, comment));
                }
            }).setMessage(getString(R.string.need_login), null).show();
            return;
        }
        if (!articleInfo.isCommentWritable) {
            // The server's own explanation is preferred, with a generic message when it gives
            // none.
            String message = articleInfo.commentAuthDesc;
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.comment_write_permission_error);
            }
            AlertDialogFragmentView.messageDialog(getContext(), message).show();
            return;
        }
        commentPresenter.open(comment, articleInfo.cafeMemberLevel);
    }

    public void hideCommentInput() {
        // Has no effect unless the input is currently shown.
        if (commentInput.isAttachedToWindow()) {
            commentInput.close();
        }
    }

    /**
     * A comment or reply was written or edited on this article, here or in its replies screen
     * above: the page shows it after a reload.
     */
    @Subscribe public void onCommentInput(CommentInputPresenter.SubmitEvent e) {
        // A null response means the submit failed. Comments on other articles are ignored; only
        // the page reloads, not the detail.
        if (e.response == null || e.comment.articleId != articleId) {
            return;
        }
        loadPage();
    }

    /**
     * What the page's script calls, as the object "plug". The calls come on a thread of the
     * WebView's, so each one goes on to the main thread.
     */
    static class PageScript {
        private final WebViewArticleFragmentView view;

        PageScript(WebViewArticleFragmentView view) {
            this.view = view;
        }

        /**
         * Opens the replies of a comment, given as the JSON the comment lists give it in; with
         * reply true the input for a reply opens as well.
         */
        @JavascriptInterface
        public void showReplies(final String commentJson, final boolean reply) {
            // showReplies arrives on a WebView thread, so the work goes on to the main thread.
            view.post(() -> {
                CommentModels.ListedComment comment = GsonHelper.getGson().fromJson(commentJson,
                        CommentModels.ListedComment.class);
                view.hideCommentInput();
                TabsHelper.showReplies(view.articleId, view.articleInfo, comment, reply);
            });
        }
    }
}
