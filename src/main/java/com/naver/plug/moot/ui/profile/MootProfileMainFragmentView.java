/*
 * Shows a lounge user profile, either the signed-in user's own or another user's chosen by id,
 * with nickname, level title, profile image and post, comment and like counts. restoreState reads
 * the arguments that newInstance stores. onViewReady then binds the layout, settles which user id
 * to show and requests cafe info; only on success does checkLoginState choose between a sign-in
 * overlay and refresh. refresh sends a lounge-user request; onUserResponse fills the header and
 * starts a second lounge-user request for counts and image, while onResponseError handles
 * failures. Join, terms or login errors lay a CafeJoinView or CafeInfoView into the root container
 * until removeCafeViews takes it out.
 */
package com.naver.plug.moot.ui.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkEventHelper;
import com.naver.plug.PlugDrawables;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.login.CafeLoginStore;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.profile.CafeInfoView;
import com.naver.plug.cafe.ui.profile.CafeJoinView;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.CafeUtils;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.UserInfoStore;
import com.naver.plug.cafe.util.image.ImageLoader;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.login.LoginManager;
import com.naver.plug.moot.ui.viewer.ImageViewerLauncher;
import com.naver.plug.moot.util.ImageUrlBuilder;
import com.naver.plug.moot.util.MootAccount;
import com.squareup.otto.Subscribe;

public class MootProfileMainFragmentView extends PlugFragmentView {
    /**
     * Nickname from the latest user response; the nickname dialog starts from it.
     */
    String userName;
    /**
     * Set only by onUserCountsResponse and used by the image viewer tap, the nickname dialog and
     * the image load, so it stays null until a counts response arrives.
     */
    String profileImageUrl;
    ImageView profileImage;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView articleCountText;
    TextView commentCountText;
    TextView likeCountText;
    /**
     * The inflated root; null until onViewReady, which is why both overlay methods return early
     * while it is null.
     */
    private ViewGroup rootContainer;
    private View profileInfoLayout, articlesLayout, liveLayout;
    private CafeJoinView cafeJoinView;
    private CafeInfoView cafeInfoView;
    private TextView nicknameText, visitCountText;
    /**
     * User number whose profile is shown; onViewReady sets it, and for the own profile
     * requestUserInfo replaces it on each refresh.
     */
    private int userId;
    /**
     * Raw id from the arguments; read only for another user's profile, so it stays null for the
     * own profile.
     */
    private String otherUserId;
    /**
     * Starts as the argument flag, but onViewReady clears it when the requested id matches the
     * signed-in user.
     */
    private boolean isOtherProfile;

    public MootProfileMainFragmentView(Context context) {
        super(context);
    }

    /**
     * targetUserId must parse as an integer whenever otherProfile is true, because onViewReady
     * passes it to Integer.valueOf and would throw NumberFormatException otherwise.
     */
    public static MootProfileMainFragmentView newInstance(Context context, boolean otherProfile, String targetUserId, boolean isMyProfile) {
        MootProfileMainFragmentView fragment = new MootProfileMainFragmentView(context);
        Bundle b = new Bundle();
        b.putBoolean("com.naver.glink.OTHERPROFILE", otherProfile);
        b.putString("com.naver.glink.OTHERPROFILE_ID", targetUserId);
        b.putBoolean("com.naver.glink.IS_MY_PROFILE", isMyProfile);
        fragment.setArguments(b);
        return fragment;
    }

    public static MootProfileMainFragmentView newDefaultInstance(Context context) {
        // The "-1" id is never parsed, because otherProfile is false.
        return newInstance(context, false, "-1", true);
    }

    private void requestUserInfo() {
        // For the own profile the id is re-read from LoginManager, narrowed from long to int,
        // overriding the CafeLoginStore value onViewReady chose.
        if (!isOtherProfile) userId = (int) LoginManager.getCurrentUserNo();
        MootRequests.requestLoungeUser(userId, MainLoungeUserListener.create(this), MainErrorListener.create(this));
    }

    /**
     * Keeps the nickname for the dialog; refreshViews then binds the header and starts the counts
     * request.
     */
    final void onUserResponse(MootResponses.MootLoungeUserResponse response) {
        userName = response.data.currentUserName;
        refreshViews(response);
    }

