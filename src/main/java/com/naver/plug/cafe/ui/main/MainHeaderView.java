/*
 * Binds the main window's header. The constructor looks up the children of the given parent view
 * by id. bind then sizes and wires the close, collapse, channel-name and cafe-info views, sets the
 * version label, and calls bindCopyright last. The channel name is shown only when
 * shouldShowChannelName allows it, and both bind and bindCopyright check that.
 */
package com.naver.plug.cafe.ui.main;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.configure.AppConfig;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.ArticleUtils;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.SafeClickListener;

class MainHeaderView {
    private static final Logger LOG = Logger.getLogger(MainHeaderView.class.getSimpleName());

    private final ImageView copyrightImage;
    private final View glinkView;
    final View blackOverlay;

    final TextView channelNameText;
    final TextView versionText;
    final ImageView cafeIcon;
    private final TextView cafeInfoText;

    private final View closeButton;
    private final View collapseButton;
    private final View topLayout;

    MainHeaderView(View parentView) {
        closeButton = parentView.findViewById(R.id.close);
        collapseButton = parentView.findViewById(R.id.collapse);
        topLayout = parentView.findViewById(R.id.top_layout);
        versionText = (TextView) parentView.findViewById(R.id.version);
        channelNameText = (TextView) parentView.findViewById(R.id.channel_name);
        cafeIcon = (ImageView) parentView.findViewById(R.id.channel_cafe_icon);
        copyrightImage = (ImageView) parentView.findViewById(R.id.copyright);
        glinkView = parentView.findViewById(R.id.glink);
        blackOverlay = parentView.findViewById(R.id.black_overlay_for_video_viewer);
        cafeInfoText = (TextView) parentView.findViewById(R.id.cafe_info);
    }

    private void bindCopyright(final Context context, AppConfig appConfig) {
        if (!AppSdk.isInitialized()) {
            return;
        }

        copyrightImage.setVisibility(View.VISIBLE);
        appConfig.setViewSize(copyrightImage, 102, 14);
        copyrightImage.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Consumes the click so it does not reach the views below.
            }
        });

        // Repeats bind's channel-name check, hiding the text when it is not allowed.
        if (!shouldShowChannelName(context)) {
            channelNameText.setVisibility(View.GONE);
        }

        // Glide loads the image asynchronously into the view.
        Glide.with(context)
                .load("http://cdn.example/plug/default_image/with_cafe.png")
                .into(copyrightImage);
    }

    void bind(final Context context, AppConfig appConfig) {
        // The logo view takes its width and height from the config.
        DisplayUtils.setSize(glinkView, appConfig.glinkWidth, appConfig.glinkHeight);

        appConfig.setViewSize(closeButton, 24, 24);
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Uses the context passed to bind, not one read at click time.
                AppSdk.close(context);
            }
        });

        // The collapse button shows only when collapsing is allowed; its click collapses the main
        // window.
        collapseButton.setVisibility(ArticleUtils.canCollapse(context) ? View.VISIBLE : View.GONE);
        appConfig.setViewSize(collapseButton, 24, 24);
        collapseButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                MainViewController.collapse();
            }
        });

        // Margins are added only when the config asks for them: one from a plain 6 dp conversion
        // and one from the config's scaled size of 6.
        if (appConfig.adjustTopMargin) {
            DisplayUtils.setMargins(topLayout, DisplayUtils.dpToPx(6.0f), 0, appConfig.scaleSize(6), 0);
        }

        versionText.setText(buildVersionText());

        if (shouldShowChannelName(context)) {
            channelNameText.setVisibility(View.VISIBLE);
            channelNameText.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    LOG.debug("onSingleClick");

                    MainViewController.showChannelsDialog(context);
                }
            });
        } else {
            channelNameText.setVisibility(View.GONE);
        }

        // The label text depends on plug mode, and its click opens the cafe info screen.
        cafeInfoText.setText(String.format("%s%s", "", context.getResources().getString(AppSdk.isPlugMode() ? R.string.plug_info : R.string.cafe_info)));
        cafeInfoText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                TabsHelper.showCafeInfo();
            }
        });

        bindCopyright(context, appConfig);
    }

    private String buildVersionText() {
        // With version "1.2.3" a release build shows "V1.2.3"; other builds append the stage
        // name's first letter, so a stage named BETA gives "V1.2.3-B".
        String formatted = String.format("V%s", AppSdk.getSdkInfo().version);

        if (!AppSdk.isRelease()) {
            formatted += "-" + AppSdk.getSdkInfo().stage.name().charAt(0);
        }

        return formatted;
    }

    private boolean shouldShowChannelName(Context context) {
        // Shown only for a multi-channel SDK whose channel list is enabled.
        return AppSdk.getSdkInfo().isMultiChannel() && ArticleUtils.isChannelListEnabled(context);
    }
}
