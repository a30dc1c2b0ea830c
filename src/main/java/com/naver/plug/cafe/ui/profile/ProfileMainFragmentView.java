/*
 * Shows a cafe member's profile screen: a header with image, nickname, grade and visit count, plus
 * post, comment, like and live counters that open the matching article lists. Loading runs as a
 * chain. onViewReady and onSelected reach requestProfile, which checks live status and login and
 * then calls refresh. refresh fetches live status again and passes it to requestProfileData, whose
 * success path stores and binds the result through applyProfile. When the user is logged out or
 * not a member, the refresh layout is hidden and a cafe info or join overlay is added to the root
 * view instead.
 */
package com.naver.plug.cafe.ui.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkEventHelper;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.PlugDrawables;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.api.requests.DeleteRequest;
import com.naver.plug.cafe.api.requests.RequestFactory;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.streaming.StreamingManager;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.ui.viewer.MediaViewerLauncher;
import com.naver.plug.cafe.util.ArticleUtils;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import app.cache.store.NetworkUtils;

/**
 * Its configuration arrives as arguments packed by newInstance and read back into fields by
 * restoreState. Those fields then steer both the view setup and which profile request is sent.
 */
public class ProfileMainFragmentView extends PlugFragmentView {
    /**
     * Opened in the media viewer when the loaded profile has no image of its own.
     */
    public static final String DEFAULT_PROFILE_IMAGE_URL = "https://cdn.example/static/m/cafe/plug/default/gl_desktop_profile_dimg.png";
    /**
     * If this substring appears in the image URL, the viewer asks for WIDE_TYPE_PARAM instead of
     * THUMB_TYPE_PARAM.
     */
    public static final String MCAFE_THUMB_HOST = "mcafethumb-phinf";
    public static final String WIDE_TYPE_PARAM = "type=wa1280";
    public static final String THUMB_TYPE_PARAM = "type=ff960_960_q50";

    /**
     * True when another member's profile is shown. It shows the back button, hides nickname
     * editing, and picks the member-specific request.
     */
    private boolean isOtherProfile;
    /**
     * Read only where isOtherProfile is true. In every other case the loaded profile's own
     * memberId is used instead.
     */
    private String otherProfileId;
    /**
     * Decides whether the like tab stays available, and is passed along to the article lists.
     */
    private boolean isMyProfile;

    private ViewGroup rootView;
    /**
     * Package-private. It is hidden whenever a login or join overlay covers the screen, and made
     * visible again when data is applied.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    private CafeInfoView cafeInfoView;
    private CafeJoinView cafeJoinView;

    private TextView nicknameView;
    private TextView gradeView;
    private View visitTextLayout;
    private TextView visitCountView;
    private TextView articleCountView;
    private TextView commentCountView;
    private TextView likeCountView;
    private TextView liveCountView;
    private ImageView profileImageView;

    /**
     * Null until the first profile response arrives. It is read later by the image, counter and
     * nickname click handlers.
     */
    private Responses.ProfileInfo profileInfo;

    /**
     * Both layouts start hidden in onViewReady. bindProfile makes them visible once a profile is
     * loaded.
     */
    View infoLayout;
    View articlesLayout;

    private View likeLayout;
    private View liveLayout;

    public ProfileMainFragmentView(Context context) {
        super(context);
    }

    /**
     * Opens the caller's own profile. The "-1" member id is never read, because otherProfile is
     * false.
     */
    public static ProfileMainFragmentView createDefault(Context context) {
        return newInstance(context, false, "-1", true);
    }

