/*
 * Shows a video of an article body as its thumbnail, loaded by Glide with a placeholder and scaled
 * to fit the view, and sends a tap to the media viewer together with the whole article's data.
 * Each row is bound with bind, and recycle clears the thumbnail in Glide when the list scraps the
 * row.
 */
package com.naver.plug.cafe.ui.article.views;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.article.ArticleData;
import com.naver.plug.cafe.ui.article.ArticleFragmentView;
import com.naver.plug.cafe.ui.viewer.MediaViewerLauncher;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.util.SafeClickListener;

/**
 * Binds a video of the article body as its thumbnail; a tap plays it in the media viewer, among
 * the article's other images and videos.
 */
public class ArticleVideoViewHolder implements RecyclableHolder {

    private final ImageView thumbnail;

    public ArticleVideoViewHolder(View itemView) {
        thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
    }

    public void bind(final ArticleFragmentView fragmentView,
                     final VideoAttachment attachment,
                     final ArticleData articleData) {
        // With no fragment view the row is left as it was, so a reused row keeps its old thumbnail
        // and click listener.
        if (fragmentView == null) {
            return;
        }
        Glide.with(fragmentView.getContext())
                .load(attachment.getThumbnailUrl())
                .placeholder(R.drawable.pl_img_thumb_none)
                .fitCenter()
                .into(thumbnail);
        // Each bind sets a new listener, so a reused row opens the attachment it shows now.
        thumbnail.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                MediaViewerLauncher.showAttachments(articleData, attachment);
            }
        });
    }

    @Override
    public void recycle() {
        Glide.clear(thumbnail);
    }
}
