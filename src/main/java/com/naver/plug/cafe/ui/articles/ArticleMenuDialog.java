package com.naver.plug.cafe.ui.articles;

import android.content.Context;
import android.support.v4.util.Pair;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the cafe's boards, to choose one from. The menus are fetched once and kept by
 * CafeRequests.menusRequest.
 */
public class ArticleMenuDialog {

    /**
     * Hears the board chosen in the list.
     */
    public interface MenuCallback {
        void onMenuSelected(Menu menu);
    }

    /**
     * Only the static show is used; no instance is made.
     */
    private ArticleMenuDialog() {
    }

    /**
     * Shows the boards with the current one marked; a tap on one closes the list and hands it to
     * the callback.
     */
    public static void show(final Context context, final int currentMenuId, final MenuCallback callback) {
        CafeRequests.menusRequest.execute(context, true, new RequestListener<Responses.MenuResponse>() {
            @Override
            public void onSuccess(Responses.MenuResponse response) {
                List<Pair<String, Runnable>> actions = new ArrayList<>();
                // Stays -1 when the current menu is not among the boards, so no row is marked.
                int currentIndex = -1;
                for (final Menu menu : response.menus) {
                    // Only boards are offered, so row indexes count boards alone and skip every
                    // other menu type.
                    if (menu.getType() != Menu.Type.BOARD) {
                        continue;
                    }
                    if (menu.getMenuId() == currentMenuId) {
                        // Taken before the add, so it is the index this board's row is about to
                        // get.
                        currentIndex = actions.size();
                    }
                    actions.add(new Pair<String, Runnable>(menu.getMenuName(), new Runnable() {
                        @Override
                        public void run() {
                            // Each row's Runnable keeps its own loop's menu, so a tap hands back
                            // the board that was tapped.
                            callback.onMenuSelected(menu);
                        }
                    }));
                }
                ItemsDialogFragmentView.showActions(context, context.getString(R.string.articles_menu_title),
                        actions, currentIndex);
            }

            @Override
            public void onFailure(PlugError error) {
                // On failure only the error message shows, and no list opens.
                AlertDialogFragmentView.messageDialog(context, error.errorMessage).show();
            }
        });
    }
}
