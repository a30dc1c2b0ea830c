package com.naver.plug.cafe.ui.write.model;

/**
 * An image of an article.
 */
public class ImageAttachment extends Attachment {
    /** Where the server serves the image; null until a picked image is uploaded. */
    private String url;

    public ImageAttachment() {
    }

    public ImageAttachment(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean isUploaded() {
        // A server image whose url field was missing counts as not uploaded. A picked image counts
        // as uploaded once setUrl gets a non-null URL.
        return url != null;
    }

    @Override
    public String toString() {
        // Shows the server URL once known, else the local path.
        return "ImageAttachment{" + (url != null ? url : getPath()) + "}";
    }
}
