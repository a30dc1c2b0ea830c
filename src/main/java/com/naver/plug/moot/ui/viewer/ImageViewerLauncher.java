package com.naver.plug.moot.ui.viewer;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.viewer.source.ListMediaSource;

import java.util.Collections;
import java.util.List;

/**
 * Opens the lounge media viewer.
 */
public class ImageViewerLauncher {

    public static void show(MootMediaViewerDialog.From from, List<MootResponses.MootMediaResponse.Data> media,
                            int focusIndex) {
        // The list is wrapped as a fixed source. focusIndex must lie within the list.
        show(MootMediaViewerDialog.newInstance(AppSdk.getContext(), from, new ListMediaSource(media), focusIndex));
    }

    /** A profile image, alone in the viewer. */
    public static void launch(String imageUrl) {
        // A profile image belongs to no post, hence post number 0. PROFILE keeps the post button
        // hidden.
        show(MootMediaViewerDialog.From.PROFILE, Collections.singletonList(ImageViewer.photo(0, imageUrl)), 0);
    }

    /**
     * All viewers share one tag, whichever source they page through.
     */
    public static void show(MootMediaViewerDialog viewer) {
        // Shown through DialogFragmentView's showWithTag; every viewer uses the same tag.
        viewer.showWithTag("com.naver.glink.image-viewer");
    }
}
