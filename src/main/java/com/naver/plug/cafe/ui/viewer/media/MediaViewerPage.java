package com.naver.plug.cafe.ui.viewer.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.util.image.ImageLoader;

/**
 * One page of the media viewer: the image, or a video's still with the video mark. Media the member
 * may not view show a notice instead. A tap on the page closes the viewer.
 */
public class MediaViewerPage extends FrameLayout {

    /**
     * What the page asks of the viewer that holds it.
     */
    public interface MediaViewerCallback {
        void onClose();
    }

    public MediaViewerPage(Context context, ArticleMedia media, final MediaViewerCallback callback) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_media_viewer_page, this, true);

        ImageView imageView = (ImageView) findViewById(R.id.viewer_image);
        // Restricted media load no image; the video mark stays as the layout sets it.
        if (media.isRestricted(false)) {
            findViewById(R.id.viewer_restricted).setVisibility(VISIBLE);
        } else {
            ImageLoader.loadImage(imageView, media.imageUrl);
            // A videoId marks the media as a video, whose image is then its still.
            findViewById(R.id.viewer_video_icon).setVisibility(media.videoId != null ? VISIBLE : GONE);
        }

        // A tap anywhere on the page closes the viewer, restricted media included.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClose();
            }
        });
    }
}
