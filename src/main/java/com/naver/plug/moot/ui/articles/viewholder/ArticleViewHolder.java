/*
 * Fills one row of a post list from a Post. The title gets keyword highlighting in the theme's
 * primary color when a search keyword is given. The row also shows a writer line, the date, the
 * comment count, a view count on tablets, and a thumbnail with one media icon. The constructor
 * looks up the child views once, so bind can be called again on the same row for another post. A
 * single pass over the post's contents picks the thumbnail URL and sets flags that choose the
 * image size variant and the icon.
 */
package com.naver.plug.moot.ui.articles.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.articles.ArticleTextHighlighter;
import com.naver.plug.cafe.util.CountFormatter;
import com.naver.plug.cafe.util.DateFormatter;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.util.ImageUrlBuilder;
import com.naver.plug.moot.util.MootAccount;

public class ArticleViewHolder {
    private static final String BOLD_TAG = "<b>";
    private static final String BOLD_END_TAG = "</b>";
    private static final String DATE_PATTERN = "d MMM, yyyy h:mma";
    private final TextView titleView;
    private final TextView writerView;
    private final TextView dateView;
    private final TextView commentCountView;
    private final TextView viewCountView;
    private final View thumbnailLayout;
    private final ImageView thumbnailView;
    private final ImageView movieIcon;
    private final ImageView gifIcon;
    private final ImageView memeIcon;

    public ArticleViewHolder(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.title);
        writerView = (TextView) rootView.findViewById(R.id.writer_nickname);
        dateView = (TextView) rootView.findViewById(R.id.write_date);
        viewCountView = (TextView) rootView.findViewById(R.id.view_count);
        commentCountView = (TextView) rootView.findViewById(R.id.comment_count);
        thumbnailLayout = rootView.findViewById(R.id.thumbnail_layout);
        thumbnailView = (ImageView) rootView.findViewById(R.id.thumbnail_image);
        movieIcon = (ImageView) rootView.findViewById(R.id.movie_icon);
        gifIcon = (ImageView) rootView.findViewById(R.id.gif_icon);
        memeIcon = (ImageView) rootView.findViewById(R.id.meme_icon);
    }

    public void bind(Context context, Post article, String keyword) {
        String title = article.getTitle();
        //text highlight
        if (!TextUtils.isEmpty(keyword)) {
            // Strips the server's "<b>" and "</b>" tags from the title before highlighting.
            title = title.replaceAll(BOLD_TAG, "").replaceAll(BOLD_END_TAG, "");
            // Highlighting runs on the stripped title, so the server's own bold markup never mixes
            // with the keyword spans.
            CharSequence highlightable = ArticleTextHighlighter.highlight(title, keyword, AppSdk.getTheme().primaryColor);
            titleView.setText(highlightable);
        } else {
            titleView.setText(article.getTitle());
        }

        //writer name + level (Lv xx) + user title
        if (article.getAuthor() == null || article.getAuthor().getUserName() == null) {
            // no writer name to show; a rebound row drops the previous post's writer
            writerView.setText(null);
        } else if (article.getAuthor().getLevel() == 0 ||
                article.getAuthor().getUserTitle() == null) {
            // A level of 0 or a missing user title shows the user name alone, even when
            // isDisplayLevel is true.
            writerView.setText(article.getAuthor().getUserName());
        } else {
            // For example, user name "user", level 3, title "Pro" gives "user | Lv3 Pro" when the
            // level is displayed, and "user | Pro" otherwise.
            String userInfo;
            if (article.getAuthor().isDisplayLevel()) {
                userInfo = article.getAuthor().getUserName() + " | Lv" + article.getAuthor().getLevel() + " " + article.getAuthor().getUserTitle();
            } else {
                userInfo = article.getAuthor().getUserName() + " | " + article.getAuthor().getUserTitle();
            }
            writerView.setText(userInfo);
        }

        //post date
        dateView.setText(DateFormatter.formatDate(article.getCreatedAt()));

        //comment count
        commentCountView.setText(CountFormatter.formatCount(context, article.getCommentCount(), 999));

        //view count
        if (AppSdk.isTablet()) {
            // Only tablets touch the view count; on phones this view keeps whatever visibility the
            // layout gave it.
            viewCountView.setVisibility(View.VISIBLE);
            viewCountView.setText(String.valueOf(article.getReadCount()));
        }

        // The thumbnail is hidden first, so a post without any image URL ends with no thumbnail.
        // The previous post's image may still sit in thumbnailView, but it is not visible.
        thumbnailLayout.setVisibility(View.GONE);

        String thumbnailUrl = null;
        boolean existVideo = false;
        boolean existMeme = false;
        boolean existGiphy = false;

        // The first photo, video, meme or gif content gives the thumbnail
        for (Post.Content element : article.getContents()) {
            if (element.getContentType()== Post.Content.TYPE.PHOTO) {
                // Only the first non-empty URL is kept. Later elements of any type only set their
                // flags.
                if(TextUtils.isEmpty(thumbnailUrl)) {
                    thumbnailUrl = ((Post.PhotoContent)element).getContent().getImageUrl();
                }
            } else if (element.getContentType()== Post.Content.TYPE.VIDEO) {
                if(TextUtils.isEmpty(thumbnailUrl)) {
                    thumbnailUrl = ((Post.VideoContent)element).getContent().getImageUrl();
                }
                existVideo = true;
            } else if (element.getContentType()== Post.Content.TYPE.MEME) {
                if(TextUtils.isEmpty(thumbnailUrl)) {
                    thumbnailUrl = ((Post.MemeContent) element).getContent().getImageUrl();
                }
                existMeme = true;
            } else if(element.getContentType()== Post.Content.TYPE.GIPHY) {
                if(TextUtils.isEmpty(thumbnailUrl)) {
                    thumbnailUrl = ((Post.GiphyContent) element).getContent().getImageUrl();
                }
                existGiphy = true;
            }
        }

        if (!TextUtils.isEmpty(thumbnailUrl)) {
            thumbnailLayout.setVisibility(View.VISIBLE);
            // existVideo reflects every element, not only the one that gave the URL. For example,
            // contents [PHOTO a, VIDEO b] load URL a with the ARTICLES_LIST_VIDEO media type.
            if(existVideo) {
                // Get thumbnail image for video
                thumbnailUrl = ImageUrlBuilder.withMediaType(thumbnailUrl, MootAccount.ARTICLES_LIST_VIDEO);
            } else {
                thumbnailUrl = ImageUrlBuilder.withMediaType(thumbnailUrl, MootAccount.ARTICLES_LIST_PHOTO);
            }
            // centerCrop fills the thumbnail bounds with Glide, cropping whatever does not fit.
            Glide.with(context).load(thumbnailUrl).centerCrop().into(thumbnailView);
        }

        // Exactly one icon at most is shown, in priority order video, then gif, then meme. Every
        // branch sets all three icons, so a rebound row never keeps a stale icon.
        if (existVideo) {
            //Video icon
            movieIcon.setVisibility(View.VISIBLE);
            gifIcon.setVisibility(View.GONE);
            memeIcon.setVisibility(View.GONE);
        } else {
            movieIcon.setVisibility(View.GONE);
            if (existGiphy) {
                //GIF icon
                gifIcon.setVisibility(View.VISIBLE);
                memeIcon.setVisibility(View.GONE);
            } else if (existMeme) {
                //Meme icon
                gifIcon.setVisibility(View.GONE);
                memeIcon.setVisibility(View.VISIBLE);
            } else {
                gifIcon.setVisibility(View.GONE);
                memeIcon.setVisibility(View.GONE);
            }
        }
    }
}
