/*
 * Keeps the chat rows for a ListView and wraps each ChattingMessage in a ChattingItem of the
 * single message view type. addMessages puts older pages at the top and live messages at the
 * bottom. markDeleted replaces a row with a deleted version at the same position. getView inflates
 * or reuses a row, stores a MessageViewHolder as the view's tag, binds the message to it, and
 * sends clicks to the listener set through setItemClickListener. The compact flag is fixed at
 * construction; it sets row padding and is passed through to binding.
 */
package com.naver.plug.cafe.ui.streaming.chatting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

public class ChattingAdapter extends ArrayAdapter<ChattingAdapter.ChattingItem> {
    /**
     * This is the only view type. getItemViewType and getViewTypeCount must agree with it, because
     * getView throws on any other value.
     */
    private static final int VIEW_TYPE_MESSAGE = 0;

    public static class ChattingItem {
        public final int viewType;
        public final ChattingMessage message;

        ChattingItem(int viewType, ChattingMessage message) {
            this.viewType = viewType;
            this.message = message;
        }
    }

    public interface ItemClickListener {
        void onItemClick(ChattingAdapter.ChattingItem item);
    }

    private ItemClickListener listener;
    /**
     * Set only in the constructor. True gives 2dp vertical padding and hides profile images; false
     * gives 6dp and shows them.
     */
    private boolean compact;

    public ChattingAdapter(Context context, boolean compact) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // ArrayAdapter default.
        super(context, 0);
        this.compact = compact;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    private ChattingItem toItem(ChattingMessage message) {
        return new ChattingAdapter.ChattingItem(VIEW_TYPE_MESSAGE, message);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).viewType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_MESSAGE: {
                View v = convertView;
                if (v == null) {
                    v = LayoutInflater.from(getContext())
                            .inflate(R.layout.item_chatting_message, parent, false);
                    // Padding is set only when a view is inflated, so a recycled view keeps its
                    // earlier padding; this matches because compact never changes for an adapter.
                    if (compact) {
                        v.setPadding(0, DisplayUtils.dpToPx(2.0F), 0, DisplayUtils.dpToPx(2.0F));
                    } else {
                        v.setPadding(0, DisplayUtils.dpToPx(6.0F), 0, DisplayUtils.dpToPx(6.0F));
                    }
                }

                // The holder is cached in the view's tag, so the child views are looked up once
                // per inflated row and not on every bind.
                MessageViewHolder viewHolder = (MessageViewHolder) v.getTag();
                if (viewHolder == null) {
                    viewHolder = new MessageViewHolder(v);
                    v.setTag(viewHolder);
                }

                final ChattingAdapter.ChattingItem item = getItem(position);
                viewHolder.bind(getContext(), item.message, compact);

                // A new listener is set on every bind so that a recycled row reports the item it
                // shows now. The listener field is read at click time, so it may be set after rows
                // exist.
                v.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        if (listener != null) {
                            listener.onItemClick(item);
                        }
                    }
                });
                return v;
            }
            default:
                throw new IllegalStateException("지원하지 않는 view type 입니다.");
        }
    }

    public void addMessages(boolean prepend, List<ChattingMessage> messages) {
        List<ChattingAdapter.ChattingItem> items = new ArrayList<>();
        for (ChattingMessage message : messages) {
            items.add(toItem(message));
        }

        // Inserting at index 0 from last to first keeps the batch in its given order at the top:
        // for [a, b, c], c goes in first, then b before it, then a, giving a, b, c followed by the
        // old rows.
        if (prepend) {
            for (int i = items.size() - 1; i >= 0; i--) {
                insert(items.get(i), 0);
            }
        } else {
            addAll(items);
        }
    }

    public void markDeleted(ChattingMessage message) {
        int index = -1;
        // Scans in order and compares streamingMessageId. The first match wins, rows without a
        // message are skipped, and an id that is not found leaves the list unchanged.
        for (int i = 0, count = getCount(); i < count; ++i) {
            ChattingItem item = getItem(i);
            if (item == null || item.message == null) continue;
            if (TextUtils.equals(item.message.streamingMessageId, message.streamingMessageId)) {
                index = i;
                break;
            }
        }
        if (index == -1) return;
        ChattingItem item = getItem(index);
        remove(item);
        // The caller's message object is flagged and wrapped again, so the row at the same index
        // now shows the passed instance and not the old item's message.
        message.deleted = true;
        insert(toItem(message), index);
        notifyDataSetChanged();
    }

    void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
