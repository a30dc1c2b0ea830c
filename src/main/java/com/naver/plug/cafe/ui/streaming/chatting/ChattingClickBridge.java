/*
 * Connects the adapter's item-click callback to the fragment and passes the clicked item's message
 * to the fragment's presenter.
 */
package com.naver.plug.cafe.ui.streaming.chatting;

final class ChattingClickBridge implements ChattingAdapter.ItemClickListener {
    private final ChattingFragment fragment;

    private ChattingClickBridge(ChattingFragment fragment) {
        this.fragment = fragment;
    }

    public static ChattingAdapter.ItemClickListener of(ChattingFragment fragment) {
        return new ChattingClickBridge(fragment);
    }

    @Override
    public void onItemClick(ChattingAdapter.ChattingItem item) {
        // fragment.presenter is read when the click happens, so a presenter attached after this
        // bridge was built is still used.
        fragment.presenter.onMessageClicked(item.message);
    }
}
