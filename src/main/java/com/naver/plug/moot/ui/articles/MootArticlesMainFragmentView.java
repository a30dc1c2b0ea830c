/*
 * Main articles screen: a strip of popular articles, a radio selector for the notice, event, tip
 * and all-posts tabs, and a post list with pull to refresh. onViewReady reads the board argument,
 * builds a header holding the popular strip and the selector, wires the adapter, and adds a scroll
 * listener that moves the selector between the header and a sticky slot. It then calls refresh.
 * refresh requests community info, shows only the tabs whose board exists, maps the checked tab to
 * a board number and loads its posts. Switching tabs runs onMenuChecked, which may remember the
 * scroll position; onArticlesLoaded then applies and clears it. Scene and click events are logged
 * for the checked tab.
 */
package com.naver.plug.moot.ui.articles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.ui.articles.ArticleTextHighlighter;
import com.naver.plug.cafe.ui.articles.PopularArticleItem;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.ui.widget.HorizontalListView;
import com.naver.plug.cafe.ui.widget.MenuRadioButton;
import com.naver.plug.cafe.ui.widget.ScrollListenerLayout;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Board;

public class MootArticlesMainFragmentView extends PlugListFragmentView {
    /**
     * restoreScroll and scrollOffset are set by onMenuChecked, then used and reset by
     * onArticlesLoaded after the next load.
     */
    boolean restoreScroll = false;
    /**
     * 0 stands for all posts, as updateMenuId sets it for the all-posts tab. Other values are
     * board numbers from the community info.
     */
    int menuId = 0;
    /**
     * The header container's top in pixels when the tab was switched, or 0 if it sat at the top.
     */
    int scrollOffset = 0;
    MootArticlesAdapter adapter;
    HorizontalListView popularList;
    /**
     * Sits either inside headerContainer or in scrollLayout's sticky slot. Each move adds it only
     * when getParent() is null.
     */
    View menuSelectorView;
    ViewGroup headerContainer;
    ScrollListenerLayout scrollLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    View writeButton;

    private RadioGroup menuRadioGroup;
    /**
     * Replaced on every community info response, so the tab mapping always uses the latest board
     * numbers.
     */
    private RadioGroup.OnCheckedChangeListener menuCheckListener;

