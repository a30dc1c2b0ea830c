/*
 * Describes one tab in the tab bar: its type, its icon drawable and its content fragment view. It
 * also holds the badge and attached flags, which the tabs view changes as it shows tabs.
 */
package com.naver.plug.cafe.ui.tabs;

import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.core.model.BaseModel;

public class Tab extends BaseModel {

    private static final String PREFIX_FRAGMENT_TAG = ":" + Type.class.getName();

    public enum Type {
        BANNERS, NOTICE, ALL_MEDIA, SEARCH, PROFILE,
        ALL_ARTICLES, PHOTOS, VIDEOS, SHOME, STREAMING, NONE;

        /**
         * Each constant gets a distinct tag, its name plus ":" plus Type's class name, e.g.
         * "NOTICE:…". The tabs view adds and finds each tab's fragment by this tag.
         */
        public final String fragmentTag = name() + PREFIX_FRAGMENT_TAG;
    }

    public final Type type;

    public final PlugFragmentView fragment;

    final int iconRes;

    boolean showNewIcon;

    public boolean attached;

    public Tab(final Type type, final int iconRes,
            final PlugFragmentView fragment) {
        this.type = type;
        this.iconRes = iconRes;
        this.fragment = fragment;
    }
}
