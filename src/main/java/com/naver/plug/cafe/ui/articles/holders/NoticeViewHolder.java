/*
 * Fills a pinned-notice row and wires its two click targets. bind sets a fixed background, the pin
 * label, the date and the subject. It installs new listeners on each call, so they capture the
 * current article. Tapping the close button posts an article-deleted event for the notice and then
 * calls ArticleUtils.hideNotice; tapping the row opens the article.
 */
package com.naver.plug.cafe.ui.articles.holders;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.ui.article.ArticleActions;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.ArticleUtils;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.bus.BusHelper;

public class NoticeViewHolder {

    private final View root;
    private final TextView typeView;
    private final TextView dateView;
    private final TextView subjectView;
    private final View closeButton;


    public NoticeViewHolder(View view) {
        this.root = view;
        this.typeView = (TextView) view.findViewById(R.id.notice_type);
        this.dateView = (TextView) view.findViewById(R.id.notice_date);
        this.subjectView = (TextView) view.findViewById(R.id.notice_subject);
        this.closeButton = view.findViewById(R.id.header_notice_close);
    }

    public void bind(final Context context, final Article article) {
        this.root.setBackgroundColor(Color.parseColor("#f8f8f8"));
        this.typeView.setText(context.getResources().getString(R.string.pin_to_top));
        this.dateView.setText(article.getFormattedWriteDate());
        this.subjectView.setText(article.subject);

        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The deleted event is posted before hideNotice runs, and both use the articleId
                // captured from this bind.
                BusHelper.post(new ArticleActions.ArticleDeletedEvent(article.articleId));
                ArticleUtils.hideNotice(context, article.articleId);
            }
        });

        root.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                TabsHelper.showArticle(article.articleId);
            }
        });
    }
}
