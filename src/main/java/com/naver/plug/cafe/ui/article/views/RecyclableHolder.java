package com.naver.plug.cafe.ui.article.views;

/**
 * A row holder that keeps something loaded (an image) which it lets go of when the list moves its
 * row to the scrap heap.
 */
public interface RecyclableHolder {
    /**
     * Lets go of the loaded content once the list scraps the row.
     */
    void recycle();
}