    final void onResponseError(PlugError error) {
        // Checked in order: a pending join only shows a message and leaves the views as they are;
        // need-join and agree-terms errors hide the list and show the join overlay; a login error
        // signs out and shows the cafe info overlay; anything else shows its message.
        if (error.isPendingJoinError()) {
            TabsHelper.hideTabsProgress();
            showError(getString(R.string.waiting_join_apply_message));
        } else if (!error.isNeedJoinError() && !error.isAgreeTermsError()) {
            // These are the same steps checkLoginState takes when no login id is stored.
            if (error.isLoginError()) {
                LoginHelper.getInstance().logout(getContext());
                TabsHelper.hideTabsProgress();
                swipeRefreshLayout.setVisibility(View.GONE);
                showCafeInfoView();
            } else {
                showError(error.errorMessage);
            }
        } else {
            TabsHelper.hideTabsProgress();
            swipeRefreshLayout.setVisibility(View.GONE);
            showCafeJoinView(error);
        }
    }

    private void showLiveBlank() {
        // Runs on every successful load, so the live row always ends with its click listener
        // removed.
        articlesLayout.findViewById(R.id.profile_articles_live_blank).setVisibility(View.VISIBLE);
        liveLayout.setOnClickListener(null);
    }

    private void checkLoginState() {
        // Only the own profile needs a stored login id; another user's profile loads while signed
        // out. For example, after the logout dialog stores "", the own profile shows the cafe info
        // overlay instead of sending a request.
        if (isLoginIdEmpty() && !isOtherProfile) {
            LoginHelper.getInstance().logout(getContext());
            TabsHelper.hideTabsProgress();
            swipeRefreshLayout.setVisibility(View.GONE);
            showCafeInfoView();
        } else {
            // Overlays go first so a stale join or info view does not stay over the reloaded
            // profile.
            removeCafeViews();
            refresh();
        }
    }

    private boolean isLoginIdEmpty() {
        // True only for an empty stored id, which is the value the logout dialog writes.
        String targetLoginId = CafeLoginStore.getLoginId(AppSdk.getContext());
        return targetLoginId.equals("");
    }

    private void showNickNameDialog() {
        // The tag check keeps repeated taps from stacking a second dialog.
        if (PlugFragmentManager.getInstance().findFragmentByTag("nickName") != null) {
            return;
        }
        // The profile reloads only when the dialog reports a change, so closing it unchanged sends
        // no request.
        MootProfileModifyDialogFragmentView dialog = MootProfileModifyDialogFragmentView.newInstance(getContext(), userName, profileImageUrl, changed -> {
            if (changed) {
                refresh();
            }
        });
        // The timestamp suffix gives each back stack entry a distinct name.
        PlugFragmentManager.getInstance().beginTransaction().add(dialog, "nickName").addToBackStack(MootProfileModifyDialogFragmentView.class.getName() + System.currentTimeMillis()).commit();
    }

    private void setViewScale(View v) {
        View profileLayout = v.findViewById(R.id.profile_image_layout);
        View profileImageStroke = v.findViewById(R.id.profile_image_stroke);
        View copyright = v.findViewById(R.id.copyright);
        AppSdk.getConfig().setViewSize(this.profileImage, 70, 70);
        AppSdk.getConfig().setViewSize(profileLayout, 70, 70);
        AppSdk.getConfig().setViewSize(profileImageStroke, 70, 70);
        AppSdk.getConfig().setViewSize(copyright, AppSdk.isPlugMode() ? 56 : 86, AppSdk.isPlugMode() ? 14 : 18);
    }

    @Override
    public void onSelected() {
        // Re-checks login each time this tab is selected, but only while attached to a window.
        if (isAttachedToWindow()) checkLoginState();
    }

