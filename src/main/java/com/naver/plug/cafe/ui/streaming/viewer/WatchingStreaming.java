/*
 * Holds what the viewer needs about one live stream or VOD, built from either the live or the
 * video API response, or rebuilt from a Parcel. Both response constructors keep only qualities
 * whose URL is usable, and the live one sets no play time. Apart from title, the only changing
 * state is the user's chosen quality; getSelectedQuality falls back to the response's default and
 * then to the first quality. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.naver.plug.cafe.api.streaming.StreamingResponse;
import com.naver.plug.cafe.api.streaming.StreamingVideoResponse;
import com.naver.plug.cafe.ui.streaming.StreamingReportFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WatchingStreaming implements Parcelable {
    public enum Type {
        STREAMING,
        VIDEO,
    }

    public final Type type;

    public final String streamingId;

    public final String streamerId;

    public final boolean own;

    public String title;

    public final String nickName;

    public final String streamerProfileImageUrl;

    public final List<StreamingResponse.Quality> qualities;

    public final String linkUrl;

    public final StreamingResponse.Authorities authority;

    public final int viewCount;

    public final int likeCount;

    public final String createDateTime;

    public final String liveId;

    /**
     * Milliseconds: -1 for live streams, converted from seconds for VOD.
     */
    public final int playTimeMillis;

    public final boolean encoded;

    private StreamingResponse.Quality selectedQuality;

    public boolean isStreaming() {
        return type == Type.STREAMING;
    }

    /**
     * The id comes from the caller rather than from the response as in the video constructor, and
     * liveId is filled only here.
     */
    public WatchingStreaming(String streamingId, StreamingResponse response) {
        type = Type.STREAMING;

        this.streamingId = streamingId;
        streamerId = response.streamerId;
        own = response.own;
        title = response.title;
        nickName = response.nickName;
        streamerProfileImageUrl = response.streamerProfileImageUrl;
        qualities = filterPlayableQualities(response.qualities);
        linkUrl = response.linkUrl;
        authority = response.authority;
        viewCount = response.viewCount;
        likeCount = response.likeCount;
        createDateTime = response.createDateTime;

        liveId = response.liveId;

        // Live streaming has no play time, so -1 is set.
        playTimeMillis = -1;
        encoded = false;
    }

    /**
     * Drops qualities whose URL is empty or the literal text "null" and keeps the order; the
     * result may be empty, and then no default quality exists.
     */
    private List<StreamingResponse.Quality> filterPlayableQualities(List<StreamingResponse.Quality> qualities) {
        List<StreamingResponse.Quality> playable = new ArrayList<>();
        for (StreamingResponse.Quality q : qualities) {
            if (TextUtils.isEmpty(q.url) || TextUtils.equals(q.url, "null")) {
                continue;
            }
            playable.add(q);
        }
        return playable;
    }

    /**
     * Prefers the first quality marked defaultVideo, then the first playable one; null when none
     * is playable.
     */
    private StreamingResponse.Quality findDefaultQuality() {
        if (qualities == null || qualities.isEmpty()) {
            return null;
        }
        for (StreamingResponse.Quality quality : qualities) {
            if (quality.defaultVideo) {
                return quality;
            }
        }
        return qualities.get(0);
    }

    public boolean isVideo() {
        return type == Type.VIDEO;
    }

    public void setSelectedQuality(StreamingResponse.Quality quality) {
        selectedQuality = quality;
    }

    StreamingResponse.Quality getSelectedQuality() {
        // Resolved on each call, so a choice made with setSelectedQuality wins over the default
        // until it is set back to null.
        return selectedQuality == null ? findDefaultQuality() : selectedQuality;
    }

    StreamingReportFragment.Report getReport() {
        // Reports are built from streamingId for both live and VOD entries.
        return StreamingReportFragment.Report.forStreaming(streamingId);
    }

    public WatchingStreaming(StreamingVideoResponse response) {
        type = Type.VIDEO;

        streamingId = response.streamingId;
        streamerId = response.streamerId;
        own = response.own;
        title = response.title;
        nickName = response.nickName;
        streamerProfileImageUrl = response.streamerProfileImageUrl;
        qualities = filterPlayableQualities(response.qualities);
        linkUrl = response.linkUrl;
        authority = response.authority;
        viewCount = response.viewCount;
        likeCount = response.likeCount;
        createDateTime = response.createDateTime;

        liveId = null;

        // Response for video notifies play time in second, so convert it to millisecond.
        playTimeMillis = (int)(response.playTime * TimeUnit.SECONDS.toMillis(1));
        encoded = response.encoded;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one must be
     * added to the other at the same place.
     */
    protected WatchingStreaming(Parcel in) {
        type = (Type) in.readSerializable();
        streamingId = in.readString();
        streamerId = in.readString();
        // Booleans travel as a byte, 1 for true and 0 for false.
        own = in.readByte() != 0;
        title = in.readString();
        nickName = in.readString();
        streamerProfileImageUrl = in.readString();
        qualities = in.createTypedArrayList(StreamingResponse.Quality.CREATOR);
        linkUrl = in.readString();
        authority = in.readParcelable(StreamingResponse.Authorities.class.getClassLoader());
        viewCount = in.readInt();
        likeCount = in.readInt();
        createDateTime = in.readString();
        liveId = in.readString();
        playTimeMillis = in.readInt();
        encoded = in.readByte() != 0;
        // readParcelable restores null when no quality was chosen, since writeParcelable writes a
        // null marker in that case.
        selectedQuality = in.readParcelable(StreamingResponse.Quality.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(type);
        dest.writeString(streamingId);
        dest.writeString(streamerId);
        dest.writeByte((byte) (own ? 1 : 0));
        dest.writeString(title);
        dest.writeString(nickName);
        dest.writeString(streamerProfileImageUrl);
        dest.writeTypedList(qualities);
        dest.writeString(linkUrl);
        dest.writeParcelable(authority, flags);
        dest.writeInt(viewCount);
        dest.writeInt(likeCount);
        dest.writeString(createDateTime);
        dest.writeString(liveId);
        dest.writeInt(playTimeMillis);
        dest.writeByte((byte) (encoded ? 1 : 0));
        dest.writeParcelable(selectedQuality, flags);
    }

    /**
     * The Parcelable contract needs this static CREATOR so Android can rebuild instances, for
     * example from a saved Bundle.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<WatchingStreaming> CREATOR = new Parcelable.Creator<WatchingStreaming>() {
        @Override
        public WatchingStreaming createFromParcel(Parcel in) {
            return new WatchingStreaming(in);
        }

        @Override
        public WatchingStreaming[] newArray(int size) {
            return new WatchingStreaming[size];
        }
    };
}
