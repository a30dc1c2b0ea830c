/*
 * Forwards a menu picked in the article menu dialog to WriteFragmentView.onMenuSelected, together
 * with the write view bound at creation through create.
 */
package com.naver.plug.cafe.ui.write;

import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticleMenuDialog;

final class MenuSelectionListener implements ArticleMenuDialog.MenuCallback {
	private final WriteFragmentView view;

	private MenuSelectionListener(WriteFragmentView view) {
		this.view = view;
	}

	public static ArticleMenuDialog.MenuCallback create(WriteFragmentView view) {
		return new MenuSelectionListener(view);
	}

	@Override public void onMenuSelected(Menu menu) {
		WriteFragmentView.onMenuSelected(view, menu);
	}
}