    private void showCafeJoinView(final PlugError error) {
        // Returns before onViewReady has set the root, or while a join overlay already exists, so
        // repeated errors never add a second one.
        if (rootContainer == null || cafeJoinView != null) return;
        cafeJoinView = new CafeJoinView(getContext());
        cafeJoinView.bindError(getContext(), error);
        cafeJoinView.bindCafeInfo(getContext(), cafeJoinView, CafeRequests.getCafeInfo(), isAttachedToWindow());
        ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        l.width = ViewGroup.LayoutParams.MATCH_PARENT;
        l.height = ViewGroup.LayoutParams.MATCH_PARENT;

        cafeJoinView.setLayoutParams(l);
        cafeJoinView.setCafeJoinListener(new CafeJoinView.CafeJoinListener() {
            @Override
            public void onJoinSuccess(Response response) {
                // After joining, the list is shown and reloaded, the overlay removed and the SDK's
                // joined event sent.
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                refresh();
                removeCafeViews();
                SdkEventHelper.notifyJoined();
            }

            @Override
            public void onJoinFailure(PlugError error) {
                AlertDialogFragmentView.messageDialog(getContext(), error.errorMessage).show();
            }

            @Override
            public void onLogoutRequested() {
                // Only the positive button of the confirmation signs out.
                AlertDialogFragmentView.twoButtonDialog(getContext(), getString(R.string.logout_confirm_message))
                        .setListener(new AlertDialogFragmentView.DialogListener() {
                            @Override
                            public void onPositive(DialogInterface dialog, int which) {
                                LoginHelper.getInstance().logout(getContext());
                                // Clearing the login id makes isLoginIdEmpty true, so the next
                                // checkLoginState on the own profile shows the cafe info overlay.
                                CafeLoginStore.setLoginId(getContext(), "");
                                TabsHelper.selectTab(Tab.Type.BANNERS);
                                Toast.makeText(getContext(), getString(R.string.logout_complete_message), Toast.LENGTH_SHORT).show();
                                removeCafeViews();
                                CafeUtils.afterLogout();
                            }
                        }).show();
            }
        });
        rootContainer.addView(cafeJoinView);
    }

    final void showCafeInfoView() {
        // The same guard as the join overlay: the root must exist and at most one info overlay is
        // kept.
        if (rootContainer == null || cafeInfoView != null) return;
        cafeInfoView = new CafeInfoView(getContext());
        ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        l.width = ViewGroup.LayoutParams.MATCH_PARENT;
        l.height = ViewGroup.LayoutParams.MATCH_PARENT;
        cafeInfoView.setLayoutParams(l);
        cafeInfoView.setOnCafeInfoListener(MainCafeInfoListener.create(this));
        rootContainer.addView(cafeInfoView);
    }

