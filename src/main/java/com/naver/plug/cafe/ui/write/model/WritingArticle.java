package com.naver.plug.cafe.ui.write.model;

import com.naver.plug.moot.api.response.MootResponses;

/**
 * What a write screen is opened for: a new article in a menu, or an article already written that
 * is edited.
 *
 * <pre>
 * WritingArticle.of(menuId, 0).build();       // a new article; a menu id of -1 lets the writer choose
 * WritingArticle.of(-1, articleNo).build();   // edits the article, in its own menu
 * </pre>
 */
public class WritingArticle {
    private final int menuId;
    private final int articleNo;
    /** The lounge's boards, in the lounge flavour. */
    private MootResponses.MootCommunityInfo communityInfo;

    private WritingArticle(int menuId, int articleNo) {
        this.menuId = menuId;
        this.articleNo = articleNo;
    }

    /**
     * Menu id and article number are fixed from here on; communityInfo is the only state that can
     * change after build.
     */
    public static Builder of(int menuId, int articleNo) {
        return new Builder(menuId, articleNo);
    }

    public int getMenuId() {
        return menuId;
    }

    public int getArticleNo() {
        return articleNo;
    }

    /** True for an article not written yet: it has no article number. */
    public boolean isNew() {
        // Zero and every negative number mean new; the class example passes 0.
        return articleNo <= 0;
    }

    public MootResponses.MootCommunityInfo getCommunityInfo() {
        return communityInfo;
    }

    public void setCommunityInfo(MootResponses.MootCommunityInfo communityInfo) {
        this.communityInfo = communityInfo;
    }

    public static class Builder {
        private final int menuId;
        private final int articleNo;

        private Builder(int menuId, int articleNo) {
            this.menuId = menuId;
            this.articleNo = articleNo;
        }

        /**
         * Each call gives a new instance with no communityInfo set.
         */
        public WritingArticle build() {
            return new WritingArticle(menuId, articleNo);
        }
    }
}
