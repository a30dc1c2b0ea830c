/*
 * Drives the SDK's tab screens through the shared PlugFragmentManager singleton. show adds the
 * tabs view under the tag "plug.sdk.tabs", and the other openers add their screens inside it under
 * tags that start with "plug.sdk.child.". Back-stack names with that prefix are therefore the ones
 * treated as child screens. Most openers pick a cafe or Moot view from AppSdk's channel config,
 * then either go through addTab into tab_contents or add the view straight into glink_contents.
 * Tab lists come from a static TabProvider, which setTabsProvider must set before getTabs,
 * getTabTypes or getTabsFor run.
 */
package com.naver.plug.cafe.ui.tabs;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.api.ArticleApi;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentModels;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.CafeInfoFragmentView;
import com.naver.plug.cafe.ui.article.ArticleFragmentView;
import com.naver.plug.cafe.ui.article.WebViewArticleFragmentView;
import com.naver.plug.cafe.ui.articles.ArticlesFragmentView;
import com.naver.plug.cafe.ui.articles.PopularArticlesFragment;
import com.naver.plug.cafe.ui.articles.SearchArticlesFragmentView;
import com.naver.plug.cafe.ui.media.AllMediaFragmentView;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.profile.ProfileMainFragmentView;
import com.naver.plug.cafe.ui.profile.articles.ProfileArticlesTabFragmentView;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.write.WriteFragmentView;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.article.MootArticleFragmentView;
import com.naver.plug.moot.ui.articles.MootArticlesFragmentView;
import com.naver.plug.moot.ui.media.MootAllMediaFragmentView;
import com.naver.plug.moot.ui.profile.MootLoungeInfoFragmentView;
import com.naver.plug.moot.ui.profile.MootProfileMainFragmentView;
import com.naver.plug.moot.ui.write.MootWriteFragmentView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TabsHelper {

	private static final String TAG = "TabsHelper";
	/**
	 * Shared by all callers and null until setTabsProvider runs, so the provider-backed getters
	 * throw NullPointerException if called earlier.
	 */
	private static TabProvider provider;

	public static void show(Context context, View parent, StartTo to) {
		TabsFragmentView tabs = TabsFragmentView.newInstance(context, to);
		// Unlike child screens, the tabs view goes into the caller's parent under R.id.glink and
		// gets no back-stack entry; getTabsFragmentView finds it again by this fixed tag.
		getPlugFragmentManager().beginTransaction().add(tabs, "plug.sdk.tabs", (ViewGroup)parent, R.id.glink).commit();
	}

	static List<Tab> getTabs() {
		return provider.getTabs();
	}

	public static void showCafeInfo() {
		String tag = childTag("cafeInfo");
		PlugFragmentView infoView = !AppSdk.getChannelConfig().isMoot()
			? CafeInfoFragmentView.newInstance(AppSdk.getContext())
			: MootLoungeInfoFragmentView.newInstance(AppSdk.getContext());
		// Goes into glink_contents rather than tab_contents, under the plain child tag with no
		// timestamp, so the child back-stack filter still sees it.
		getPlugFragmentManager().beginTransaction().add(infoView, tag, getTabsFragmentView(), R.id.glink_contents).addToBackStack(tag).commit();
	}

	public static WriteFragmentView getWriteFragment() {
		// Both write getters read the same "plug.sdk.child.write" tag; the non-Moot path stores a
		// WriteFragmentView there and the Moot path a MootWriteFragmentView, so only the getter
		// for the current mode can cast a found fragment.
		return (WriteFragmentView)getPlugFragmentManager().findFragmentByTag(childTag("write"));
	}

	public static MootWriteFragmentView getMootWriteFragment() {
		return (MootWriteFragmentView)getPlugFragmentManager().findFragmentByTag(childTag("write"));
	}

	/**
	 * Passes the oldest child entry to popBackStack; with children [articles, article12345, write]
	 * it pops back to "articles". It does nothing if there are no child entries.
	 */
	static void selectFirstChild() {
		List<String> children = getChildBackStackNames();
		if (children.isEmpty()) {
			return;
		}
		popBackTo(children.get(0));
	}

	public static void selectLastChild() {
		List<String> children = getChildBackStackNames();
		if (children.isEmpty()) {
			return;
		}
		popBackTo(children.get(children.size() - 1));
	}

	/**
	 * Returns null while the tabs view isn't shown, so callers must allow for no selection.
	 */
	public static Tab.Type getSelectedTabType() {
		TabsFragmentView tabsView = getTabsFragmentView();
		if (tabsView == null) {
			return null;
		}
		return tabsView.getSelectedTabType();
	}

	public static void showTabsProgress() {
		TabsFragmentView tabsView = getTabsFragmentView();
		if (tabsView == null) {
			return;
		}
		tabsView.showProgress();
	}

	public static void hideTabsProgress() {
		TabsFragmentView tabsView = getTabsFragmentView();
		if (tabsView == null) {
			return;
		}
		tabsView.hideProgress();
	}

	public static void logBackStackNames() {
		Log.d(TAG, "getAllChildBackStackNames: " + getChildBackStackNames());
	}

	private static PlugFragmentManager getPlugFragmentManager() {
		return PlugFragmentManager.getInstance();
	}

	/**
	 * Keeps the manager's back-stack names in their returned order, dropping any name without the
	 * child prefix (such as entries from other screens).
	 */
	private static List<String> getChildBackStackNames() {
		List<String> realChildren = new ArrayList<>();
		List<String> children = getChildNames(getPlugFragmentManager());
		for (String child : children) {
			if (isChildTab(child)) {
				realChildren.add(child);
			}
		}
		return realChildren;
	}

	private static boolean isChildTab(String name) {
		// TextUtils.isEmpty guards against null as well as empty names, so a nameless entry is
		// never counted as a child.
		return !TextUtils.isEmpty(name) && name.startsWith("plug.sdk.child.");
	}

	private static String withTimestamp(String name) {
		// Makes stacked tags distinct: "plug.sdk.child.article" at time 12345 becomes
		// "plug.sdk.child.article12345". Two calls within the same millisecond give equal tags.
		return name + System.currentTimeMillis();
	}

	public static void showLinkArticle(int articleId) {
		// Not stacked, so a later link article pops back to this tag and replaces it instead of
		// piling up.
		addTab(WebViewArticleFragmentView.newInstance(AppSdk.getContext(), articleId), childTag("link.article"), false);
	}

	public static void showPopularArticles(boolean addToBackStack) {
		addTab(PopularArticlesFragment.newInstance(AppSdk.getContext()), childTag("articles"), addToBackStack);
	}

	public static TabsFragmentView getTabsFragmentView() {
		return (TabsFragmentView)getPlugFragmentManager().findFragmentByTag("plug.sdk.tabs");
	}

	public static void setTabsProvider(TabProvider provider) {
		TabsHelper.provider = provider;
	}

	public static void showSearch(Menu menu) {
		addTab(SearchArticlesFragmentView.newInstance(AppSdk.getContext(), menu), childTag("search"), true);
	}

	/**
	 * hasBanner is passed through unchanged; the provider decides which types it adds.
	 */
	public static List<Tab.Type> getTabTypes(boolean hasBanner) {
		return provider.getTabTypes(hasBanner);
	}

	public static List<Tab> getTabsFor(List<Tab.Type> types) {
		return provider.createTabs(types);
	}

	private static void popBackTo(String tabTag) {
		getPlugFragmentManager().popBackStack(tabTag);
	}

	private static String childTag(String tag) {
		return "plug.sdk.child." + tag;
	}

	public static void showArticle(int articleId) {
		PlugFragmentView articleFragmentView = !AppSdk.getChannelConfig().isMoot()
			? WebViewArticleFragmentView.newInstance(AppSdk.getContext(), articleId)
			: MootArticleFragmentView.newInstance(AppSdk.getContext(), articleId);
		// Stacked, so each opened article keeps its own timestamped entry and back returns through
		// them in order.
		addTab(articleFragmentView, childTag("article"), true);
	}

	public static void showArticleAt(int menuId, int boardId, int articleId) {
		PlugFragmentView articleFragmentView = !AppSdk.getChannelConfig().isMoot()
			? WebViewArticleFragmentView.newInstance(AppSdk.getContext(), articleId)
			: MootArticleFragmentView.newInstance(AppSdk.getContext(), articleId);
		addTab(articleFragmentView, childTag("article"), true);
	}

	public static void showArticles(int menuId, boolean allTab, boolean addToBackStack) {
		PlugFragmentView articlesFragmentView = AppSdk.getChannelConfig().isMoot()
			? MootArticlesFragmentView.newInstance(AppSdk.getContext(), menuId, allTab)
			: ArticlesFragmentView.newInstance(AppSdk.getContext(), menuId, allTab);
		addTab(articlesFragmentView, childTag("articles"), addToBackStack);
	}

	public static void showAllMedia(Menu menu) {
		PlugFragmentView allMediaView = !AppSdk.getChannelConfig().isMoot()
			? AllMediaFragmentView.newInstance(AppSdk.getContext(), menu)
			: MootAllMediaFragmentView.newInstance(AppSdk.getContext(), menu);
		addTab(allMediaView, childTag("allMedia"), false);
	}

	public static void showProfile(String userId, boolean isMine) {
		PlugFragmentView profileView = AppSdk.getChannelConfig().isMoot()
			? MootProfileMainFragmentView.newInstance(AppSdk.getContext(), true, userId, false)
			: ProfileMainFragmentView.newInstance(AppSdk.getContext(), true, userId, isMine);
		addTab(profileView, childTag("profile"), false);
	}

	public static void showProfileArticles(String userId, boolean isMine, ProfileTab.Type type) {
		addTab(ProfileArticlesTabFragmentView.newInstance(AppSdk.getContext(), isMine, type, userId), childTag("profileArticles"), false);
	}

	public static void showReplies(int articleId, ArticleApi.ArticleDetail articleDetail, CommentModels.ListedComment comment, boolean isReplyClicked) {
		addTab(ArticleFragmentView.newInstance(AppSdk.getContext(), articleId, articleDetail, comment, isReplyClicked), childTag("replies"), true);
	}

	public static void showMootReplies(int articleId, int menuId, MootResponses.MootBoardPostResponse content, Comment comment, boolean isReplyClicked) {
		// The content is not passed to the Moot view.
		addTab(MootArticleFragmentView.newInstance(AppSdk.getContext(), articleId, menuId, comment, isReplyClicked), childTag("replies"), true);
	}

	public static void showWrite(WritingArticle article) {
		showWriteArticle(article, false, false);
	}

	/**
	 * Opens the write screen for a new article in the menu.
	 */
	public static void showWriteArticle(int menuId, boolean isModify, boolean isTempSave) {
		showWriteArticle(WritingArticle.of(menuId, 0).build(), isModify, isTempSave);
	}

	/**
	 * A null article returns at once with no screen shown. The write screen goes into
	 * glink_contents under the plain "write" tag so the write getters can find it.
	 */
	public static void showWriteArticle(final WritingArticle article, final boolean isModify, final boolean isTempSave) {
		if (article == null) {
			return;
		}
		final String tag = childTag("write");

		if (!AppSdk.getChannelConfig().isMoot()) {
			WriteFragmentView writeFragmentView = WriteFragmentView.newInstance(AppSdk.getContext(), article, isModify, isTempSave);
			getPlugFragmentManager().beginTransaction().add(writeFragmentView, tag, getTabsFragmentView(), R.id.glink_contents).addToBackStack(tag).commit();
		}
		else {
			// In Moot mode the write screen opens only after community info loads and its boards
			// validate. A failed request shows its error; invalid boards show nothing.
			CafeRequests.requestCommunityInfo(AppSdk.getContext(), new RequestListener<Response>() {
				@Override
				public void onSuccess(Response content) {

					// The response is cast to MootCommunityInfo, so this listener relies on
					// requestCommunityInfo delivering that type in Moot mode.
					MootResponses.MootCommunityInfo communityInfo = (MootResponses.MootCommunityInfo)content;
					if (communityInfo.checkBoardsValidation()) {
						// The community info is set on the article before the view is built so
						// that the new view receives it.
						article.setCommunityInfo(communityInfo);
						MootWriteFragmentView writeFragmentView = MootWriteFragmentView.newInstance(AppSdk.getContext(), article, isModify, isTempSave);
						getPlugFragmentManager().beginTransaction().add(writeFragmentView, tag, getTabsFragmentView(), R.id.glink_contents).addToBackStack(tag).commit();
					}
				}

				@Override
				public void onFailure(PlugError error) {
					// The server's error message is shown to the user as a long toast; no screen
					// is added.
					Toast.makeText(AppSdk.getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Adds a page to tab_contents inside the tabs view, and every page gets a back-stack entry.
	 * When addToBackStack is true, "plug.sdk.child.search" is stored as
	 * "plug.sdk.child.search12345", and a later popBackTo on the plain tag never matches that
	 * stamped name. When addToBackStack is false, "plug.sdk.child.profile" is first popped back to
	 * and then added again under the same name.
	 */
	private static void addTab(PlugFragmentView view, String tag, boolean addToBackStack) {
		// stacked views get a unique tag; a single-instance view replaces its earlier entry
		if (addToBackStack) {
			tag = withTimestamp(tag);
		}
		else {
			popBackTo(tag);
		}
		getPlugFragmentManager().beginTransaction().add(view, tag, getTabsFragmentView(), R.id.tab_contents).addToBackStack(tag).commit();
		// A pushed page is entered as a tab's own screen is when its tab is chosen.
		view.onSelected();
	}

	private static List<String> getChildNames(PlugFragmentManager fragmentManager) {
		// A missing manager yields an empty list, so the select methods and logging see no
		// children instead of failing.
		if (fragmentManager == null) {
			return Collections.emptyList();
		}
		return fragmentManager.getBackStackNames();
	}

	public static void selectTab(Tab.Type tabType) {
		TabsFragmentView tabsView = getTabsFragmentView();
		if (tabsView == null) {
			return;
		}
		tabsView.selectTab(tabType);
	}

	/**
	 * Forwards the response to the tabs view's updateTabs; if no tabs view is shown, the response
	 * is dropped.
	 */
	public static void applyResponse(Response response) {
		TabsFragmentView tabsView = getTabsFragmentView();
		if (tabsView == null) {
			return;
		}
		tabsView.updateTabs(response);
	}

}
