package com.naver.plug.cafe.util;

import android.view.View;
import android.widget.PopupMenu;

/**
 * Pop-up menus anchored to a view.
 */
public class PopupMenus {

    private PopupMenus() {
    }

    /**
     * Shows the menu resource under the anchor and returns it, so the caller can still hide items
     * of the shown menu.
     */
    public static PopupMenu show(View anchor, int menuRes, PopupMenu.OnMenuItemClickListener listener) {
        // The menu is built from the anchor's own context, so it takes on the theme of the
        // anchor's screen.
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        popup.inflate(menuRes);
        // The listener is set before show(), so the very first tap already reaches it.
        popup.setOnMenuItemClickListener(listener);
        popup.show();
        return popup;
    }
}
