/*
 * Lays out the media of a MediaPager as list rows of spanCount cells, so the list counts rows
 * rather than media. getView builds each row once as a horizontal LinearLayout and reuses it, maps
 * row and column to a media index, and binds the cells inside the pager's count while hiding the
 * rest. bindCell loads the thumbnail or a placeholder, marks the selected media, and posts a bus
 * event on a tap. setSelectedMedia redraws every row so the mark moves.
 */
package com.naver.plug.cafe.ui.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.cafe.util.image.ImageLoader;

/**
 * The media of a MediaPager as a grid: each list row holds spanCount media. A tap on a media or on
 * its article button is posted on the bus; the media last viewed is marked.
 */
public class MediaAdapter extends BaseAdapter {
    private final Context context;
    private final int spanCount;
    private final MediaPager pager;
    /**
     * Matched with equals in bindCell; null marks no cell.
     */
    private ArticleMedia selectedMedia;

    public MediaAdapter(Context context, int spanCount, MediaPager pager) {
        this.context = context;
        this.spanCount = spanCount;
        this.pager = pager;
    }

    public ArticleMedia getSelectedMedia() {
        return selectedMedia;
    }

    public void setSelectedMedia(ArticleMedia selectedMedia) {
        this.selectedMedia = selectedMedia;
        notifyDataSetChanged();
    }

    /** Rows, the last one possibly not full: 5 media in 2 columns make 3 rows. */
    @Override
    public int getCount() {
        // Rounds up: with 6 media in 3 columns, (6 + 2) / 3 = 2 rows; with no media the list is
        // empty.
        return (pager.getCount() + spanCount - 1) / spanCount;
    }

    @Override
    public Object getItem(int position) {
        // A row holds several media, so there is no single item; bindCell reads each media from
        // the pager by index.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is a row built below, and spanCount never changes, so it always has
        // spanCount cells to rebind.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            LayoutInflater inflater = LayoutInflater.from(context);
            for (int i = 0; i < spanCount; i++) {
                View cell = inflater.inflate(R.layout.item_media, row, false);
                AppSdk.getTheme().applyThemeColor(cell, true);
                // Width 0 with weight 1 splits the row evenly between the cells; the height comes
                // from the inflated cell layout.
                row.addView(cell, new LinearLayout.LayoutParams(0, cell.getLayoutParams().height, 1));
            }
        }

        for (int i = 0; i < spanCount; i++) {
            // Row 2 in 3 columns covers indexes 6, 7 and 8.
            int index = position * spanCount + i;
            View cell = row.getChildAt(i);
            if (index < pager.getCount()) {
                cell.setVisibility(View.VISIBLE);
                bindCell(cell, pager.getItem(index));
            } else {
                // INVISIBLE rather than GONE keeps the space of a missing cell, so the last row's
                // cells stay under the columns above.
                cell.setVisibility(View.INVISIBLE);
            }
        }
        return row;
    }

    private void bindCell(View cell, final ArticleMedia media) {
        ImageView imageView = (ImageView) cell.findViewById(R.id.media_image);
        // A restricted media shows the placeholder and the restricted mark instead of loading its
        // image.
        boolean restricted = media.isRestricted(false);
        if (restricted) {
            imageView.setImageResource(R.drawable.pl_img_thumb_none);
        } else {
            ImageLoader.loadImage(imageView, media.imageUrl);
        }
        cell.findViewById(R.id.media_restricted).setVisibility(restricted ? View.VISIBLE : View.GONE);
        cell.findViewById(R.id.media_video_icon).setVisibility(media.videoId != null ? View.VISIBLE : View.GONE);
        // Set on every bind, so a recycled cell drops the mark of the media it showed before.
        cell.setSelected(media.equals(selectedMedia));

        // Both listeners are replaced on every bind, so a recycled cell posts its current media
        // rather than the old one.
        cell.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                BusHelper.post(new MediaClickEvent(media));
            }
        });
        cell.findViewById(R.id.media_post).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                BusHelper.post(new MediaPostClickEvent(media));
            }
        });
    }

    /** A media was tapped, to be viewed. */
    public static class MediaClickEvent {
        public final ArticleMedia media;

        public MediaClickEvent(ArticleMedia media) {
            this.media = media;
        }
    }

    /** The article of a media was asked for. */
    public static class MediaPostClickEvent {
        public final ArticleMedia media;

        public MediaPostClickEvent(ArticleMedia media) {
            this.media = media;
        }
    }
}
