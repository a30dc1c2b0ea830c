/*
 * Shows the banner home screen and sends click and scene-enter statistics for it. reloadData hides
 * both layouts and starts a load: moot channels fetch the community and then the moot banners, and
 * other channels fetch the banners directly. Either way the result goes to updateView, which
 * stores it in bannersResponse and fills either a swipeable full-banner pager or a list of main
 * and sub banners, chosen by the response's layout code. The pager adapter, list adapter, click
 * handling and statistics all read that one stored response, so it must be set before any of them
 * run.
 */
package com.naver.plug.cafe.ui.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.SdkEventHelper;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.ui.viewer.MediaViewerDialog;
import com.naver.plug.cafe.ui.viewer.MediaViewerLauncher;
import com.naver.plug.cafe.ui.widget.viewpagerindicator.CirclePageIndicator;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.viewer.ImageViewerLauncher;
import com.naver.plug.moot.ui.viewer.MootMediaViewerDialog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BannersFragmentView extends PlugFragmentView {
    private static final Logger LOGGER = Logger.getLogger(BannersFragmentView.class.getSimpleName());

    public static final int VIEW_TYPE_MAIN = 0;

    public static final int VIEW_TYPE_SUB = 1;

    private ViewGroup fullBannersLayout;

    private ViewGroup mainAndBannersLayout;

    private Responses.BannersResponse bannersResponse;

    public BannersFragmentView(Context context) {
        super(context);
    }

    /**
     * Both paths end in updateView on success or showError on failure. Loading is hidden only once
     * the banners themselves arrive, not after the community step.
     */
    private void loadBanners() {
        LOGGER.log("loadHomeResponse");
        if (AppSdk.getChannelConfig().isMoot()) {
            loadBannerInfo();
        } else {
            CafeRequests.bannersRequest.execute(getContext(), true, new RequestListener() {
                public void handleResponse(Responses.BannersResponse response) {
                    hideLoading();
                    updateView(response);
                }

                @Override
                public void onSuccess(Response response) {
                    handleResponse((Responses.BannersResponse) response);
                }

                @Override
                public void onFailure(PlugError e) {
                    BannersFragmentView.this.showError(e);
                }
            });
        }
    }

    /**
     * Sends the community request for the configured lounge number first. Its response is ignored,
     * and only its success starts loadMootBanners, so a failure here means no banner request is
     * ever sent.
     */
    private void loadBannerInfo() {
        CafeRequests.requestMootCommunity(AppSdk.getChannelConfig().getLoungeNo(), new RequestListener<Response>() {
            @Override
            public void onFailure(PlugError e) {
                BannersFragmentView.this.showError(e);
            }

            @Override
            public void onSuccess(Response response) {
                loadMootBanners();
            }
        });
    }

    private void loadMootBanners() {
        CafeRequests.mootBannersRequest.execute(getContext(), new RequestListener() {
            @Override
            public void onSuccess(Response response) {
                handleMootResponse((MootResponses.MootBannerResponse) response);
            }

            public void handleMootResponse(MootResponses.MootBannerResponse response) {
                hideLoading();
                // Moot banners arrive wrapped, so the inner data is what updateView gets.
                updateView(response.data);
            }

            @Override
            public void onFailure(PlugError e) {
                BannersFragmentView.this.showError(e);
            }
        });
    }

    /**
     * Does nothing until a response has been stored. Layout codes 1 and 2 log landscape scenes and
     * 101 to 103 log portrait scenes; any other code logs nothing. It runs both after each
     * updateView and on each markResumed.
     */
    private void sendSceneEnterEvent() {
        if (bannersResponse != null) {
            int layout = bannersResponse.layout;
            if (layout == 1) {
                JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.HOME_LAND_TYPE1);
            } else if (layout == 2) {
                JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.HOME_LAND_TYPE2);
            } else if (layout == 101) {
                JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.HOME_PORTRAIT_TYPE1);
            } else if (layout == 102) {
                JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.HOME_PORTRAIT_TYPE2);
            } else if (layout == 103) {
                JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.HOME_PORTRAIT_TYPE3);
            }
        }
    }

    /**
     * Needs onViewReady to have assigned both layout fields first. Hiding both layouts before the
     * request keeps the previous banners off screen while the new ones load.
     */
    public void reloadData() {
        LOGGER.log("reloadData");
        fullBannersLayout.setVisibility(View.GONE);
        mainAndBannersLayout.setVisibility(View.GONE);
        loadBanners();
    }

    @Override
    public void markResumed() {
        super.markResumed();
        sendSceneEnterEvent();
    }

    public static BannersFragmentView newInstance(Context context) {
        BannersFragmentView fragmentView = new BannersFragmentView(context);
        // An empty Bundle is set so the arguments are never null.
        fragmentView.setArguments(new Bundle());
        return fragmentView;
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater inflater) {
        // Inflated with no parent and without attaching, so the parent that later receives the
        // view supplies its layout params.
        return inflater.inflate(R.layout.fragment_banners, null, false);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);

        fullBannersLayout = (ViewGroup) view.findViewById(R.id.full_banners_layout);
        mainAndBannersLayout = (ViewGroup) view.findViewById(R.id.main_and_banners_layout);
        reloadData();
    }

    /**
     * Relies on bannersResponse having just been set by updateView. setBanners iterates both lists
     * it receives, so the lists passed in each branch must be non-null; empty lists give an empty
     * list.
     */
    private void setupListBanners(ViewGroup contentLayout) {
        ListView listView = (ListView) contentLayout.findViewById(R.id.list_view);
        BannerAdapter adapter = new BannerAdapter(getContext());
        listView.setAdapter(adapter);

        View mainBannerView = contentLayout.findViewById(R.id.main_banner);

        if (AppSdk.isLandscape()) {
            // The first main banner is shown on its own; the list holds only the sub banners
            mainBannerView.setVisibility(View.VISIBLE);
            if (bannersResponse.mains != null && bannersResponse.mains.size() > 0) {
                addMainBanner(mainBannerView, bannersResponse.mains.get(0));
            }
            adapter.setBanners(Collections.<Responses.BannersResponse.HomeBanner>emptyList(), bannersResponse.banners);
        } else {
            mainBannerView.setVisibility(View.GONE);
            // In portrait every main banner goes into the list, ahead of the sub banners.
            adapter.setBanners(bannersResponse.mains, bannersResponse.banners);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        reloadData();
    }

    @SuppressWarnings("incomplete-switch")
    private void updateView(Responses.BannersResponse bannersResponse) {
        LOGGER.log("updateView");
        this.bannersResponse = bannersResponse;

        switch (bannersResponse.layout) {
            case 1:
            case 101:
                fullBannersLayout.setVisibility(View.VISIBLE);
                mainAndBannersLayout.setVisibility(View.GONE);
                setupPagerBanners(fullBannersLayout);
                sendSceneEnterEvent();
                break;
            case 2:
            case 102:
            case 103:
                fullBannersLayout.setVisibility(View.GONE);
                mainAndBannersLayout.setVisibility(View.VISIBLE);
                setupListBanners(mainAndBannersLayout);
                sendSceneEnterEvent();
                break;
            default:
                sendSceneEnterEvent();
                break;
        }
    }

    /**
     * A new adapter is built on each update. The page indicator is configured only when there are
     * two or more main banners, so a single banner shows no dots. Its bottom margin comes from
     * dpForOrientation with the values 8 and 18.
     */
    private void setupPagerBanners(ViewGroup contentLayout) {
        final ViewPager viewPager = (ViewPager) contentLayout.findViewById(R.id.pager);
        viewPager.setAdapter(new FullBannerPagerAdapter());
        if (viewPager.getAdapter().getCount() > 1) {
            CirclePageIndicator indicator = (CirclePageIndicator) contentLayout.findViewById(R.id.indicator);
            DisplayUtils.setMargins(indicator, 0, 0, 0, DisplayUtils.dpForOrientation(8f, 18f));
            indicator.setFillColor(AppSdk.getTheme().primaryColor);
            indicator.setViewPager(viewPager);
        }
    }

    /**
     * The new view is inflated and bound before it replaces the container's children.
     */
    private void addMainBanner(View contentView, Responses.BannersResponse.HomeBanner banner) {
        // The banner of an earlier load is removed first, so a reload shows one main banner.
        BannerMainView bannerView = new BannerMainView(getContext());
        bannerView.addBanner(LayoutInflater.from(getContext()), getContext());
        bannerView.bindBanner(banner, getContext());
        ((ViewGroup) contentView).removeAllViews();
        ((ViewGroup) contentView).addView(bannerView);
    }

    /**
     * A null media type returns before the click is logged. Every other type, including "I", which
     * does nothing, and an unmatched type, still reaches sendBannerClickEvent. The media types
     * behave as follows: "A" opens the article, "M" opens a viewer on this one banner, and "S"
     * opens the banner's app scheme.
     */
    @SuppressWarnings("incomplete-switch")
    private void onBannerClick(Responses.BannersResponse.HomeBanner banner, int bannerType) {
        String mediaType = banner.mediaType;
        if (mediaType == null) {
            return;
        }
        switch (mediaType) {
            case "A":
                TabsHelper.showArticle(banner.articleId);
                break;
            case "I":
                break;
            case "M":
                // Moot channels get a one-item list that wraps the banner's image URL and video id
                // in the moot media structure, opened at position 0.
                if (AppSdk.getChannelConfig().isMoot()) {
                    List<MootResponses.MootMediaResponse.Data> list = new ArrayList<>();
                    MootResponses.MootMediaResponse.Data data = new MootResponses.MootMediaResponse.Data();
                    MootResponses.MootMediaResponse.PostVideo postVideo = new MootResponses.MootMediaResponse.PostVideo();
                    MootResponses.MootMediaResponse.Content content = new MootResponses.MootMediaResponse.Content();
                    content.imageUrl = banner.imageUrl;
                    content.videoId = banner.videoId;
                    postVideo.content = content;
                    data.postVideo = postVideo;
                    list.add(data);

                    ImageViewerLauncher.show(MootMediaViewerDialog.From.BANNER, list, 0);
                } else {
                    ArticleMedia media = ArticleMedia.fromBanner(banner);
                    // If fromBanner yields null, no viewer opens, but the click is still logged
                    // below.
                    if (media != null) {
                        MediaViewerLauncher.showMedia(MediaViewerDialog.From.BANNER, Collections.singletonList(media), 0);
                    }
                }
                break;
            case "S":
                SdkEventHelper.openScheme(banner.appScheme);
                break;
        }
        sendBannerClickEvent(banner.index, bannerType);
    }

    @Subscribe
    public void onBannerClickEvent(AbsBanner.ClickEvent clickEvent) {
        onBannerClick(clickEvent.banner, clickEvent.bannerType);
    }

    /**
     * The reported index is the banner's index field, which BannerAdapter.setBanners sets for list
     * layouts. Layouts 1 and 101 log only main-banner events, and 103 logs a sub-banner event
     * whatever bannerType is. Layouts 2 and 102 pick the event by bannerType, and other bannerType
     * values log nothing.
     */
    private void sendBannerClickEvent(int clickedBannerIndex, int bannerType) {
        if (bannersResponse != null) {
            int layout = bannersResponse.layout;
            if (layout == 1) {
                JackpotLogger.logClick(JackpotEvent.CLICK.BANNER_LANDSCAPE1_MAIN_BANNER, clickedBannerIndex);
            } else if (layout == 2) {
                if (bannerType == VIEW_TYPE_MAIN) {
                    JackpotLogger.logClick(JackpotEvent.CLICK.BANNER_LANDSCAPE2_MAIN_BANNER, clickedBannerIndex);
                } else if (bannerType == VIEW_TYPE_SUB) {
                    JackpotLogger.logClick(JackpotEvent.CLICK.BANNER_LANDSCAPE2_SUB_BANNER, clickedBannerIndex);
                }
            } else if (layout == 101) {
                JackpotLogger.logClick(JackpotEvent.CLICK.BANNER_PORTRAIT1_MAIN_BANNER, clickedBannerIndex);
            } else if (layout == 102) {
                if (bannerType == VIEW_TYPE_MAIN) {
                    JackpotLogger.logClick(JackpotEvent.CLICK.BANNER_PORTRAIT2_MAIN_BANNER, clickedBannerIndex);
                } else if (bannerType == VIEW_TYPE_SUB) {
                    JackpotLogger.logClick(JackpotEvent.CLICK.BANNER_PORTRAIT2_SUB_BANNER, clickedBannerIndex);
                }
            } else if (layout == 103) {
                JackpotLogger.logClick(JackpotEvent.CLICK.BANNER_PORTRAIT3_SUB_BANNER, clickedBannerIndex);
            }
        }
    }

    /**
     * Pages come from bannersResponse.mains, which must be non-null once the pager is set up.
     */
    private class FullBannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return bannersResponse.mains.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh view is built and bound for each page; destroyItem removes it again, so
            // pages are not reused.
            BannerFullView fullView = new BannerFullView(getContext());
            fullView.addBanner(LayoutInflater.from(getContext()), getContext());
            fullView.bindBanner(bannersResponse.mains.get(position), getContext());
            container.addView(fullView);
            return fullView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Lists main banners and sub banners as two view types so ListView recycles each kind only
     * into its own kind.
     */
    private class BannerAdapter extends ArrayAdapter<BannerAdapter.BannerItem> {
        BannerAdapter(Context context) {
            // Resource id 0 is unused because getView builds every row itself.
            super(context, 0, new ArrayList<BannerItem>());
        }

        /**
         * Indexes run on from the mains into the sub banners and are written into the HomeBanner
         * objects. For example, 2 mains and 3 subs get indexes 0 and 1, then 2, 3 and 4. clear and
         * addAll each notify the list when notify-on-change is left at its default.
         */
        void setBanners(List<Responses.BannersResponse.HomeBanner> mains, List<Responses.BannersResponse.HomeBanner> banners) {
            List<BannerItem> bannerItems = new ArrayList<BannerItem>();
            int bannerIndex = 0;
            for (Responses.BannersResponse.HomeBanner mainBanner : mains) {
                mainBanner.index = bannerIndex;
                bannerIndex++;
                bannerItems.add(new BannerItem(VIEW_TYPE_MAIN, mainBanner));
            }
            for (Responses.BannersResponse.HomeBanner banner : banners) {
                banner.index = bannerIndex;
                bannerIndex++;
                bannerItems.add(new BannerItem(VIEW_TYPE_SUB, banner));
            }
            this.clear();
            this.addAll(bannerItems);
        }

        @Override
        public int getViewTypeCount() {
            // Must match the number of values getItemViewType can return, 0 and 1, so each stays
            // within the range ListView requires.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).viewType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case VIEW_TYPE_MAIN:
                    return getMainBannerView(position, convertView);
                case VIEW_TYPE_SUB:
                    return getSmallBannerView(position, convertView);
                default:
                    // Only VIEW_TYPE_MAIN and VIEW_TYPE_SUB items are ever created, so this is
                    // reached only if another type is added.
                    throw new IllegalStateException("지원하지 않는 view type 입니다.");
            }
        }

        /**
         * A recycled convertView always comes from a row of the same view type, so the cast holds.
         * The inflation through addBanner happens once per view, and binding happens on every
         * call.
         */
        private View getSmallBannerView(int position, View convertView) {
            if (convertView == null) {
                BannerSmallView smallView = new BannerSmallView(getContext());
                convertView = smallView;
                smallView.addBanner(LayoutInflater.from(getContext()), getContext());
            }

            BannerSmallView smallView = (BannerSmallView) convertView;
            BannerItem bannerItem = getItem(position);
            smallView.bindBanner(bannerItem.banner, getContext());
            return convertView;
        }

        /**
         * Same recycling pattern as getSmallBannerView, for main banner rows.
         */
        private View getMainBannerView(int position, View convertView) {
            if (convertView == null) {
                BannerMainView mainView = new BannerMainView(getContext());
                convertView = mainView;
                mainView.addBanner(LayoutInflater.from(getContext()), getContext());
            }

            BannerMainView mainView = (BannerMainView) convertView;
            BannerItem bannerItem = getItem(position);
            mainView.bindBanner(bannerItem.banner, getContext());
            return convertView;
        }

        /**
         * Pairs a banner with the view type it is listed under, which also becomes the bannerType
         * of its clicks.
         */
        class BannerItem {
            final int viewType;
            final Responses.BannersResponse.HomeBanner banner;

            BannerItem(int viewType, Responses.BannersResponse.HomeBanner banner) {
                this.viewType = viewType;
                this.banner = banner;
            }
        }
    }
}
