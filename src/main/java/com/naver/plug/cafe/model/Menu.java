package com.naver.plug.cafe.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One menu of the cafe: a board of articles, or the all-images or all-videos list. Passed to a
 * screen in its arguments, so it is Parcelable.
 */
public class Menu implements Parcelable {
    public enum Type {
        BOARD, IMAGES, VIDEOS
    }

    private int menuId;
    private String menuName;
    private Type type;

    /**
     * Leaves type null, which writeToParcel writes as -1.
     */
    public Menu() {
    }

    private Menu(int menuId, String menuName, Type type) {
        this.menuId = menuId;
        this.menuName = menuName;
        this.type = type;
    }

    /** The list of every video; a null name is filled in from the menus once they are loaded. */
    public static Menu allVideos(String menuName) {
        // Id -1 because these lists belong to no single board; the type, not the id, tells them
        // apart.
        return new Menu(-1, menuName, Type.VIDEOS);
    }

    /** The list of every image; a null name is filled in from the menus once they are loaded. */
    public static Menu allImages(String menuName) {
        return new Menu(-1, menuName, Type.IMAGES);
    }

    public int getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public Type getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields must be written in exactly the order createFromParcel reads them.
        dest.writeInt(menuId);
        dest.writeString(menuName);
        // -1 stands for a menu without a type.
        dest.writeInt(type == null ? -1 : type.ordinal());
    }

    public static final Creator<Menu> CREATOR = new Creator<Menu>() {
        @Override
        public Menu createFromParcel(Parcel source) {
            int menuId = source.readInt();
            String menuName = source.readString();
            int type = source.readInt();
            // The type travels as its ordinal, e.g. 1 for IMAGES, so reordering the Type constants
            // changes what a parceled menu reads back as.
            return new Menu(menuId, menuName, type == -1 ? null : Type.values()[type]);
        }

        @Override
        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };
}
