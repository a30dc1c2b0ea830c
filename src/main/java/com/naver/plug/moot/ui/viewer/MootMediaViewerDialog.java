/*
 * Builds a full-screen dialog around a ViewPager whose adapter reads straight from a
 * MootMediaSource, so the pages, the count label and the post button all follow the source's
 * current contents. newInstance sets the origin, the source and the start index before the view
 * exists. onViewReady wires the adapter, hooks the source's change listener to refresh the pages
 * and the count, and then moves to the start page. For ALL_MEDIA, each page change posts
 * MediaSelectEvent. onDestroy clears the source listener so the source stops calling into a closed
 * dialog.
 */
package com.naver.plug.moot.ui.viewer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.cafe.util.image.ImageLoader;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.media.MediaListAdapter;
import com.naver.plug.moot.ui.media.MootAllMediaFragmentView;
import com.naver.plug.moot.ui.viewer.source.MootMediaSource;
import com.naver.plug.moot.util.ImageUrlBuilder;
import com.naver.plug.moot.util.MootAccount;

/**
 * Shows lounge media full screen, one a page, starting at the one tapped; a tap on a page closes
 * it. Opened from the media list it follows the list (the list marks the media on screen, and
 * more media load as the pages near the end) and offers the post the media belongs to.
 */
public class MootMediaViewerDialog extends DialogFragmentView {

    /** Where the viewer was opened from. */
    public enum From {
        ALL_MEDIA, ARTICLE, PROFILE, BANNER
    }

    private From from;
    private MootMediaSource source;
    /**
     * Used as the first page, and shown as focusIndex + 1 in the first count label.
     */
    private int focusIndex;

    private ViewPager pager;
    private TextView countView;

    public MootMediaViewerDialog(Context context) {
        super(context);
    }

    /**
     * These fields are read in onViewReady, so they must be set before the view is ready.
     */
    public static MootMediaViewerDialog newInstance(Context context, From from, MootMediaSource source,
                                                    int focusIndex) {
        MootMediaViewerDialog dialog = new MootMediaViewerDialog(context);
        dialog.from = from;
        dialog.source = source;
        dialog.focusIndex = focusIndex;
        return dialog;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_media_viewer, null, false);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);

        countView = (TextView) view.findViewById(R.id.viewer_count);
        view.findViewById(R.id.viewer_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeViewer();
            }
        });
        View postButton = view.findViewById(R.id.viewer_post);
        // Only media from the media list are shown apart from their post.
        postButton.setVisibility(from == From.ALL_MEDIA ? VISIBLE : GONE);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPost();
            }
        });

        // Reads the source on every call, so new media appear as pages after notifyDataSetChanged.
        final PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return source.getCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are built fresh whenever the pager asks for them and are removed in
                // destroyItem. The page view itself serves as the key object.
                View page = createPage(source.getMedia(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Matches the view that instantiateItem returned.
                return view == object;
            }
        };
        // Runs after each load and tells the pager the source grew. It also redraws the count
        // because the total changed: if 20 more media arrive, page 20 of 40 becomes 20 of 60.
        source.setOnChangedListener(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                showCount(pager.getCurrentItem());
            }
        });

        pager = (ViewPager) view.findViewById(R.id.viewer_pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCount(position);
                // Posted only for ALL_MEDIA, where pager positions match the media list's items.
                if (from == From.ALL_MEDIA) {
                    BusHelper.post(new MootAllMediaFragmentView.MediaSelectEvent(source.getMedia(position)));
                }
            }
        });
        // false jumps to the page without a scroll animation.
        pager.setCurrentItem(focusIndex, false);
        // Sets the first count label; with focusIndex 2 and 5 media, it passes 3 and 5.
        showCount(focusIndex);
    }

    /** A page: the photo, or a video's still with the video mark. */
    private View createPage(MootResponses.MootMediaResponse.Data media) {
        FrameLayout page = new FrameLayout(getContext());
        LayoutInflater.from(getContext()).inflate(R.layout.item_media_viewer_page, page, true);
        // A video shows its still image from postVideo, and a photo uses postImage.
        MootResponses.MootMediaResponse.Content content =
            media.isVideoItem() ? media.postVideo.content : media.postImage.content;
        // Sized for the viewer rather than for the list's thumbnails.
        ImageLoader.loadImage((ImageView) page.findViewById(R.id.viewer_image),
            ImageUrlBuilder.withMediaType(content.imageUrl, MootAccount.VIEWER_IMAGE));
        page.findViewById(R.id.viewer_video_icon).setVisibility(media.isVideoItem() ? VISIBLE : GONE);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeViewer();
            }
        });
        return page;
    }

    private void showCount(int position) {
        // The position is zero-based and the label is one-based: position 0 of 12 media passes 1
        // and 12.
        countView.setText(getContext().getString(R.string.viewer_count, position + 1, source.getCount()));
    }

    /**
     * Opens the post of the media on screen, through the media list. The viewer closes first.
     */
    private void openPost() {
        // Read before closing, while the pager still holds the current page.
        MootResponses.MootMediaResponse.Data media = source.getMedia(pager.getCurrentItem());
        closeViewer();
        // The same event a cell's post button posts, so it follows the same path.
        BusHelper.post(new MediaListAdapter.MediaItemInfoEvent(media));
    }

    public void closeViewer() {
        dismiss();
    }

    @Override
    public void onDestroy() {
        // Unhooks from the source. Otherwise an AllMediaSource would keep this dialog's listener
        // on the loader after it closes.
        source.setOnChangedListener(null);
        super.onDestroy();
    }

    @Override
    protected void applyDialogParams(WindowManager.LayoutParams dialogParams) {
        super.applyDialogParams(dialogParams);
        // Both dimensions fill the window, set after the base class has applied its own values.
        dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }
}
