/*
 * Handles the confirm button of the post-delete dialog for a MootArticleFragmentView. It sends the
 * delete request, then returns to the previous tab and posts an ArticleDeletedEvent, or shows the
 * write-permission error on failure.
 */
package com.naver.plug.moot.ui.article;

import android.content.DialogInterface;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.article.ArticleActions;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.moot.api.request.MootRequests;

/**
 * 게시글 삭제
 */
class ArticleDeleteListener extends AlertDialogFragmentView.DialogListener {
    final MootArticleFragmentView view;
    ArticleDeleteListener(MootArticleFragmentView view) {
        this.view = view;
    }

    @Override public void onPositive(DialogInterface dialog, int which) {
        // The post number is read from view.postResponse, so the post must already be loaded when
        // the dialog is confirmed.
        MootRequests.deleteArticle(AppSdk.getChannelConfig().getLoungeNo(), view.menuId, view.postResponse.data.getPostNo(),
                response -> {
                    TabsHelper.selectLastChild();
                    view.postEvent(new ArticleActions.ArticleDeletedEvent(view.articleId));
                },
                error -> view.showWritePermissionError());
    }
}