    /**
     * Packs the three flags into the arguments Bundle under the same keys that restoreState reads
     * back.
     */
    public static ProfileMainFragmentView newInstance(Context context, boolean otherProfile, String memberId, boolean myProfile) {
        ProfileMainFragmentView fragment = new ProfileMainFragmentView(context);
        Bundle args = new Bundle();
        args.putBoolean("com.naver.glink.OTHERPROFILE", otherProfile);
        args.putString("com.naver.glink.OTHERPROFILE_ID", memberId);
        args.putBoolean("com.naver.glink.IS_MY_PROFILE", myProfile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        // Without arguments the fields keep their Java defaults: false, null and false.
        if (getArguments() != null) {
            isOtherProfile = getArguments().getBoolean("com.naver.glink.OTHERPROFILE");
            otherProfileId = getArguments().getString("com.naver.glink.OTHERPROFILE_ID");
            isMyProfile = getArguments().getBoolean("com.naver.glink.IS_MY_PROFILE");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated with no parent, which is why the lint warning is suppressed. The root becomes
        // rootView and later hosts the overlays.
        return inflater.inflate(R.layout.fragment_profile_main, null, false);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        rootView = (ViewGroup) view;

        infoLayout = view.findViewById(R.id.profile_info_layout);
        // Hidden until a profile is bound, so an empty header and empty counters never show during
        // loading.
        infoLayout.setVisibility(View.GONE);
        articlesLayout = view.findViewById(R.id.profile_articles_layout);
        articlesLayout.setVisibility(View.GONE);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(AppSdk.getTheme().primaryColor);
        swipeRefreshLayout.setOnRefreshListener(() -> refresh());

        View backView = view.findViewById(R.id.back);
        // Only another member's profile offers the back button, which returns to the previous
        // child tab.
        backView.setVisibility(isOtherProfile ? View.VISIBLE : View.GONE);
        backView.setOnClickListener(v -> TabsHelper.selectLastChild());

        View modifyNickNameView = view.findViewById(R.id.header_nickname_setting);
        modifyNickNameView.setVisibility(isOtherProfile ? View.GONE : View.VISIBLE);

        View nicknameLayout = view.findViewById(R.id.header_mem_name_layout);
        nicknameLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showNicknameDialog();
            }
        });
        // Own profile only: tapping the nickname opens the modify dialog. On other profiles the
        // row is neither clickable nor enabled.
        nicknameLayout.setClickable(!isOtherProfile);
        nicknameLayout.setEnabled(!isOtherProfile);

        nicknameView = (TextView) view.findViewById(R.id.header_nickname);
        gradeView = (TextView) view.findViewById(R.id.header_grade);
        visitTextLayout = view.findViewById(R.id.header_visit_text);
        visitCountView = (TextView) view.findViewById(R.id.header_visit_count);

        profileImageView = (ImageView) view.findViewById(R.id.profile_image);
        profileImageView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Before the first load there is no URL to show, so the tap is ignored.
                if (profileInfo == null) {
                    return;
                }
                StringBuilder sb = new StringBuilder();

