/*
 * Static helpers for actions started from the article screen. openWriting checks connectivity
 * before opening the write tab. deleteArticle runs in two passes: a confirmation dialog first,
 * then the delete request. A successful delete selects the last tab child and posts an
 * ArticleDeletedEvent carrying the article number through the given fragment view.
 */
package com.naver.plug.cafe.ui.article;

import android.content.Context;
import android.content.DialogInterface;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.DeleteRequest;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.bus.EventPublisher;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import app.cache.store.NetworkUtils;

public class ArticleActions {

    public static void openWriting(Context context, int articleNo) {
        // Without a connection only an error dialog is shown, and the write tab is not opened.
        if (!NetworkUtils.isConnected(context)) {
            AlertDialogFragmentView.messageDialog(context,
                    context.getString(R.string.internet_not_connected_error)).show();
            return;
        }
        TabsHelper.showWrite(WritingArticle.of(-1, articleNo).build());
    }

    public static void deleteArticle(final Context context, final PlugFragmentView fragmentView, final
    int articleNo, boolean confirmed) {
        // When confirmed is false, a confirmation dialog is shown first. Its positive button
        // calls back with true, which performs the delete.
        if (!confirmed) {
            AlertDialogFragmentView
                    .twoButtonDialog(context, context.getString(R.string.delete_confirm_message))
                    .setListener(new AlertDialogFragmentView.DialogListener() {
                        @Override
                        public void onPositive(DialogInterface dialog, int which) {
                            deleteArticle(context, fragmentView, articleNo, true);
                        }
                    })
                    .show();
            return;
        }
        // The request shows a progress indicator while it runs, and the anonymous listener handles
        // both outcomes.
        DeleteRequest.create(articleNo).showProgress(true)
                .execute(context, new RequestListener() {
                    public void onDeleted(Responses.DeleteResponse deleteResponse) {
                        // The tab switch is issued before the deletion event is posted.
                        TabsHelper.selectLastChild();
                        fragmentView.postEvent(new ArticleDeletedEvent(articleNo));
                    }

                    @Override
                    public void onFailure(PlugError plugError) {
                        // On failure the article is left in place and only the error's message is
                        // shown.
                        AlertDialogFragmentView.messageDialog(context, plugError.errorMessage)
                                .show();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        // The generic response is cast to DeleteResponse; a response of any other
                        // type would throw ClassCastException here.
                        onDeleted((Responses.DeleteResponse) response);
                    }
                });
    }

    /**
     * Event carrying the number of the deleted article; it is posted only after the delete request
     * succeeds.
     */
    public static class ArticleDeletedEvent extends EventPublisher {
        public final int articleNo;

        public ArticleDeletedEvent(int articleNo) {
            this.articleNo = articleNo;
        }
    }
}
