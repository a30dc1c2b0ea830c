/*
 * Shows the media of a MediaSource in a ViewPager, one MediaViewerPage per position, with a
 * "position of total" counter above it. newInstance sets the origin, the source and the start
 * index, and onViewReady reads them to build the pager. The source's change listener is set in
 * onViewReady and cleared in onDestroy; while it is set, each change refreshes the adapter and the
 * counter. Selecting a page updates the counter and, when opened from ALL_MEDIA, posts the
 * selected media on the bus. openArticle dismisses the dialog first and then posts the media on
 * screen as a post-click event.
 */
package com.naver.plug.cafe.ui.viewer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.ui.media.AllMediaFragmentView;
import com.naver.plug.cafe.ui.media.MediaAdapter;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.ui.viewer.media.MediaViewerPage;
import com.naver.plug.cafe.ui.viewer.source.MediaSource;
import com.naver.plug.cafe.util.bus.BusHelper;

/**
 * Shows media full screen, one a page, starting at the one tapped. Opened from the media list it
 * follows the list (the list scrolls to the media on screen, and more media load as the pages
 * near the end) and offers the article the media belongs to.
 */
public class MediaViewerDialog extends DialogFragmentView {

    /** Where the viewer was opened from. */
    public enum From {
        ALL_MEDIA, PROFILE, ARTICLE, BANNER
    }

    private From from;
    private MediaSource source;
    private int focusIndex;

    private ViewPager pager;
    private TextView countView;

    public MediaViewerDialog(Context context) {
        super(context);
    }

    /**
     * The dialog must be built here: the plain constructor leaves source null, and onViewReady and
     * the adapter read it without a check.
     */
    public static MediaViewerDialog newInstance(Context context, From from, MediaSource source, int focusIndex) {
        MediaViewerDialog dialog = new MediaViewerDialog(context);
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
        // Only the media list knows the articles and whether the member may open them.
        postButton.setVisibility(from == From.ALL_MEDIA ? VISIBLE : GONE);
        postButton.setOnClickListener(MediaViewerClickListener.newInstance(this));

        // getCount reads the source on every call, so after notifyDataSetChanged the pager sees
        // the grown total without a new adapter.
        final PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return source.getCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A fresh page is made for each position the pager asks for. The page view is
                // itself the key object, which is why isViewFromObject compares the two directly
                // and destroyItem can cast it back to remove it.
                View page = new MediaViewerPage(getContext(), source.getMedia(position),
                        MediaViewerCloseCallback.newInstance(MediaViewerDialog.this));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        // For example, if the source grows from 20 to 40 items while page 3 is shown, the adapter
        // is told and the counter is redrawn for the current item with the new total of 40.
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
                // Viewers opened from other origins post nothing when the page changes.
                if (from == From.ALL_MEDIA) {
                    BusHelper.post(new AllMediaFragmentView.SelectMediaEvent(source.getMedia(position)));
                }
            }
        });
        // The page is set without animation. onPageSelected does not fire when the item does not
        // change (for example, at index 0), so the counter is also filled in directly on the next
        // line.
        pager.setCurrentItem(focusIndex, false);
        showCount(focusIndex);
    }

    private void showCount(int position) {
        // The position is shown one-based: position 2 of 10 items passes 3 and 10 to the format
        // string.
        countView.setText(getContext().getString(R.string.viewer_count, position + 1, source.getCount()));
    }

    /**
     * Opens the article of the media on screen, through the media list, which checks that the
     * member may open it. The viewer closes first.
     */
    public void openArticle(View view) {
        // The media is read before the dialog is dismissed, so the event carries the item that was
        // on screen.
        ArticleMedia media = source.getMedia(pager.getCurrentItem());
        closeViewer();
        BusHelper.post(new MediaAdapter.MediaPostClickEvent(media));
    }

    public void closeViewer() {
        dismiss();
    }

    @Override
    public void onDestroy() {
        // Detaching stops a shared list source from calling back into this closed viewer's
        // adapter; for a fixed list it does nothing.
        source.setOnChangedListener(null);
        super.onDestroy();
    }

    @Override
    protected void applyDialogParams(WindowManager.LayoutParams dialogParams) {
        super.applyDialogParams(dialogParams);
        dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }
}
