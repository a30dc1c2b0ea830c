package com.naver.plug.moot.util;

/**
 * The sizes a lounge image is asked for in, one for each place it is shown; each names the image
 * server's "type" value (see ImageUrlBuilder).
 */
public enum MootAccount {
    ARTICLE_CONTENT("w720"),
    VIEWER_IMAGE("w1280"),
    USER_PROFILE("sa150"),
    ARTICLES_LIST_PHOTO("f200_200"),
    ARTICLES_LIST_VIDEO("f200_200_video"),
    /**
     * Several entries share a type value; VIEWER_IMAGE and this one both ask for w1280.
     */
    MEIDA_BANNER_LANDSCAPE_FULL("w1280"),
    MEIDA_BANNER_PORTRAIT_FULL("w720"),
    MEIDA_BANNER_LANDSCAPE_MAIN("w960"),
    MEIDA_BANNER_PORTRAIT_MAIN("w640"),
    MEIDA_BANNER_LANDSCAPE_SMALL("w480"),
    MEIDA_BANNER_PORTRAIT_SMALL("w360");

    /**
     * Package-private: ImageUrlBuilder reads it.
     */
    final String type;

    MootAccount(String type) {
        this.type = type;
    }
}
