/*
 * Shows the loader's media as a grid. Each adapter position is one row, and getView maps a row and
 * a column to a loader index. A row is built once with columnCount inflated cells and then reused
 * through convertView, and cells past the loader's end are hidden so a reused row keeps its shape.
 * bindCell loads each cell's thumbnail, marks the selected item and wires both taps to bus events.
 * setSelectedItem redraws the rows so the mark moves.
 */
package com.naver.plug.moot.ui.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.cafe.util.image.ImageLoader;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.util.ImageUrlBuilder;
import com.naver.plug.moot.util.MootAccount;

/**
 * The lounge's photos or videos in rows of columnCount cells. Binding the loader's last item asks
 * it for the next page. A tap on a cell posts MediaItemClickEvent; a tap on its post button posts
 * MediaItemInfoEvent. The selected item's cell is marked.
 */
public class MediaListAdapter extends BaseAdapter {
    private final Context context;
    private final int columnCount;
    /**
     * The adapter keeps no copy of the items; the count and the bound cells are read from the
     * loader's current size on each call.
     */
    private final MediaListLoader loader;
    /**
     * Matched in bindCell with equals, so a different object that is equal is still marked.
     */
    private MootResponses.MootMediaResponse.Data selectedItem;

    MediaListAdapter(Context context, int columnCount, MediaListLoader loader) {
        this.context = context;
        this.columnCount = columnCount;
        this.loader = loader;
    }

    MootResponses.MootMediaResponse.Data getSelectedItem() {
        return selectedItem;
    }

    void setSelectedItem(MootResponses.MootMediaResponse.Data selectedItem) {
        this.selectedItem = selectedItem;
        // Rebinds the visible rows so the old cell loses its mark and the new one gains it.
        notifyDataSetChanged();
    }

    /** Rows, the last one possibly not full: 5 items in 2 columns make 3 rows. */
    @Override
    public int getCount() {
        // Ceiling division: zero items give zero rows. columnCount must be positive.
        return (loader.size() + columnCount - 1) / columnCount;
    }

    @Override
    public Object getItem(int position) {
        // A row holds several items, so no single item is returned here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row number serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With one view type, any recycled view is a row built below.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            LayoutInflater inflater = LayoutInflater.from(context);
            for (int i = 0; i < columnCount; i++) {
                View cell = inflater.inflate(R.layout.item_media, row, false);
                AppSdk.getTheme().applyThemeColor(cell, true);
                // Width 0 with weight 1 splits the row evenly among the columns. The height comes
                // from the cell's inflated layout.
                row.addView(cell, new LinearLayout.LayoutParams(0, cell.getLayoutParams().height, 1));
            }
        }

        // Every cell is rebound because a reused row may still hold another row's items.
        for (int i = 0; i < columnCount; i++) {
            // With 3 columns, row 2 covers items 6, 7 and 8.
            int index = position * columnCount + i;
            View cell = row.getChildAt(i);
            if (index < loader.size()) {
                cell.setVisibility(View.VISIBLE);
                bindCell(cell, loader.getItem(index));
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's width, so the last row's cells
                // line up with the full rows above.
                cell.setVisibility(View.INVISIBLE);
            }
        }
        return row;
    }

    private void bindCell(View cell, final MootResponses.MootMediaResponse.Data data) {
        ImageView imageView = (ImageView) cell.findViewById(R.id.media_image);
        // Videos and photos keep the thumbnail URL in different fields, and each is sized for the
        // list by its own media type.
        if (data.isVideoItem()) {
            ImageLoader.loadThumbnail(imageView,
                    ImageUrlBuilder.withMediaType(data.postVideo.content.imageUrl, MootAccount.ARTICLES_LIST_VIDEO));
        } else {
            ImageLoader.loadThumbnail(imageView,
                    ImageUrlBuilder.withMediaType(data.postImage.content.imageUrl, MootAccount.ARTICLES_LIST_PHOTO));
        }
        // Set both ways because a reused cell may have shown the other kind.
        cell.findViewById(R.id.media_video_icon).setVisibility(data.isVideoItem() ? View.VISIBLE : View.GONE);
        // Worked out on every bind, so a reused cell drops an earlier mark.
        cell.setSelected(data.equals(selectedItem));

        // The listeners are replaced on each bind, so they post the item now shown and not one
        // from before reuse.
        cell.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                BusHelper.post(new MediaItemClickEvent(data));
            }
        });
        cell.findViewById(R.id.media_post).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                BusHelper.post(new MediaItemInfoEvent(data));
            }
        });
    }

    /** An item was tapped, to be viewed. */
    public static class MediaItemClickEvent {
        public final MootResponses.MootMediaResponse.Data data;

        public MediaItemClickEvent(MootResponses.MootMediaResponse.Data data) {
            this.data = data;
        }
    }

    /** The post an item comes from was asked for. */
    public static class MediaItemInfoEvent {
        public final MootResponses.MootMediaResponse.Data data;

        public MediaItemInfoEvent(MootResponses.MootMediaResponse.Data data) {
            this.data = data;
        }
    }
}
