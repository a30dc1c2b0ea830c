/*
 * Shows one photo from an article body, with optional meme and GIF markers. bind builds the photo
 * URL for the article-content media type, loads it, and attaches a click listener created from the
 * fragment view, the model and that URL. openPhotoViewer first tells the fragment view a photo was
 * clicked and then opens the image viewer on the model and URL.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.View;
import android.widget.ImageView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.image.ImageLoader;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.article.ArticleModel;
import com.naver.plug.moot.ui.article.MootArticleFragmentView;
import com.naver.plug.moot.ui.viewer.ImageViewer;
import com.naver.plug.moot.util.ImageUrlBuilder;
import com.naver.plug.moot.util.MootAccount;

public class ArticlePhotoHolder {

    private ImageView photoView;
    private ImageView memeIconView;
    private ImageView gifIconView;

    public ArticlePhotoHolder(View itemView) {
        this.photoView = (ImageView) itemView.findViewById(R.id.post_photo);
        this.memeIconView = (ImageView) itemView.findViewById(R.id.post_meme_icon);
        this.gifIconView = (ImageView) itemView.findViewById(R.id.post_gif_icon);
    }

    public void bind(MootArticleFragmentView fragmentView,
                     Post.Content.Photo photoContent,
                     ArticleModel model,
                     boolean isMeme) {
        // With no fragment view, the previous image, listener and icons stay in place.
        if (fragmentView == null) {
            return;
        }
        final String photoUrl = ImageUrlBuilder.withMediaType(photoContent.getImageUrl(), MootAccount.ARTICLE_CONTENT);
        // A new layout pass is requested before the load, so the view can be measured again for
        // the incoming image.
        photoView.requestLayout();

        ImageLoader.loadImage(photoView, photoUrl);
        // The URL passed here is the media-typed one used for loading, not the raw image URL from
        // the content.
        photoView.setOnClickListener(ArticleLikeClickListener.create(fragmentView, model, photoUrl));
        // isMeme is decided by the caller. Both branches set visibility, so a reused view drops
        // the meme marker of an earlier photo.
        if (isMeme) {
            memeIconView.setVisibility(View.VISIBLE);
        } else {
            memeIconView.setVisibility(View.GONE);
        }
        // Set both ways, so a reused view does not keep the gif icon of another photo.
        if (ImageLoader.isGif(photoUrl)) {
            gifIconView.setVisibility(View.VISIBLE);
        } else {
            gifIconView.setVisibility(View.GONE);
        }

    }

    // Body of the photo click listener: opens the tapped photo in the viewer.
    static void openPhotoViewer(MootArticleFragmentView fragmentView, ArticleModel model, String photoUrl, View view) {
        // The fragment view is notified before the viewer opens.
        fragmentView.onPhotoClicked();
        ImageViewer.open(model, photoUrl);
    }
}