    /**
     * Logs a click event for the checked tab. Any other checked id logs nothing.
     */
    final void logMenuClick() {
        if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_notice) {
            JackpotLogger.logClick(JackpotEvent.CLICK.ARTICLE_LIST_NOTICE_POST);
        } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_event) {
            JackpotLogger.logClick(JackpotEvent.CLICK.ARTICLE_LIST_EVENT_POST);
        } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_tip) {
            JackpotLogger.logClick(JackpotEvent.CLICK.ARTICLE_LIST_TIP_POST);
        } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_all_article) {
            JackpotLogger.logClick(JackpotEvent.CLICK.ARTICLE_LIST_ALL_POST);
        }
    }

    final void logMenuScene() {
        // The radio group does not exist before addMenuSelector runs, and onSelected can fire
        // earlier than that.
        if (menuRadioGroup != null) {
            if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_notice) {
                JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.ARTICLE_LIST_NOTICE);
            } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_event) {
                JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.ARTICLE_LIST_EVENT);
            } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_tip) {
                JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.ARTICLE_LIST_TIP);
            } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_all_article) {
                JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.ARTICLE_LIST_ALL);
            }
        }
    }

    @Override
    public void onSelected() {
        super.onSelected();
        // Entering the screen logs the scene of whichever tab is checked.
        logMenuScene();
    }

    public MootArticlesMainFragmentView(Context context) {
        super(context);
    }

    public static MootArticlesMainFragmentView newInstance(Context context, int menuId) {
        Bundle bundle = new Bundle();
        bundle.putInt(
                "com.naver.glink.ARG_MENU_ID",
                menuId
        );
        MootArticlesMainFragmentView view = new MootArticlesMainFragmentView(context);
        view.setArguments(bundle);
        return view;
    }

    private boolean isListAtTop() {
        // True when the list shows no rows, or its first visible row starts exactly at the top
        // edge.
        return getListView().getChildCount() == 0 || getListView().getChildAt(0).getTop() == 0;
    }

    /**
     * Looks up the current board asynchronously and hands it to a fresh MainOpenBoardTabListener.
     */
    final void openMenuList() {
        BoardLoader.load(
                getContext(),
                menuId,
                MainOpenBoardTabListener.create()
        );
    }

    @Override
    public void markPaused() {
        super.markPaused();
        // Pairs with the register call in markResumed, so the adapter gets bus events only while
        // resumed.
        BusHelper.unregister(adapter);
    }

    @Override
    public void refresh() {
        // The SDK's context is used here, so the request does not hold on to this view.
        CafeRequests.requestCommunityInfo(
                AppSdk.getContext(),
                new RequestListener<Response>() {
                    @Override
                    public void onFailure(PlugError error) {
                        // The tab bar's spinner is hidden on failure as well as on success.
                        TabsHelper.hideTabsProgress();
                        showError(error);
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(Response response) {
                        TabsHelper.hideTabsProgress();

                        // The tab progress is hidden even for a detached view, but nothing else is
                        // touched then.
                        if (!isAttachedToWindow()) {
                            return;
                        }

                        //데이터를 받아온뒤 게시판 리스트를 가져오는 부분
                        if (menuSelectorView != null) {
                            // The response is cast to MootCommunityInfo. Binding it also sets
                            // menuId from the checked tab before the load below.
                            bindCommunityInfo((MootResponses.MootCommunityInfo) response);
                        }
                        getListView().clearChoices();

                        // On the first load this is the notice board's number, because
                        // addMenuSelector checks the notice tab.
                        adapter.load(menuId);

                    }
                }

        );
    }

    @Override
    public void markResumed() {
        super.markResumed();
        BusHelper.register(adapter);
        logMenuScene();
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_articles_main, null, false);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // This argument only targets the write button until the first community info response
            // replaces menuId with the checked tab's board.
            menuId = args.getInt("com.naver.glink.ARG_MENU_ID", 0);
        }

        writeButton = view.findViewById(R.id.article_write);
        // The list is passed as the parent only to get layout params; the container joins the list
        // as a header further down.
        headerContainer = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.item_articles_main_header, getListView(), false);
        setupPopularList(headerContainer);
        getListView().addHeaderView(headerContainer);

        scrollLayout = (ScrollListenerLayout) view.findViewById(R.id.article_list_scroll_view);
        // Enabled at first; the scroll listener disables and resets it whenever the list comes to
        // rest at the top.
        scrollLayout.setEnable(true);

        {
            //당겨서 새로고침!
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setColorSchemeColors(AppSdk.getTheme().primaryColor);
            swipeRefreshLayout.setOnRefreshListener(MainRefreshListener.create(this));
        }

        //리스트를 스크롤 했을 때
        adapter = new MootArticlesAdapter(getContext());
        adapter.setOnPostsLoadedListener(MainArticlesLoadedListener.create(this));
        adapter.attach(getListView());

        // Pins the selector while the list is scrolled down and returns it to the header once the
        // list is back at the top.
        adapter.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //리스트가 최상단일경우
                if (isListAtTop()) {
                    // Back at the top, the selector leaves the sticky slot and returns to the
                    // header if it is loose, and the sticky layout is switched off and reset.
                    scrollLayout.detachStickyView(menuSelectorView);
                    if (menuSelectorView != null && menuSelectorView.getParent() == null) {
                        headerContainer.addView(menuSelectorView);
                    }
                    scrollLayout.setEnable(false);
                    scrollLayout.reset();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem > 1 means both the header (position 0) and the first post have
                // scrolled away. The hasStickyView check keeps the move from repeating on every
                // scroll callback.
                if (firstVisibleItem > 1 && !scrollLayout.hasStickyView()) {
                    // The selector is taken out of the header first, so it has no parent when it
                    // is attached to the sticky slot.
                    headerContainer.removeView(menuSelectorView);

                    if (menuSelectorView != null && menuSelectorView.getParent() == null) {
                        scrollLayout.attachStickyView(menuSelectorView);
                    }

                    scrollLayout.setEnable(true);
                }
            }
        });

        ArticleTextHighlighter.setupWriteButton(writeButton, menuId, MainWriteArticleCallback.create(this));
        // Must run before refresh, because bindCommunityInfo returns early while menuSelectorView
        // is null.
        addMenuSelector(headerContainer);

        refresh();
    }

    static void onArticlesLoaded(MootArticlesMainFragmentView view, MootResponses.MootBoardPostsResponse response,
            PlugError error) {
        TabsHelper.hideTabsProgress();
        view.hideLoading();
        view.getListView().setVisibility(View.VISIBLE);
        view.swipeRefreshLayout.setRefreshing(false);
        // With a nonzero offset, row 0 (the header) goes back to its old position. With zero, the
        // list smooth-scrolls so row 1 sits 48 dp below the top, over 70 ms.
        if (view.restoreScroll) {
            if (view.scrollOffset != 0) {
                // Example: a header top of -120 px at switch time gives setSelectionFromTop(0,
                // -120), so the header shows scrolled 120 px up as before.
                view.getListView().setSelectionFromTop(0, view.scrollOffset);
            } else {
                view.getListView().smoothScrollToPositionFromTop(1, DisplayUtils.dpToPx(48.0F), 70);
            }
        }
        // Cleared every time, so a later refresh or pull does not scroll again.
        view.restoreScroll = false;
        view.scrollOffset = 0;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        if (listView.getItemAtPosition(position) instanceof MootArticlesAdapter.PostItem) {
            MootArticlesAdapter.PostItem itemAtPosition = (MootArticlesAdapter.PostItem) listView.getItemAtPosition(position);
            TabsHelper.showArticleAt(AppSdk.getChannelConfig().getLoungeNo(), menuId, (int) itemAtPosition.post.getPostNo());
        }
    }

    private void setupPopularList(View headerView) {
        popularList = (HorizontalListView) headerView.findViewById(R.id.popular_list);
        // Hidden until onPopularArticlesLoaded gets at least one article.
        popularList.setVisibility(View.GONE);
        popularList.requestLayout();
        popularList.setDividerWidth(DisplayUtils.dpToPx(2.0F));
        popularList.setOnItemClickListener(PopularItemClickListener.create(this));
        PopularArticleItem popularItemAdapter = new PopularArticleItem(getContext());
        popularList.setAdapter(popularItemAdapter);
        popularItemAdapter.setOnLoadListener(PopularArticlesLoadedListener.create(this));
        popularList.setOnScrollStateChangedListener(PopularScrollStateListener.create(this));
        popularList.setOnCustomTouchEvent(PopularTouchListener.create(this));
        AppSdk.getTheme().applyThemeColor(popularList);
    }

    static void onPopularItemClick(MootArticlesMainFragmentView view, AdapterView parent, View itemView, int position,
            long id) {
        // A wrapper with an article opens that article. A wrapper without one opens the full
        // popular list. Other item types are ignored.
        if (view.popularList.getItemAtPosition(position) instanceof PopularArticleItem.PopularArticleWrapper) {
            Article article = ((PopularArticleItem.PopularArticleWrapper) view.popularList.getItemAtPosition(position)).article;
            if (article != null) {
                TabsHelper.showArticle(article.articleId);
            } else {
                TabsHelper.showPopularArticles(false);
            }
        }
    }

    static void onPopularArticlesLoaded(MootArticlesMainFragmentView view,
            Responses.PopularArticlesResponse response, PlugError error) {
        // Shown only for a non-null response with at least one article. A missing or empty
        // response hides the strip.
        if (response != null && !response.articles.isEmpty()) {
            view.popularList.setVisibility(View.VISIBLE);
        } else {
            view.popularList.setVisibility(View.GONE);
        }
    }

    // Pull to refresh is disabled while the popular list is being scrolled.
    static void onPopularScrollStateChanged(MootArticlesMainFragmentView view,
            HorizontalListView.OnScrollStateChangedListener.ScrollState state) {
        if (state == HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE) {
            view.swipeRefreshLayout.setEnabled(true);
        } else {
            view.swipeRefreshLayout.setEnabled(false);
        }
    }

    static void onPopularTouch(MootArticlesMainFragmentView view) {
        // Stops parent views from taking the touch, so a horizontal drag stays in the popular
        // strip.
        view.popularList.requestDisallowInterceptTouchEvent(true);
    }

    @SuppressLint("InflateParams")
    private void addMenuSelector(ViewGroup headerView) {
        // Inflated without a parent because it is later moved between the header and the sticky
        // slot.
        menuSelectorView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_menu_selector, null, false);
        menuRadioGroup = (RadioGroup) menuSelectorView.findViewById(R.id.articles_menu_radio_group);
        RadioButton allArticleButton = (RadioButton) menuSelectorView.findViewById(R.id.articles_menu_all_article);
        MenuRadioButton noticeButton = (MenuRadioButton) menuSelectorView.findViewById(R.id.articles_menu_notice);
        MenuRadioButton eventButton = (MenuRadioButton) menuSelectorView.findViewById(R.id.articles_menu_event);
        MenuRadioButton tipButton = (MenuRadioButton) menuSelectorView.findViewById(R.id.articles_menu_tip);

        AppSdk.getTheme().applyThemeColor(allArticleButton, false);
        AppSdk.getTheme().applyThemeColor(noticeButton, false);
        AppSdk.getTheme().applyThemeColor(eventButton, false);
        AppSdk.getTheme().applyThemeColor(tipButton, false);

        menuSelectorView.findViewById(R.id.menu_list_button).setOnClickListener(MainMenuListClickListener.create(this));

        // No change listener is set yet, since bindCommunityInfo adds it, so this initial check
        // triggers no load.
        menuRadioGroup.check(R.id.articles_menu_notice);

        headerView.addView(menuSelectorView);
    }

    static void onMenuListClick(MootArticlesMainFragmentView view, View clicked) {
        view.openMenuList();
    }

    static void openBoardTab(Board board) {
        TabsHelper.showArticles((int) board.getBoardNo(), true, false);
    }

    /**
     * Shows only the tabs whose board number is above 0, sets their new-post badges, maps the
     * checked tab to menuId and installs a listener bound to this response.
     */
    private void bindCommunityInfo(MootResponses.MootCommunityInfo response) {
        if (response == null) {
            return;
        }

        if (menuSelectorView == null) {
            return;
        }

        RadioGroup menuRadioGroup = (RadioGroup) menuSelectorView.findViewById(R.id.articles_menu_radio_group);
        MenuRadioButton noticeButton = (MenuRadioButton) menuSelectorView.findViewById(R.id.articles_menu_notice);
        MenuRadioButton eventButton = (MenuRadioButton) menuSelectorView.findViewById(R.id.articles_menu_event);
        RadioButton tipButton = (MenuRadioButton) menuSelectorView.findViewById(R.id.articles_menu_tip);

        noticeButton.setVisibility(response.data.loungeDetail.boardInfo.noticeBoardNo > 0 ? View.VISIBLE : View.GONE);
        eventButton.setVisibility(response.data.loungeDetail.boardInfo.eventBoardNo > 0 ? View.VISIBLE : View.GONE);
        tipButton.setVisibility(response.data.loungeDetail.boardInfo.tipBoardNo > 0 ? View.VISIBLE : View.GONE);

        noticeButton.setNewVisible(response.data.loungeDetail.news.hasNewNoticePost);
        eventButton.setNewVisible(response.data.loungeDetail.news.hasNewEventPost);

        // Example: with the notice tab checked and a notice board number of 12, menuId becomes 12.
        updateMenuId(menuRadioGroup.getCheckedRadioButtonId(), response);

        // Each response gets a listener of its own, so a later tab switch maps to its board numbers.
        menuCheckListener = MenuCheckedChangeListener.create(this, response);
        menuRadioGroup.setOnCheckedChangeListener(menuCheckListener);
    }

    // Keeps the scroll position when the header is still visible, otherwise clears the list.
    static void onMenuChecked(MootArticlesMainFragmentView view, MootResponses.MootCommunityInfo info,
            RadioGroup group, int checkedId) {
        // Reset first, so values from an earlier switch do not carry over.
        view.restoreScroll = false;
        view.scrollOffset = 0;
        // The header counts as still on screen when the list has posts and the header container is
        // the first visible child. Scroll restore then depends on the SDK setting, and an offset
        // is kept only if the header has moved off the top.
        if (view.adapter.getCount() > 0 && view.getListView().getChildAt(0) == view.headerContainer) {
            view.restoreScroll = AppSdk.isScrollRestoreEnabled();
            if (view.headerContainer.getTop() != 0) {
                view.scrollOffset = view.headerContainer.getTop();
            }
        } else {
            // Otherwise the list is emptied and the selector is put back into the header, so it
            // shows at the top while the new tab loads.
            view.adapter.clear();
            view.scrollLayout.detachStickyView(view.menuSelectorView);
            if (view.menuSelectorView.getParent() == null) {
                view.headerContainer.addView(view.menuSelectorView);
            }
        }
        view.updateMenuId(checkedId, info);
        // The tab progress shown here is hidden again in onArticlesLoaded.
        TabsHelper.showTabsProgress();
        view.adapter.load(view.menuId);
        // The write button is rebound so new posts go to the newly selected board.
        ArticleTextHighlighter.setupWriteButton(view.writeButton, view.menuId, MainWriteArticleCallback.create(view));
        view.logMenuScene();
    }

    /**
     * The all-posts tab maps to 0, and the other tabs map to their board numbers narrowed from
     * long to int. An unknown id leaves menuId unchanged.
     */
    private void updateMenuId(int checkedId, MootResponses.MootCommunityInfo response) {
        if (checkedId == R.id.articles_menu_all_article) {
            menuId = 0;
        } else if (checkedId == R.id.articles_menu_notice) {
            menuId = (int) response.data.loungeDetail.boardInfo.noticeBoardNo;
        } else if (checkedId == R.id.articles_menu_event) {
            menuId = (int) response.data.loungeDetail.boardInfo.eventBoardNo;
        } else if (checkedId == R.id.articles_menu_tip) {
            menuId = (int) response.data.loungeDetail.boardInfo.tipBoardNo;
        }
    }

}