                // A missing or empty image falls back to the default image URL.
                if (TextUtils.isEmpty(profileInfo.profileImage)) {
                    sb.append(DEFAULT_PROFILE_IMAGE_URL);
                } else {
                    if (!profileInfo.profileImage.contains("type")) {
                        sb.append(profileInfo.profileImage);
                    } else {
                        // Replace the thumbnail type parameter with a larger image type
                        int typeIndex = profileInfo.profileImage.indexOf("type");
                        // Keeps everything before the first "type" and swaps in a larger size. For
                        // example, "a.jpg?type=s100" becomes "a.jpg?type=ff960_960_q50" when the
                        // URL lacks MCAFE_THUMB_HOST.
                        sb.append(profileInfo.profileImage, 0, typeIndex);

                        if (profileInfo.profileImage.contains(MCAFE_THUMB_HOST)) {
                            sb.append(WIDE_TYPE_PARAM);
                        } else {
                            sb.append(THUMB_TYPE_PARAM);
                        }
                    }

                }
                MediaViewerLauncher.showProfileImage(sb.toString());
            }
        });

        ImageView copyrightView = (ImageView) view.findViewById(R.id.copyright);
        Glide.with(getContext())
                .load(AppSdk.isPlugMode() ? PlugDrawables.PLUG_COPYRIGHT_LOGO : "https://cdn.example/static/m/plug/default/cafelogo_gray.png")
                .asBitmap()
                .fitCenter()
                .into(copyrightView);

        View postLayout = view.findViewById(R.id.profile_articles_post_layout);
        View commentLayout = view.findViewById(R.id.profile_articles_comment_layout);
        likeLayout = view.findViewById(R.id.profile_articles_like_layout);
        liveLayout = view.findViewById(R.id.profile_articles_live_layout);

        postLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Another member's list uses the id from the arguments. Your own list uses the
                // memberId of the loaded profile.
                TabsHelper.showProfileArticles(isOtherProfile ? otherProfileId : profileInfo.memberId, isMyProfile, ProfileTab.Type.WRITE);
            }
        });
        commentLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                TabsHelper.showProfileArticles(isOtherProfile ? otherProfileId : profileInfo.memberId, isMyProfile, ProfileTab.Type.COMMENT);
            }
        });
        likeLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                TabsHelper.showProfileArticles(isOtherProfile ? otherProfileId : profileInfo.memberId, isMyProfile, ProfileTab.Type.LIKE);
            }
        });
        liveLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                TabsHelper.showProfileArticles(isOtherProfile ? otherProfileId : profileInfo.memberId, isMyProfile, ProfileTab.Type.STREAMING);
            }
        });

        AppSdk.getTheme().applyThemeColor(view.findViewById(R.id.icon_post_go));
        AppSdk.getTheme().applyThemeColor(view.findViewById(R.id.icon_comment_go));
        AppSdk.getTheme().applyThemeColor(view.findViewById(R.id.icon_like_go));
        AppSdk.getTheme().applyThemeColor(view.findViewById(R.id.icon_live_go));

        articleCountView = (TextView) view.findViewById(R.id.article_count);
        commentCountView = (TextView) view.findViewById(R.id.written_comment_count);
        likeCountView = (TextView) view.findViewById(R.id.like_article_count);
        liveCountView = (TextView) view.findViewById(R.id.live_article_count);

        // These counters stay hidden until updateCounts knows whether the viewer is a member. The
        // live counter is not toggled here.
        articleCountView.setVisibility(View.GONE);
        commentCountView.setVisibility(View.GONE);
        likeCountView.setVisibility(View.GONE);

        // Applies the configured sizes to the image and logo before any content loads.
        setViewScale(view);

        // The first load waits for live status to come back, then requestProfile checks login and
        // triggers refresh.
        CafeRequests.requestLiveStatus(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response res) {
                requestProfile();
            }

            @Override
            public void onFailure(PlugError error) {
                showError(error);
            }
        });
    }

    @Override
    public void refresh() {
        // Live status is fetched again so the fresh LiveStatusResponse can be passed on.
        // bindProfile and updateCounts use it to decide member-only fields.
        CafeRequests.requestLiveStatus(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                if (response instanceof Responses.LiveStatusResponse) {
                    requestProfileData((Responses.LiveStatusResponse) response);
                }
            }

            @Override
            public void onFailure(PlugError error) {
                showError(error);
                // Stops the pull-to-refresh spinner, because requestProfileData, whose onFinally
                // normally stops it, is never reached on this path.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onSelected() {
        // Selecting the tab before its view is attached does not start a load.
        if (!isAttachedToWindow()) {
            return;
        }

        requestProfile();
        logEnterScene();
    }

    @Override
    public void markResumed() {
        super.markResumed();

        logEnterScene();
    }

    /**
     * Scene logging happens both on tab selection and on resume, and is tagged by login state.
     */
    private void logEnterScene() {
        if (LoginHelper.getInstance().isLogin(getContext())) {
            JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.PROFILE_USER);
        } else {
            JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.PROFILE_LOGIN);
        }
    }

    private void requestProfile() {
        CafeRequests.requestLiveStatus(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                if (response instanceof Responses.LiveStatusResponse) {
                    // A logged-out user gets a login flow that cannot be cancelled. Its callback
                    // decides between loading the profile and showing the cafe info overlay.
                    if (!LoginHelper.getInstance().isLogin(getContext())) {
                        LoginHelper.getInstance().builder(getContext(), loggedIn -> {
                            if (loggedIn) {
                                removeOverlayViews();
                                refresh();
                            } else {
                                // After the login is declined, the network is checked first, so an
                                // offline device gets the network error message rather than the
                                // info overlay.
                                if (!NetworkUtils.isConnected(getContext())) {
                                    showError(R.string.network_error);
                                    return;
                                }
                                // The profile content is hidden so that only the cafe info overlay
                                // remains visible.
                                swipeRefreshLayout.setVisibility(View.GONE);
                                addCafeInfoView();
                            }
                        }).setCancelable(false).start();
                    } else {
                        // Logged-in users also get the network check before any overlay is removed
                        // and data is reloaded.
                        if (!NetworkUtils.isConnected(getContext())) {
                            showError(R.string.network_error);
                            return;
                        }
                        removeOverlayViews();
                        refresh();
                    }
                }
            }

            @Override
            public void onFailure(PlugError error) {
                showError(error);
            }
        });
    }

    private void requestProfileData(final Responses.LiveStatusResponse liveStatus) {
        // One callback serves all four request variants below. Success binds the profile, failure
        // picks an overlay or a message, and onFinally runs after both outcomes.
        RequestListener<Responses.ProfileInfo> callback = new RequestListener<Responses.ProfileInfo>() {
            @Override
            public void onSuccess(Responses.ProfileInfo profileInfo) {
                onProfileLoaded(profileInfo);
            }

            public void onProfileLoaded(final Responses.ProfileInfo profileInfo) {
                // The loaded member, if any, is remembered before the views are bound.
                if (profileInfo != null) {
                    // Saved before binding, so other screens can look up the id of the member
                    // whose profile was last loaded.
                    ArticleUtils.saveProfileMemberId(getContext(), profileInfo.memberId);
                }
                applyProfile(profileInfo, liveStatus);
            }

            @Override
            public void onFailure(PlugError error) {
                // Pending-join shows a waiting message. Need-join or unaccepted terms show the
                // join overlay. A login error logs out and shows the info overlay. Anything else
                // shows the server's message.
                if (error.isPendingJoinError()) {
                    TabsHelper.hideTabsProgress();
                    showError(getString(R.string.waiting_join_apply_message));
                } else if (error.isNeedJoinError() || error.isAgreeTermsError()) {
                    TabsHelper.hideTabsProgress();
                    swipeRefreshLayout.setVisibility(View.GONE);
                    addCafeJoinView(error);
                } else if (error.isLoginError()) {
                    // A login error means the stored login is no longer accepted, so the local
                    // session is cleared before the info overlay is shown.
                    LoginHelper.getInstance().logout(getContext());
                    TabsHelper.hideTabsProgress();
                    swipeRefreshLayout.setVisibility(View.GONE);
                    addCafeInfoView();
                } else {
                    showError(error.errorMessage);
                }
            }

            @Override
            public void onFinally(Responses.ProfileInfo profileInfo, PlugError error) {
                finishLoading(profileInfo, error);
            }

            public void finishLoading(Responses.ProfileInfo profileInfo, PlugError error) {
                // The tab bar's spinner is hidden and the refresh indicator stopped after every profile
                // request, whether it succeeded or failed.
                TabsHelper.hideTabsProgress();
                swipeRefreshLayout.setRefreshing(false);
            }
        };

        // The request used depends on both whose profile is shown and the SDK region: Korea (glink)
        // or global (plug).
        if (isOtherProfile) {
            if (!AppSdk.isPlugMode()) {
                DeleteRequest.forMember(ProfileTab.Type.WRITE.getTypeName(), otherProfileId).execute(getContext(), callback);
            } else if (AppSdk.isPlugMode()) {
                RequestFactory.forMember(otherProfileId).execute(getContext(), callback);
            }
        } else {
            if (!AppSdk.isPlugMode()) {
                DeleteRequest.forMyProfile(ProfileTab.Type.WRITE.getTypeName()).execute(getContext(), callback);
            } else if (AppSdk.isPlugMode()) {
                RequestFactory.forMyProfile().execute(getContext(), callback);
            }
        }
    }

    private void updateArticleTabs(Responses.ProfileInfo profileInfo) {
        if (profileInfo == null) {
            return;
        }

        // The live tab needs two things: the profile must flag live, and StreamingManager must
        // report that a publisher is available.
        boolean liveAvailable = profileInfo.live && StreamingManager.isPublisherAvailable();
        View liveBlankView = articlesLayout.findViewById(R.id.profile_articles_live_blank);
        View postBlankView = articlesLayout.findViewById(R.id.profile_articles_blank);

        // There are four cases. Only the owner keeps the like tab. For others it is hidden and its
        // listener removed, and the post blank view is shown. The live tab stays clickable only
        // when live is available. Otherwise it is made unclickable and the live blank view shown.
        if (isMyProfile && liveAvailable) {
            postBlankView.setVisibility(View.GONE);
            likeLayout.setClickable(true);
            liveBlankView.setVisibility(View.GONE);
            liveLayout.setClickable(true);
        } else if (isMyProfile) {
            postBlankView.setVisibility(View.GONE);
            likeLayout.setClickable(true);
            liveBlankView.setVisibility(View.VISIBLE);
            liveLayout.setClickable(false);
        } else if (liveAvailable) {
            postBlankView.setVisibility(View.VISIBLE);
            // The listener is dropped as well as the view hidden, so the like list cannot be
            // opened for another member.
            likeLayout.setOnClickListener(null);
            likeLayout.setVisibility(View.GONE);
            liveBlankView.setVisibility(View.GONE);
            liveLayout.setClickable(true);
        } else {
            postBlankView.setVisibility(View.VISIBLE);
            likeLayout.setOnClickListener(null);
            likeLayout.setVisibility(View.GONE);
            liveBlankView.setVisibility(View.VISIBLE);
            liveLayout.setClickable(false);
        }
    }

    /**
     * Does nothing before onViewReady has set rootView. While an info overlay already exists,
     * repeated calls add nothing.
     */
    final void addCafeInfoView() {
        if (rootView == null) {
            return;
        }

        if (cafeInfoView == null) {
            cafeInfoView = new CafeInfoView(getContext());
            // The overlay fills the whole root view, covering the hidden profile content.
            ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
            cafeInfoView.setLayoutParams(layoutParam);
            // When the user acts on the info overlay, the content layout is restored with its
            // sections hidden until refresh binds new data. The overlay is removed first.
            cafeInfoView.setOnCafeInfoListener(() -> {
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
                articlesLayout.setVisibility(View.GONE);
                removeOverlayViews();
                refresh();
            });
            rootView.addView(cafeInfoView);
        }
    }

    /**
     * Built once per overlay. The join view receives the triggering error and the cached cafe info
     * before it is attached.
     */
    private void addCafeJoinView(PlugError error) {
        if (rootView == null) {
            return;
        }

        if (cafeJoinView == null) {
            cafeJoinView = new CafeJoinView(getContext());
            cafeJoinView.bindError(getContext(), error);
            cafeJoinView.bindCafeInfo(getContext(), cafeJoinView, CafeRequests.getCafeInfo(), isAttachedToWindow());

            ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
            cafeJoinView.setLayoutParams(layoutParam);

            cafeJoinView.setCafeJoinListener(new CafeJoinView.CafeJoinListener() {
                @Override
                public void onJoinSuccess(Response res) {
                    // After joining, the content is shown again and reloaded, the join overlay is
                    // removed, and other SDK listeners are notified of the join.
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    refresh();
                    removeOverlayViews();
                    SdkEventHelper.notifyJoined();
                }

                @Override
                public void onJoinFailure(PlugError error) {
                    AlertDialogFragmentView.messageDialog(getContext(), error.errorMessage).show();
                }

                @Override
                public void onLogoutRequested() {
                    AlertDialogFragmentView.twoButtonDialog(getContext(), getString(R.string.logout_confirm_message))
                            .setListener(new AlertDialogFragmentView.DialogListener() {
                                @Override
                                public void onPositive(DialogInterface dialog, int which) {
                                    // A confirmed logout clears the session, moves to the banners
                                    // tab, confirms with a toast and drops the overlay.
                                    LoginHelper.getInstance().logout(getContext());
                                    TabsHelper.selectTab(Tab.Type.BANNERS);
                                    Toast.makeText(getContext(), getString(R.string.logout_complete_message), Toast.LENGTH_SHORT).show();
                                    removeOverlayViews();
                                }
                            }).show();
                }
            });
            rootView.addView(cafeJoinView);
        }
    }

    /**
     * Clearing the fields lets addCafeInfoView and addCafeJoinView build fresh overlays next time.
     * rootView is set whenever an overlay exists, because both add methods return early without
     * it.
     */
    public void removeOverlayViews() {
        if (cafeInfoView != null) {
            rootView.removeView(cafeInfoView);
            cafeInfoView = null;
        }

        if (cafeJoinView != null) {
            rootView.removeView(cafeJoinView);
            cafeJoinView = null;
        }
    }

    private void showNicknameDialog() {
        // The "nickName" tag blocks a second dialog while one is open. The timestamp gives each
        // back-stack entry a distinct name. The profile is reloaded only when the dialog reports a
        // change.
        if (PlugFragmentManager.getInstance().findFragmentByTag("nickName") != null) {
            return;
        }

        PlugFragmentManager.getInstance().beginTransaction()
                .add(ProfileModifyDialogFragmentView.newInstance(getContext(), profileInfo, changed -> {
                    if (changed) {
                        refresh();
                    }
                }), "nickName")
                .addToBackStack(ProfileModifyDialogFragmentView.class.getName() + System.currentTimeMillis())
                .commit();
    }

    /**
     * Stores the result, even a null one, then updates the tabs, header and counters in that
     * order.
     */
    private void applyProfile(Responses.ProfileInfo profileInfo, Responses.LiveStatusResponse liveStatus) {
        hideLoading();
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);

        this.profileInfo = profileInfo;

        updateArticleTabs(profileInfo);
        bindProfile(profileInfo, liveStatus);
        updateCounts(profileInfo, liveStatus);
    }

    @SuppressLint("DefaultLocale")
    private void bindProfile(Responses.ProfileInfo profileInfo, Responses.LiveStatusResponse liveStatus) {
        if (profileInfo == null) {
            infoLayout.setVisibility(View.GONE);
            return;
        }

        infoLayout.setVisibility(View.VISIBLE);
        articlesLayout.setVisibility(View.VISIBLE);

        // Shows the default drawable until the image loads, then crops it to the center and
        // renders it as a circle.
        Glide.with(getContext())
                .load(profileInfo.profileImage)
                .asBitmap()
                .placeholder(R.drawable.cf_img_pfdefault)
                .centerCrop()
                .into(new BitmapImageViewTarget(profileImageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // A load that finishes after the view has lost its context is dropped.
                        if (getContext() == null) {
                            return;
                        }

                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        setDrawable(circularBitmapDrawable);
                    }
                });

        nicknameView.setText(profileInfo.nickname);
        gradeView.setText(profileInfo.memberLevelName);

        // Non-members do not see the visit count.
        if (liveStatus.isNotMember()) {
            visitTextLayout.setVisibility(View.GONE);
            visitCountView.setVisibility(View.GONE);
        } else {
            visitTextLayout.setVisibility(View.VISIBLE);
            visitCountView.setVisibility(View.VISIBLE);
            // "%,d" adds grouping separators, so a visit count of 12345 shows as "12,345" in a
            // locale that groups with commas.
            visitCountView.setText(String.format("%,d", profileInfo.visitCount));
        }
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void updateCounts(Responses.ProfileInfo profileInfo, Responses.LiveStatusResponse liveStatus) {
        // With no profile the article section is hidden, but counter visibility is still set from
        // the member status below.
        if (profileInfo == null) {
            articlesLayout.setVisibility(View.GONE);
        }

        if (liveStatus.isNotMember()) {
            articleCountView.setVisibility(View.GONE);
            commentCountView.setVisibility(View.GONE);
            likeCountView.setVisibility(View.GONE);
        } else {
            articleCountView.setVisibility(View.VISIBLE);
            commentCountView.setVisibility(View.VISIBLE);
            likeCountView.setVisibility(View.VISIBLE);
        }

        // Counts are read from profileInfo.count only after the null check.
        if (profileInfo == null) {
            return;
        }

        articleCountView.setText("" + String.format("%,d", profileInfo.count.write));
        commentCountView.setText("" + String.format("%,d", profileInfo.count.comment));
        likeCountView.setText("" + String.format("%,d", profileInfo.count.like));

        // The live count is written only when the profile flags live. Otherwise the live counter
        // keeps its previous text.
        if (profileInfo.live) {
            liveCountView.setText("" + String.format("%,d", profileInfo.count.live));
        }
    }

    private void setViewScale(View view) {
        View profileImageLayout = view.findViewById(R.id.profile_image_layout);
        View profileImageStroke = view.findViewById(R.id.profile_image_stroke);
        View cafeLogo = view.findViewById(R.id.copyright);

        // The image, its layout and its stroke share one 70 by 70 size, so they stay aligned.
        AppSdk.getConfig().setViewSize(profileImageView, 70, 70);
        AppSdk.getConfig().setViewSize(profileImageLayout, 70, 70);
        AppSdk.getConfig().setViewSize(profileImageStroke, 70, 70);
        // The logo is 56 by 14 in plug mode and 86 by 18 otherwise, matching the two logo images
        // loaded in onViewReady.
        AppSdk.getConfig().setViewSize(cafeLogo, AppSdk.isPlugMode() ? 56 : 86, AppSdk.isPlugMode() ? 14 : 18);
    }

    /**
     * Received from the Otto event bus. Only logouts are handled here, by hiding the profile
     * content.
     */
    @Subscribe
    public void onLoginStateChanged(LoginHelper.LoginChangedEvent event) {
        if (event == null) {
            return;
        }

        if (!event.loggedIn) {
            // The event may arrive before onViewReady has found the layout, so the field is
            // checked for null.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setVisibility(View.GONE);
            }
        }
    }
}
