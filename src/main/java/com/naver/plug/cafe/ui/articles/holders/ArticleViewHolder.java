/*
 * Holds the views of one article row and fills them from an Article. The constructor looks up
 * every child view once, and bind then sets each one, choosing title highlighting, count display
 * and thumbnail from the keyword, the board type and the article's fields. Each visibility is set
 * on both branches, so a reused row never keeps the state of the article it showed before.
 */
package com.naver.plug.cafe.ui.articles.holders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.ui.articles.ArticleTextHighlighter;
import com.naver.plug.cafe.util.CountFormatter;

public class ArticleViewHolder {

    /**
     * Passed as the limit argument to CountFormatter.formatCount for comment counts;
     * MAX_VIEW_COUNT plays the same role for read counts.
     */
    private static final int MAX_COMMENT_COUNT = 999;
    private static final int MAX_VIEW_COUNT = 9999;

    private final TextView titleView;
    private final TextView writerView;
    private final TextView dateView;
    private final TextView viewCountView;
    private final TextView commentCountView;

    private final View thumbnailLayout;
    private final ImageView thumbnailImage;
    private final ImageView movieIcon;
    private final ImageView gifIcon;

    public ArticleViewHolder(View itemView) {
        titleView = (TextView) itemView.findViewById(R.id.title);
        writerView = (TextView) itemView.findViewById(R.id.writer_nickname);
        dateView = (TextView) itemView.findViewById(R.id.write_date);
        viewCountView = (TextView) itemView.findViewById(R.id.view_count);
        commentCountView = (TextView) itemView.findViewById(R.id.comment_count);

        thumbnailLayout = itemView.findViewById(R.id.thumbnail_layout);
        thumbnailImage = (ImageView) itemView.findViewById(R.id.thumbnail_image);
        movieIcon = (ImageView) itemView.findViewById(R.id.movie_icon);
        gifIcon = (ImageView) itemView.findViewById(R.id.gif_icon);
    }

    public void bind(Context context, Article article, String keyword, String boardType) {
        if (TextUtils.isEmpty(keyword)) {
            titleView.setText(article.subject);
        } else {
            // Strips bold tags before highlighting so they do not show as text. For example, "a
            // <b>cat</b> toy" with keyword "cat" reaches highlight as "a cat toy".
            String subject = article.subject.replaceAll("<b>", "").replaceAll("</b>", "");
            CharSequence titleCharSeq = ArticleTextHighlighter.highlight(subject, keyword, AppSdk.getTheme().primaryColor);
            titleView.setText(titleCharSeq);
        }

        writerView.setText(article.writerNickname);
        dateView.setText(article.getFormattedWriteDate());

        // Board type "R" blanks the comment count and also hides the view count below.
        if ("R".equals(boardType)) {
            commentCountView.setText("");
        } else {
            commentCountView.setText(CountFormatter.formatCount(context, article.commentCount, MAX_COMMENT_COUNT));
        }

        // The view count is hidden either by the SDK-wide setting or for board type "R".
        if (AppSdk.isReadCountHidden() || "R".equals(boardType)) {
            viewCountView.setVisibility(View.GONE);
        } else {
            viewCountView.setVisibility(View.VISIBLE);
            viewCountView.setText(CountFormatter.formatCount(context, article.readCount, MAX_VIEW_COUNT));
        }

        // A null or empty thumbnail URL hides the whole thumbnail area; the ImageView keeps its
        // old image but is not visible.
        if (TextUtils.isEmpty(article.thumbnailImage)) {
            thumbnailLayout.setVisibility(View.GONE);

        } else {
            thumbnailLayout.setVisibility(View.VISIBLE);
            Glide.with(context).load(article.thumbnailImage).centerCrop().into(thumbnailImage);
        }

        movieIcon.setVisibility(article.movie ? View.VISIBLE : View.GONE);
        gifIcon.setVisibility(article.gif ? View.VISIBLE : View.GONE);
    }

}
