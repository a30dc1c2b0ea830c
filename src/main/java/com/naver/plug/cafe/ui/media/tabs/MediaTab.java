package com.naver.plug.cafe.ui.media.tabs;

import com.naver.plug.cafe.ui.parent.PlugFragmentView;

/**
 * One tab of the media tab view: the photos or the videos, chosen with its radio button.
 */
public class MediaTab {

    public enum Type {
        PHOTOS, VIDEOS
    }

    public final Type type;
    /** The id of the tab's radio button. */
    public final int buttonId;
    /** The list the tab shows; made the first time the tab is shown. */
    PlugFragmentView view;

    /**
     * Package-private: the tabs are made by MediaTabHelper.createTabs.
     */
    MediaTab(Type type, int buttonId) {
        this.type = type;
        this.buttonId = buttonId;
    }
}
