/*
 * Main home banner. Its height comes from the SDK config's main banner height, its image is
 * centre-cropped from a URL adjusted per channel and orientation, and movie banners show an icon
 * and gradient. A tap posts a ClickEvent on the bus with the main view type. createView must run
 * through addBanner before onBind, which uses the cached child views.
 */
package com.naver.plug.cafe.ui.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.ui.widget.SmallTouchView;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.moot.util.ImageUrlBuilder;
import com.naver.plug.moot.util.MootAccount;

public class BannerMainView extends AbsBanner {

    private View root;
    private ImageView image;
    private View movieIcon;
    private View movieGradient;

    public BannerMainView(Context context) {
        super(context);
    }

    public BannerMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerMainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected String adjustImageUrl(String imageUrl) {
        // Only Moot channels get a media type, either the landscape or the portrait main-banner
        // type; other channels return the input unchanged.
        if (AppSdk.getChannelConfig().isMoot()) {
            if (AppSdk.isLandscape()) {
                imageUrl = ImageUrlBuilder.withMediaType(imageUrl, MootAccount.MEIDA_BANNER_LANDSCAPE_MAIN);
            } else {
                imageUrl = ImageUrlBuilder.withMediaType(imageUrl, MootAccount.MEIDA_BANNER_PORTRAIT_MAIN);
            }
        }
        return imageUrl;
    }

    @Override
    protected View createView(LayoutInflater inflater, Context context) {
        root = inflater.inflate(R.layout.item_home_main_banner, this, false);
        // Overrides the XML height with the configured main banner height; BannerSmallView derives
        // its own height from the same value.
        root.getLayoutParams().height = AppSdk.getConfig().getMainBannerHeight();
        movieIcon = root.findViewById(R.id.movie_icon);
        movieGradient = root.findViewById(R.id.movie_gradient);
        image = (ImageView) root.findViewById(R.id.main_banner_image);

        return root;
    }


    @Override
    protected void onBind(final Responses.BannersResponse.HomeBanner banner, final Context context) {

        movieIcon.setVisibility(banner.hasMovie() ? VISIBLE : GONE);
        // The margins are set again on each bind: 6dp in landscape and 18dp in portrait, for both
        // right and bottom.
        DisplayUtils.setMargins(movieIcon, 0, 0, DisplayUtils.dpForOrientation(6f, 18f), DisplayUtils.dpForOrientation(6f, 18f));

        movieGradient.setVisibility(banner.hasMovie() ? VISIBLE : GONE);


        // The icon is resized to 62 by 62 on each bind, after its margins are set.
        AppSdk.getConfig().setViewSize(movieIcon, 62, 62);

        String imageUrl = adjustImageUrl(banner.imageUrl);
        // The adjusted URL is loaded as is, without the normalize step that BannerFullView
        // applies.
        Glide.with(context).load(imageUrl).centerCrop().into(image);

        // The listener captures the banner from this bind.
        setSmallClickListener(new SmallTouchView.ClickListener() {
            @Override
            public void onSmallClick() {
                BusHelper.post(new ClickEvent(banner, BannersFragmentView.VIEW_TYPE_MAIN));
            }
        });
    }

}
