/*
 * Holds a broadcast's configuration and its runtime state, and can be written to and restored from
 * a Parcel. It starts with values from the authorization response plus defaults. The streaming key
 * response adds the stream id, key and URL, and the caller fills in the live id and link
 * afterwards. Elapsed broadcast time accumulates through addElapsedMillis and is compared against
 * the publish active time, which is given in seconds. writeToParcel and the Parcel constructor
 * must handle the fields in exactly the same order.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.cafe.api.streaming.AuthorizeResponse;
import com.naver.plug.cafe.api.streaming.StreamingKeyResponse;
import com.naver.plug.cafe.util.TimeFormatter;

import java.util.concurrent.TimeUnit;

public class StreamerSettings implements Parcelable {

    public String title = "";
    public VideoResolution resolution;
    public boolean selfCamera;
    public boolean previewEnabled;
    public boolean audioEnabled;
    public boolean chatVisible;
    public String streamingId;
    /**
     * Given in seconds: hasReachedActiveTime converts it to milliseconds before comparing.
     */
    private int publishActiveTime;
    public String streamKey;
    public String streamUrl;
    public String liveId;
    public String linkUrl;
    /**
     * Only ever grows, by the deltas handed to addElapsedMillis. It is carried through parcelling.
     */
    private long elapsedMillis;
    private boolean started;

    /**
     * The defaults are audio on, preview matching selfCamera, NORMAL resolution and an empty
     * title. chatVisible, started and the ids keep their Java default values.
     */
    public StreamerSettings(AuthorizeResponse response) {
        this.selfCamera = response.selfCamera;
        this.publishActiveTime = response.publishActiveTime;

        audioEnabled = true;
        previewEnabled = selfCamera;
        resolution = VideoResolution.NORMAL;
    }

    void applyStreamingKey(StreamingKeyResponse response) {
        this.streamingId = response.streamingId;
        this.streamKey = response.streamKey;
        this.streamUrl = response.streamUrl;
    }

    /**
     * For example, with publishActiveTime 60 the threshold is 60000 ms, so 59999 elapsed gives
     * false and 60000 gives true.
     */
    boolean hasReachedActiveTime() {
        return elapsedMillis >= TimeUnit.SECONDS.toMillis(publishActiveTime);
    }

    /**
     * elapsedMillis is narrowed to an int before formatting, so values above Integer.MAX_VALUE,
     * about 24.8 days, would wrap around.
     */
    String formatElapsedTime() {
        return TimeFormatter.formatPlayTime((int) elapsedMillis);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as bytes 1 or 0, and the resolution goes last as a Serializable enum.
     * Adding a field means inserting it at the same spot here and in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeByte(this.selfCamera ? (byte) 1 : (byte) 0);
        dest.writeInt(this.publishActiveTime);
        dest.writeByte(this.audioEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.previewEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.chatVisible ? (byte) 1 : (byte) 0);
        dest.writeString(this.streamingId);
        dest.writeString(this.streamKey);
        dest.writeString(this.streamUrl);
        dest.writeString(this.liveId);
        dest.writeString(this.linkUrl);
        dest.writeLong(this.elapsedMillis);
        dest.writeByte(this.started ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.resolution);
    }

    public boolean getStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Adds a delta rather than setting a total. The caller passes the milliseconds measured since
     * its previous call.
     */
    void addElapsedMillis(long elapsedMillis) {
        this.elapsedMillis += elapsedMillis;
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them, and any nonzero byte is taken
     * as true.
     */
    protected StreamerSettings(Parcel in) {
        this.title = in.readString();
        this.selfCamera = in.readByte() != 0;
        this.publishActiveTime = in.readInt();
        this.audioEnabled = in.readByte() != 0;
        this.previewEnabled = in.readByte() != 0;
        this.chatVisible = in.readByte() != 0;
        this.streamingId = in.readString();
        this.streamKey = in.readString();
        this.streamUrl = in.readString();
        this.liveId = in.readString();
        this.linkUrl = in.readString();
        this.elapsedMillis = in.readLong();
        this.started = in.readByte() != 0;
        this.resolution = (VideoResolution) in.readSerializable();
    }

    public static final Parcelable.Creator<StreamerSettings> CREATOR = new Parcelable.Creator<StreamerSettings>() {
        @Override
        public StreamerSettings createFromParcel(Parcel source) {
            return new StreamerSettings(source);
        }

        @Override
        public StreamerSettings[] newArray(int size) {
            return new StreamerSettings[size];
        }
    };

    /**
     * Each constant pairs a label with a size and a bit rate. NORMAL is the default chosen when
     * settings are built from an authorization response.
     */
    public enum VideoResolution {
        HIGH("720p", 720, 2048000),
        NORMAL("480p", 480, 1638400),
        LOW("360p", 360, 1228800);

        final String displayName;
        public final int size;
        public final int bitRate;

        VideoResolution(String displayName, int size, int bitRate) {
            this.displayName = displayName;
            this.size = size;
            this.bitRate = bitRate;
        }
    }
}
