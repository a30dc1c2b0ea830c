package com.naver.plug.cafe.ui.write.model;

/**
 * A block of an article that is a file: an image or a video. One picked on the phone has a local
 * file until it is uploaded; one that came from the server is uploaded already.
 */
public abstract class Attachment implements Content {
    /** The picked file on the phone; null for one that came from the server. */
    private String path;

    public String getPath() {
        return path;
    }

    /**
     * Setting a path never marks the attachment uploaded; each subclass decides that from its own
     * server fields.
     */
    public void setPath(String path) {
        this.path = path;
    }

    /** True once the server has the file, so the article can name it. */
    public abstract boolean isUploaded();
}
