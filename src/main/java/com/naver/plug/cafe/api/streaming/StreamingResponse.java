/*
 * Response body for one streaming, whose raw int status getStreamingStatus turns into a
 * StreamingStatus. Nested Authorities groups four Authority results, and Quality describes the
 * available video variants. These three nested types implement Parcelable, so they can go through
 * a Parcel on their own even though the outer class does not. In each of them, writeToParcel and
 * the Parcel constructor must handle fields in the same order.
 */
package com.naver.plug.cafe.api.streaming;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.core.api.Response;

import java.util.Collections;
import java.util.List;

public class StreamingResponse extends Response {
    public static final int STREAMING_ENDED_ERROR_CODE = 11017;

    public String streamerId;
    public String streamerProfileImageUrl;
    public int streamingStatus;
    public String title;
    public String linkUrl;
    public String liveId;
    public String thumbnailImage;
    public String createDateTime;
    public String nickName;
    public int viewCount;
    public int likeCount;
    public Authorities authority;
    public boolean own;
    /**
     * Starts as an immutable empty list, so an instance with no qualities set yields an empty list
     * instead of null; nothing can be added to this default.
     */
    public List<Quality> qualities = Collections.emptyList();

    /**
     * Uses the mapping in StreamingStatus.from: a raw 4 gives VIDEO, an unset 0 gives
     * ASSIGN_CHANNEL and an unlisted value gives UNKNOWN.
     */
    public StreamingStatus getStreamingStatus() {
        return StreamingStatus.from(streamingStatus);
    }

    public static class Authorities implements Parcelable {

        public Authority chat;
        public Authority like;
        public Authority report;
        public Authority deletion;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each Authority goes through writeParcelable, which records its class name and
            // accepts null, so a missing entry comes back as null.
            dest.writeParcelable(this.chat, flags);
            dest.writeParcelable(this.like, flags);
            dest.writeParcelable(this.report, flags);
            dest.writeParcelable(this.deletion, flags);
        }

        protected Authorities(Parcel in) {
            // Reads back in the same chat, like, report, deletion order; the class loader of
            // Authority is needed to resolve the class name that writeParcelable stored.
            this.chat = in.readParcelable(Authority.class.getClassLoader());
            this.like = in.readParcelable(Authority.class.getClassLoader());
            this.report = in.readParcelable(Authority.class.getClassLoader());
            this.deletion = in.readParcelable(Authority.class.getClassLoader());
        }

        public static final Parcelable.Creator<Authorities> CREATOR = new Parcelable.Creator<Authorities>() {
            @Override
            public Authorities createFromParcel(Parcel in) {
                return new Authorities(in);
            }

            @Override
            public Authorities[] newArray(int size) {
                return new Authorities[size];
            }
        };
    }

    public static class Authority implements Parcelable {
        public boolean able;
        public String errorMessage;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the flag as one byte, 1 or 0, followed by the message; the constructor below
            // reads in this same order.
            dest.writeByte(this.able ? (byte) 1 : (byte) 0);
            dest.writeString(this.errorMessage);
        }

        protected Authority(Parcel in) {
            // Any nonzero byte reads as true.
            this.able = in.readByte() != 0;
            this.errorMessage = in.readString();
        }

        /**
         * Used by readParcelable in Authorities to rebuild each Authority.
         */
        public static final Parcelable.Creator<Authority> CREATOR = new Parcelable.Creator<Authority>() {
            @Override
            public Authority createFromParcel(Parcel in) {
                return new Authority(in);
            }

            @Override
            public Authority[] newArray(int size) {
                return new Authority[size];
            }
        };
    }

    public static class Quality implements Parcelable {
        public boolean defaultVideo;
        public String qualityId;
        public String title;
        public String url;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the flag byte first, then qualityId, title and url; the constructor below
            // must read in this same order.
            dest.writeByte(this.defaultVideo ? (byte) 1 : (byte) 0);
            dest.writeString(this.qualityId);
            dest.writeString(this.title);
            dest.writeString(this.url);
        }

        protected Quality(Parcel in) {
            // Any nonzero byte reads as true.
            this.defaultVideo = in.readByte() != 0;
            this.qualityId = in.readString();
            this.title = in.readString();
            this.url = in.readString();
        }

        public static final Parcelable.Creator<Quality> CREATOR = new Parcelable.Creator<Quality>() {
            @Override
            public Quality createFromParcel(Parcel in) {
                return new Quality(in);
            }

            @Override
            public Quality[] newArray(int size) {
                return new Quality[size];
            }
        };
    }
}
