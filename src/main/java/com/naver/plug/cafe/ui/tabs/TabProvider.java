/*
 * Turns a list of tab types into Tab objects, each with its icon and a newly created content
 * fragment view. Subclasses decide which types appear and in what order (getTabTypes), and how
 * each type is built (createTab). getTabs feeds the non-streaming type list through createTabs.
 * The default provider picks the lounge-based view whenever the channel config reports a Moot
 * channel, and the cafe view otherwise.
 */
package com.naver.plug.cafe.ui.tabs;

import static com.naver.plug.cafe.ui.tabs.Tab.Type.ALL_MEDIA;
import static com.naver.plug.cafe.ui.tabs.Tab.Type.BANNERS;
import static com.naver.plug.cafe.ui.tabs.Tab.Type.NONE;
import static com.naver.plug.cafe.ui.tabs.Tab.Type.NOTICE;
import static com.naver.plug.cafe.ui.tabs.Tab.Type.PROFILE;
import static com.naver.plug.cafe.ui.tabs.Tab.Type.SEARCH;
import static com.naver.plug.cafe.ui.tabs.Tab.Type.STREAMING;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.articles.ArticlesMainFragmentView;
import com.naver.plug.cafe.ui.articles.SearchArticlesFragmentView;
import com.naver.plug.cafe.ui.banner.BannersFragmentView;
import com.naver.plug.cafe.ui.media.tabs.MediaTab;
import com.naver.plug.cafe.ui.media.tabs.MediaTabFragmentView;
import com.naver.plug.cafe.ui.profile.ProfileMainFragmentView;
import com.naver.plug.cafe.ui.streaming.streamings.StreamingsFragmentView;
import com.naver.plug.cafe.ui.tabs.Tab.Type;
import com.naver.plug.moot.ui.articles.MootArticlesMainFragmentView;
import com.naver.plug.moot.ui.articles.MootSearchArticlesFragmentView;
import com.naver.plug.moot.ui.media.MootMediaTabFragmentView;
import com.naver.plug.moot.ui.profile.MootProfileMainFragmentView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class TabProvider {

    /**
     * Always asks for the set without streaming. Callers that know the live status pass their own
     * list to createTabs.
     */
    List<Tab> getTabs() {
        return createTabs(getTabTypes(false));
    }

    /**
     * Keeps the input order and builds one Tab per entry, so a type listed twice yields two
     * separate Tabs with separate fragments. The result is read-only, so callers that rebuild tabs
     * must build a new list.
     */
    List<Tab> createTabs(final List<Tab.Type> tabTypes) {
        List<Tab> tabs = new ArrayList<>();
        for (Type tabType : tabTypes) {
            tabs.add(createTab(tabType));
        }
        return Collections.unmodifiableList(tabs);
    }

    public abstract Tab createTab(final Type type);

    public abstract List<Tab.Type> getTabTypes(final boolean supportStreaming);

    /**
     * The standard set: banners, notice, media, search and profile, plus streaming when it is
     * supported. A NONE spacer is added in landscape.
     */
    public static class DefaultTabProvider extends TabProvider {

        @Override
        public List<Tab.Type> getTabTypes(final boolean supportStreaming) {
            // Streaming takes precedence over orientation, so the streaming set never contains the
            // NONE spacer, even in landscape.
            if (supportStreaming){
                return Arrays.asList(BANNERS, NOTICE, STREAMING, ALL_MEDIA, SEARCH, PROFILE);
            }

            // In landscape an empty NONE slot sits before PROFILE, so the bar has six items in
            // either branch.
            if (AppSdk.isLandscape()) {
                return Arrays.asList(BANNERS, NOTICE, ALL_MEDIA, SEARCH, NONE, PROFILE);
            }
            return Arrays.asList(BANNERS, NOTICE, ALL_MEDIA, SEARCH, PROFILE);
        }

        @Override
        public Tab createTab(final Type type) {
            switch (type) {
                case BANNERS:
                    return new Tab(type, R.drawable.cf_btn_navi1,
                            BannersFragmentView.newInstance(AppSdk.getContext()));
                case NOTICE:
                    // The type picks the slot and icon, and the channel kind picks the fragment
                    // class. Both branches use the same icon.
                    if (AppSdk.getChannelConfig().isMoot()) {
                        return new Tab(type, R.drawable.cf_btn_navi2,
                                MootArticlesMainFragmentView.newInstance(AppSdk.getContext(), 0));
                    }
                    return new Tab(type, R.drawable.cf_btn_navi2,
                            ArticlesMainFragmentView.newInstance(AppSdk.getContext(), 0));
                case STREAMING:
                    return new Tab(type, R.drawable.cf_btn_navi6,
                            StreamingsFragmentView.newAllStreamingsInstance(AppSdk.getContext()));
                case ALL_MEDIA:
                    if (AppSdk.getChannelConfig().isMoot()) {
                        // Both media variants open on the photos sub-tab.
                        return new Tab(type, R.drawable.cf_btn_navi3,
                                MootMediaTabFragmentView.newInstance(AppSdk.getContext(), MediaTab.Type.PHOTOS));
                    }
                    return new Tab(type, R.drawable.cf_btn_navi3,
                            MediaTabFragmentView.newInstance(AppSdk.getContext(), MediaTab.Type.PHOTOS));
                case SEARCH:
                    if (AppSdk.getChannelConfig().isMoot()) {
                        return new Tab(type, R.drawable.cf_btn_navi4,
                                MootSearchArticlesFragmentView.newInstance(AppSdk.getContext()));
                    }
                    return new Tab(type, R.drawable.cf_btn_navi4,
                            SearchArticlesFragmentView.newInstance(AppSdk.getContext()));
                // A spacer with no icon resource and no fragment. showTab returns early for it,
                // and the view holder hides its icons and gives it no click handler.
                case NONE:
                    return new Tab(NONE, 0, null);
                case PROFILE:
                    if (AppSdk.getChannelConfig().isMoot()) {
                        return new Tab(type, R.drawable.cf_btn_navi5,
                                MootProfileMainFragmentView.newDefaultInstance(AppSdk.getContext()));
                    }
                    return new Tab(type, R.drawable.cf_btn_navi5,
                            ProfileMainFragmentView.createDefault(AppSdk.getContext()));
                // Any type not handled above lands here and throws IllegalArgumentException,
                // including ALL_ARTICLES, PHOTOS, VIDEOS and SHOME. getTabTypes must only return
                // the handled types.
                default:
                    throw new IllegalArgumentException("지원하지 않는 type 입니다.");
            }
        }
    }
}
