/*
 * Holds one recording configuration: resolution, frame rate, bitrate, microphone flag and a lazily
 * built output path. The constructor accepts only the three listed resolutions with the three base
 * bitrates; anything else is replaced by the static defaults. The stored bitrate is always the
 * base rate scaled by resolution. getVideoSize turns the resolution into pixel dimensions matching
 * the configured screen's aspect ratio.
 */
package com.naver.plug.cafe.ui.record;

import android.graphics.Point;
import android.os.Environment;

import com.naver.glink.android.sdk.AppSdk;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordSettings {
    private int resolution;
    private int frameRate;
    private int bitrate;
    private boolean micOn;
    private String filePath;

    public static final int RESOLUTION_360 = 360;
    public static final int RESOLUTION_480 = 480;
    public static final int RESOLUTION_720 = 720;

    public static final int BITRATE_LOW = 900000;
    public static final int BITRATE_DEFAULT = 2200000;
    public static final int BITRATE_HIGH = 4000000;

    /**
     * Mutable statics read by the constructor and resetToDefaults; changing them affects only
     * settings built afterwards.
     */
    public static int defaultResolution = RESOLUTION_480;
    public static int defaultBitrate = BITRATE_DEFAULT;
    public static int defaultFrameRate = 30;

    /**
     * The microphone is off here, unlike the dialog, which starts with it on.
     */
    public static RecordSettings createDefault() {
        return new RecordSettings(RESOLUTION_480, BITRATE_DEFAULT, false);
    }

    public RecordSettings(int resolution, int bitrate, boolean micOn) {
        this.resolution = resolution;
        this.micOn = micOn;
        this.frameRate = defaultFrameRate;
        // Computed before validation; when validation fails resetToDefaults recomputes it.
        // Example: 480 with BITRATE_DEFAULT gives 2200000 × 0.7 = 1540000.
        computeBitrate(resolution, bitrate);

        if (resolution == RESOLUTION_480 || resolution == RESOLUTION_720 || resolution == RESOLUTION_360) {
            if (bitrate != BITRATE_LOW && bitrate != BITRATE_DEFAULT && bitrate != BITRATE_HIGH) {
                resetToDefaults();
            }
        } else {
            resetToDefaults();
        }
    }

    private void resetToDefaults() {
        resolution = defaultResolution;
        frameRate = defaultFrameRate;
        computeBitrate(resolution, defaultBitrate);
    }

    /**
     * The leading slash lets the name be appended directly to the directory, giving
     * /NCR_yyyyMMdd_HHmmss.mp4 in local time.
     */
    private String createFileName() {
        long timestamp = System.currentTimeMillis();

        String fileName = "/";
        fileName += "NCR_";
        fileName += formatTimestamp(timestamp) + ".mp4";
        return fileName;
    }

    public int getResolution() {
        return resolution;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getBitrate() {
        return bitrate;
    }

    /**
     * Example: portrait screen 1080×1920 at resolution 480 gives width 480 and height
     * 480/1080×1920 = 853, rounded up to 864. Returns null when the screen size is unknown.
     */
    public Point getVideoSize() {
        Point size = new Point();
        boolean isLandscape = AppSdk.isLandscape();
        Point inputVideoSize = AppSdk.getConfig().getScreenSize();
        if (inputVideoSize == null) {
            return null;
        }
        if (isLandscape) {
            size.x = (int) ((double) resolution / inputVideoSize.y * inputVideoSize.x);
            size.y = resolution;
        } else {
            size.x = resolution;
            size.y = (int) ((double) resolution / inputVideoSize.x * inputVideoSize.y);
        }
        // round both dimensions up to a multiple of 16
        if (size.x % 16 != 0) {
            size.x = (size.x / 16 + 1) * 16;
        }
        if (size.y % 16 != 0) {
            size.y = (size.y / 16 + 1) * 16;
        }
        return size;
    }

    public boolean isMicOn() {
        return micOn;
    }

    /**
     * Built once and cached, so later calls return the same file even as time passes; mkdir
     * creates only the last directory level.
     */
    public String getFilePath() {
        if (filePath == null) {
            File recordDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            if (!recordDir.exists()) {
                recordDir.mkdir();
            }
            filePath = recordDir + createFileName();
        }
        return filePath;
    }

    /**
     * 720 keeps the base rate, 360 halves it, and 480 or any other value takes 70 percent.
     */
    private void computeBitrate(int resolution, int bitrate) {
        if (resolution == RESOLUTION_720) {
            this.bitrate = bitrate;
        } else if (resolution == RESOLUTION_480) {
            this.bitrate = (int) (bitrate * 0.7f);
        } else if (resolution == RESOLUTION_360) {
            this.bitrate = (int) (bitrate * 0.5f);
        } else {
            this.bitrate = (int) (bitrate * 0.7f);
        }
    }

    private String formatTimestamp(long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return formatter.format(date);
    }
}