    // Reload the profile shortly after the cafe info view reports back.
    final void onCafeInfoClicked() {
        // Posted to the main looper after 300 ms, so the overlay removal and the new request run
        // on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            removeCafeViews();
            refresh();
        }, 300L);
    }

    @Override
    public void markPaused() {
        // Only delegates to the base class.
        super.markPaused();
    }

    public void removeCafeViews() {
        // Nulling each field after removal lets the show methods create it again; the fields are
        // only set while rootContainer is non-null, so it needs no check here.
        if (cafeInfoView != null) {
            rootContainer.removeView(cafeInfoView);
            cafeInfoView = null;
        }
        if (cafeJoinView != null) {
            rootContainer.removeView(cafeJoinView);
            cafeJoinView = null;
        }
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void bindUserInfo(final MootResponses.MootLoungeUserResponse response) {
        // With a null response the header is hidden, and loadUserCounts then hides the articles
        // section as well.
        if (response == null) {
            profileInfoLayout.setVisibility(View.GONE);
            return;
        }
        profileInfoLayout.setVisibility(View.VISIBLE);
        articlesLayout.setVisibility(View.VISIBLE);
        nicknameText.setText(response.data.currentUserName);
        // For example, displayLevel true, level 3 and title "Member" give "Lv3 Member"; with
        // displayLevel false only "Member" is shown.
        if (response.data.displayLevel) {
            visitCountText.setText("Lv" + response.data.level + " " + response.data.userTitle);
        } else {
            visitCountText.setText(response.data.userTitle);
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // isOtherProfile comes from the otherProfile flag of newInstance; the IS_MY_PROFILE
        // argument is never read here.
        if (getArguments() != null)
            isOtherProfile = getArguments().getBoolean("com.naver.glink.OTHERPROFILE");
        // For the own profile otherUserId stays null, and later code takes ids from the login
        // stores.
        if (isOtherProfile && getArguments() != null)
            otherUserId = getArguments().getString("com.naver.glink.OTHERPROFILE_ID");
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater layoutInflater) {
        // Inflated without a parent, so no parent layout params apply yet.
        return layoutInflater.inflate(R.layout.fragment_profile_main, null, false);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);

        // The root must be a ViewGroup, since both cafe overlays are added to it.
        rootContainer = (ViewGroup) view;
        profileInfoLayout = view.findViewById(R.id.profile_info_layout);
        // Both sections stay hidden until bindUserInfo receives a response.
        profileInfoLayout.setVisibility(View.GONE);
        articlesLayout = view.findViewById(R.id.profile_articles_layout);
        articlesLayout.setVisibility(View.GONE);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(new int[]{AppSdk.getTheme().primaryColor});
        swipeRefreshLayout.setOnRefreshListener(MainRefreshListener.create(this));

        View back = view.findViewById(R.id.back);
        // This reads the argument flag, before the same-user check below may clear it; back shows
        // only for another profile, the edit icon only for one's own.
        back.setVisibility(isOtherProfile ? View.VISIBLE : View.GONE);
        back.setOnClickListener(v -> TabsHelper.selectLastChild());

        View headerNickEdit;
        headerNickEdit = view.findViewById(R.id.header_nickname_setting);
        headerNickEdit.setVisibility(isOtherProfile ? View.GONE : View.VISIBLE);
        View header_nickname_layout = view.findViewById(R.id.header_mem_name_layout);
        header_nickname_layout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(final View v) {
                showNickNameDialog();
            }
        });
        // Both calls use the same flag, so taps cannot open the nickname dialog on another user's
        // profile.
        header_nickname_layout.setClickable(!isOtherProfile);
        header_nickname_layout.setEnabled(!isOtherProfile);
        nicknameText = (TextView) view.findViewById(R.id.header_nickname);
        TextView visitText = (TextView) view.findViewById(R.id.header_visit_text);
        visitCountText = (TextView) view.findViewById(R.id.header_visit_count);
        // The visit label stays hidden; visitCountText holds the level and title instead.
        visitText.setVisibility(View.GONE);
        profileImage = (ImageView) view.findViewById(R.id.profile_image);
        profileImage.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ImageViewerLauncher.launch(profileImageUrl);
            }
        });

        ImageView copyright = (ImageView) view.findViewById(R.id.copyright);
        Glide.with(getContext()).load(PlugDrawables.PLUG_COPYRIGHT_LOGO).asBitmap().fitCenter().into(copyright);

        View postLayout = view.findViewById(R.id.profile_articles_post_layout);
        View commentLayout = view.findViewById(R.id.profile_articles_comment_layout);
        View likeLayout = view.findViewById(R.id.profile_articles_like_layout);
        // 다른사람이 방문하는 경우 like 정보를 노출하지 않는다.
        // 다만 내 정보일 경우에는 isOtherProfile 타입이 맞아야 하므로 임시로 false로 세팅해준다. 아니라면 ID가 같은지 체크
        if (isOtherProfile) {
            // For example, opening another profile with id "42" while the stored user id is 42
            // turns it into the own profile, so likes show and the handlers below pass the profile
            // as one's own.
            if (Integer.valueOf(otherUserId) == CafeLoginStore.getUserId(getContext())) {
                isOtherProfile = false;
                likeLayout.setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.profile_articles_blank).setVisibility(View.VISIBLE);
                likeLayout.setOnClickListener(null);
                likeLayout.setVisibility(View.GONE);
            }
            // Both branches show the requested user, so the parsed argument becomes the id.
            userId = Integer.valueOf(otherUserId);
        } else {
            // This value is replaced by the LoginManager number on each refresh.
            userId = CafeLoginStore.getUserId(getContext());
        }
        liveLayout = view.findViewById(R.id.profile_articles_live_layout);
        postLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(final View v) {
                // These handlers pass the profile's user, together with whether the profile is the
                // viewer's own.
                TabsHelper.showProfileArticles(String.valueOf(userId), !isOtherProfile, ProfileTab.Type.WRITE);
            }
        });
        commentLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(final View v) {
                TabsHelper.showProfileArticles(String.valueOf(userId), !isOtherProfile, ProfileTab.Type.COMMENT);
            }
        });
        likeLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(final View v) {
                TabsHelper.showProfileArticles(String.valueOf(userId), !isOtherProfile, ProfileTab.Type.LIKE);
            }
        });
        // Gives the four row arrows the theme color.
        AppSdk.getTheme().applyThemeColor(view.findViewById(R.id.icon_post_go));
        AppSdk.getTheme().applyThemeColor(view.findViewById(R.id.icon_comment_go));
        AppSdk.getTheme().applyThemeColor(view.findViewById(R.id.icon_like_go));
        AppSdk.getTheme().applyThemeColor(view.findViewById(R.id.icon_live_go));
        articleCountText = (TextView) view.findViewById(R.id.article_count);
        commentCountText = (TextView) view.findViewById(R.id.written_comment_count);
        likeCountText = (TextView) view.findViewById(R.id.like_article_count);
        setViewScale(view);

        // User data is requested only through checkLoginState after cafe info succeeds; on failure
        // the error is shown and no user request is sent.
        CafeRequests.requestCafeInfo(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response data) {
                checkLoginState();
            }

            @Override
            public void onFailure(PlugError error) {
                showError(error);
            }
        });
    }

    @Override
    public void refresh() {
        // Each reload goes through this one request: login checks, join success, the nickname
        // dialog and the delayed cafe info callback.
        requestUserInfo();
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void loadUserCounts(final MootResponses.MootLoungeUserResponse response) {
        if (response == null) articlesLayout.setVisibility(View.GONE);
        if (response != null) {
            // For the own profile this uses the stored user id, not the LoginManager number that
            // the first request used.
            MootRequests.requestLoungeUser(isOtherProfile ? Integer.valueOf(otherUserId) : CafeLoginStore.getUserId(getContext()),
                    MainUserImageListener.create(this), MainSilentErrorListener.getInstance());
        }
    }

    /** The counts request's errors are ignored, so the counts keep their previous text. */
    static void onSilentResponseError(PlugError error) {
    }

    final void onUserCountsResponse(MootResponses.MootLoungeUserResponse response) {
        // The counts are shown and also written to the shared UserInfoStore, replacing whatever
        // user it held.
        MootResponses.MootLoungeUserResponse.LoungeUserResponse data = response.data;
        profileImageUrl = data.currentImageUrl;
        articleCountText.setText(String.valueOf(data.postCount));
        commentCountText.setText(String.valueOf(response.data.commentPostCount));
        likeCountText.setText(String.valueOf(response.data.likePostCount));
        UserInfoStore.getInstance().setUserNo(response.data.userNo);
        UserInfoStore.getInstance().setPostCount(response.data.postCount);
        UserInfoStore.getInstance().setCommentCount(response.data.commentPostCount);
        UserInfoStore.getInstance().setLikeCount(response.data.likePostCount);
        // For example, a Naver image URL ending in a.jpg loads as the thumbnail a.jpg?type=sa150;
        // any other URL first gets the user-profile media type from ImageUrlBuilder.
        if (ImageLoader.isNaverImageUrl(profileImageUrl)) {
            ImageLoader.loadThumbnail(profileImage, profileImageUrl + "?type=sa150");
        } else {
            String imageUrl = ImageUrlBuilder.withMediaType(profileImageUrl, MootAccount.USER_PROFILE);
            ImageLoader.loadImage(profileImage, imageUrl);
        }
    }

    @Override
    public void markResumed() {
        // Only delegates to the base class.
        super.markResumed();
    }

    private void refreshViews(final MootResponses.MootLoungeUserResponse response) {
        // Reached only after a successful response, so loading and the pull spinner are cleared
        // before binding.
        hideLoading();
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
        showLiveBlank();
        bindUserInfo(response);
        loadUserCounts(response);
    }

    @Subscribe
    public void onLoginStateChanged(LoginHelper.LoginChangedEvent event) {
        // Only sign-out events matter; the null check covers an event that arrives before
        // onViewReady has found the list.
        if (event != null && !event.loggedIn) {
            if (swipeRefreshLayout != null) swipeRefreshLayout.setVisibility(View.GONE);
        }
    }
}
