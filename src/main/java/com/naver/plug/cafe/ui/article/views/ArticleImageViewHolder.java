package com.naver.plug.cafe.ui.article.views;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.article.ArticleData;
import com.naver.plug.cafe.ui.article.ArticleFragmentView;
import com.naver.plug.cafe.ui.viewer.MediaViewerLauncher;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.util.SafeClickListener;

/**
 * Binds an image of the article body; a tap opens the article's images and videos in the media
 * viewer at this one.
 */
public class ArticleImageViewHolder implements RecyclableHolder {

    private final ImageView image;
    /**
     * Kept so that unload can load the same image again; null until the first bind.
     */
    private ImageAttachment attachment;

    public ArticleImageViewHolder(View itemView) {
        image = (ImageView) itemView.findViewById(R.id.image);
    }

    /**
     * Does nothing if fragmentView is null, and then the row keeps whatever it showed before.
     */
    public void bind(final ArticleFragmentView fragmentView,
                     final ImageAttachment attachment,
                     final ArticleData articleData) {
        if (fragmentView == null) {
            return;
        }
        // Must be set before load(), which reads it.
        this.attachment = attachment;
        load();
        // The listener is replaced on every bind, so a row that is used again opens the attachment
        // it now shows.
        image.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                MediaViewerLauncher.showAttachments(articleData, attachment);
            }
        });
    }

    private void load() {
        Glide.with(image.getContext())
                .load(attachment.getUrl())
                .placeholder(R.drawable.pl_img_thumb_none)
                .fitCenter()
                .into(image);
    }

    /**
     * Lets go of the loaded image and loads it again, so a row on screen shows it at the size the
     * SDK's window has now.
     */
    public void unload() {
        // Clearing first drops the earlier request, so the new one measures the view again.
        Glide.clear(image);
        // A row that was never bound is only cleared.
        if (attachment != null) {
            load();
        }
    }

    @Override
    public void recycle() {
        // Only the image is let go; attachment stays, so a later unload loads it again.
        Glide.clear(image);
    }
}
