package com.naver.plug.cafe.model;

import com.naver.plug.cafe.util.DateFormatter;

/**
 * One row of an article list, as the server lists it. The subject of a search result may carry
 * <b> tags around the matched words.
 */
public class Article {
    public int articleId;
    public String subject;
    public String writerNickname;
    /** When it was written, as the server gives it, e.g. "2024-05-01 12:30:00". */
    public String writeDateTime;
    public int commentCount;
    public int readCount;
    /** The first image's URL, or null when the article has no image. */
    public String thumbnailImage;
    public boolean movie;
    public boolean gif;

    /**
     * Formats writeDateTime anew on each call, so a changed value shows at once.
     */
    public String getFormattedWriteDate() {
        return DateFormatter.formatDateTime(writeDateTime);
    }
}
