package com.naver.plug.cafe.ui.write.model;

/**
 * A video of an article. One from the server is named by its video id; a picked one, once
 * uploaded, by the URL the video upload server gave it.
 */
public class VideoAttachment extends Attachment {
    private String videoId;
    /** The still shown for the video. */
    private String thumbnailUrl;
    /** Where the video upload server keeps a picked video once it is uploaded. */
    private String videoUrl;

    public VideoAttachment() {
    }

    public VideoAttachment(String videoId, String thumbnailUrl) {
        this.videoId = videoId;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public boolean isUploaded() {
        // Either name is enough: a server video has videoId, and a picked one gets videoUrl after
        // upload. A server block without videoId counts as not uploaded.
        return videoId != null || videoUrl != null;
    }

    @Override
    public String toString() {
        // Prefers videoId, then videoUrl, then the local path.
        return "VideoAttachment{" + (videoId != null ? videoId : videoUrl != null ? videoUrl : getPath()) + "}";
    }
}
