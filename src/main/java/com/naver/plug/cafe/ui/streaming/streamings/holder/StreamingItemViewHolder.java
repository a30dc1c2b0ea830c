/*
 * Binds one list row either to a live streaming or to a replay video, and writes every child view
 * in both cases. A recycled row therefore shows nothing left over from the other kind. Live rows
 * show the live icon and hide the play time, encoding badge and play overlay. Replay rows show the
 * formatted play time, the creation date after the nickname, and an encoding badge while the video
 * is unencoded. Both load the thumbnail through loadThumbnail, which keeps the image hidden until
 * the new bitmap arrives.
 */
package com.naver.plug.cafe.ui.streaming.streamings.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.StreamingVideosResponse;
import com.naver.plug.cafe.api.streaming.StreamingsResponse;
import com.naver.plug.cafe.util.CountFormatter;
import com.naver.plug.cafe.util.DateFormatter;
import com.naver.plug.cafe.util.TimeFormatter;

import java.util.concurrent.TimeUnit;

/**
 * 전체 방송, 프로필 방송 탭의 라이브, 다시보기 아이템들을 출력하기 위한 뷰홀더.
 */
public class StreamingItemViewHolder {
    private final ImageView thumbnail;
    private final ImageView liveIcon;
    private final TextView playTime;
    private final TextView nicknameTime;
    private final TextView title;
    private final TextView viewCount;
    private final TextView likeCount;
    private final View encodingBadge;
    private final View playThumb;

    /**
     * Looks up all child views once; the adapter caches this object in the row's tag.
     */
    public StreamingItemViewHolder(final View view) {
        thumbnail = (ImageView) view.findViewById(R.id.streaming_thumbnail);
        liveIcon = (ImageView) view.findViewById(R.id.live_icon);
        playTime = (TextView) view.findViewById(R.id.play_time);
        nicknameTime = (TextView) view.findViewById(R.id.streamer_nickname_time);
        title = (TextView) view.findViewById(R.id.streaming_title);
        viewCount = (TextView) view.findViewById(R.id.view_count);
        likeCount = (TextView) view.findViewById(R.id.like_count);
        encodingBadge = view.findViewById(R.id.live_encoding);
        playThumb = view.findViewById(R.id.play_thumb);
    }

    /**
     * Sets the count icons explicitly because a recycled row may still carry the replay icons.
     */
    public void bindStreaming(final Context context, final StreamingsResponse.Streaming streaming) {
        loadThumbnail(context, streaming.thumbnailImage);
        playTime.setVisibility(View.GONE);
        liveIcon.setVisibility(View.VISIBLE);
        nicknameTime.setText(streaming.nickName);
        title.setText(streaming.title);
        viewCount.setText(CountFormatter.formatCount(context, streaming.viewCount, Integer.MAX_VALUE));
        likeCount.setText(CountFormatter.formatCount(context, streaming.likeCount, Integer.MAX_VALUE));
        encodingBadge.setVisibility(View.GONE);
        playThumb.setVisibility(View.GONE);
        viewCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cf_icon_liveread_s, 0, 0,
                0);
        likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cf_icon_dublelike_3_s, 0, 0,
                0);
    }

    public void bindVideo(final Context context, final StreamingVideosResponse.StreamingVideo video) {
        loadThumbnail(context, video.thumbnailImage);
        playTime.setVisibility(View.VISIBLE);
        // playTime is multiplied by 1000 to get milliseconds and then narrowed to int. Example: 95
        // seconds becomes 95000, so the int holds at most 2,147,483 seconds.
        playTime.setText(TimeFormatter.formatPlayTime(
                (int) (video.playTime * TimeUnit.SECONDS.toMillis(1))));
        liveIcon.setVisibility(View.GONE);
        title.setText(video.title);
        viewCount.setText(CountFormatter.formatCount(context, video.viewCount, Integer.MAX_VALUE));
        likeCount.setText(CountFormatter.formatCount(context, video.videoLikeCount, Integer.MAX_VALUE));
        // The badge is visible only while encoded is false.
        encodingBadge.setVisibility(!video.encoded
                ? View.VISIBLE : View.GONE);
        playThumb.setVisibility(View.VISIBLE);
        // The nickname and the formatted creation date are joined with " · ", for example "name ·
        // date".
        nicknameTime.setText(video.nickName + " · " + DateFormatter.formatDate(video.createDateTime));
        viewCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cf_icon_vod_play_s, 0, 0, 0);
        likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cf_icon_like_3_s, 0, 0, 0);
    }

    /**
     * Hiding the view first keeps a recycled row from showing the previous item's image while the
     * new one loads. Glide replaces any earlier request on the same ImageView.
     */
    private void loadThumbnail(final Context context, final String thumbUrl) {
        thumbnail.setVisibility(View.INVISIBLE);

        Glide.with(context)
                .load(thumbUrl)
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(final Exception e, final String model, final Target<Bitmap> target, final boolean isFirstResource) {
                        // Returning false leaves the failure to Glide's default handling. No error
                        // image is set, so the thumbnail stays hidden.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Bitmap resource, final String model, final Target<Bitmap> target, final boolean isFromMemoryCache, final boolean isFirstResource) {
                        // The view is shown only once a bitmap is ready. Returning false lets
                        // Glide still place the bitmap into the view.
                        thumbnail.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(thumbnail);
    }
}
