package com.naver.glink.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.cafe.ui.tabs.Tab;

/**
 * Where the SDK window opens: a tab, and on top of it an article, a board, the writing screen or the
 * image or video list. It travels in the main and tabs screens' arguments under the key
 * "com.naver.glink.ARG_START_TO".
 */
public class StartTo implements Parcelable {

    public enum Type {
        /** Only the tab. */
        HOME, ARTICLE, WRITE, MENU, ALL_VIDEOS, ALL_IMAGES
    }

    public final Type type;
    /** The tab selected first. */
    public final Tab.Type tabType;
    /** The article of ARTICLE. */
    public int articleId;
    /** The board of MENU. */
    public int menuId;
    /** The board WRITE writes to. */
    public int writeMenuId;

    public StartTo(Type type, Tab.Type tabType) {
        this.type = type;
        this.tabType = tabType;
    }

    /**
     * Reads in the order writeToParcel writes. Changing one order without the other mixes up the
     * fields.
     */
    private StartTo(Parcel in) {
        // valueOf throws IllegalArgumentException for a name the enum lacks.
        type = Type.valueOf(in.readString());
        tabType = Tab.Type.valueOf(in.readString());
        articleId = in.readInt();
        menuId = in.readInt();
        writeMenuId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        // tabType must not be null here, or name() throws NullPointerException. The constructor
        // does not check it.
        dest.writeString(tabType.name());
        dest.writeInt(articleId);
        dest.writeInt(menuId);
        dest.writeInt(writeMenuId);
    }

    @Override
    public int describeContents() {
        // No file descriptors inside.
        return 0;
    }

    public static final Creator<StartTo> CREATOR = new Creator<StartTo>() {
        @Override
        public StartTo createFromParcel(Parcel in) {
            return new StartTo(in);
        }

        @Override
        public StartTo[] newArray(int size) {
            return new StartTo[size];
        }
    };
}
