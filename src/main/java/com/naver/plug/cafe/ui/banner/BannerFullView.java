/*
 * Full-size home banner. It inflates the main banner layout, loads a centre-cropped image whose
 * URL is tailored to the channel and orientation, and shows the movie icon and gradient for movie
 * banners. A tap posts a ClickEvent on the bus. createView must run through addBanner before
 * onBind, since onBind uses the child views it caches.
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
import com.naver.plug.cafe.util.ImageUtils;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.moot.util.ImageUrlBuilder;
import com.naver.plug.moot.util.MootAccount;

public class BannerFullView extends AbsBanner {

    private View root;
    private ImageView image;
    private View movieIcon;
    private ImageView movieGradient;

    public BannerFullView(Context context) {
        super(context);
    }

    public BannerFullView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerFullView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected String adjustImageUrl(String imageUrl) {
        // The URL is rewritten only for Moot channels, picking the landscape or portrait
        // full-banner media type; other channels get the URL unchanged.
        if (AppSdk.getChannelConfig().isMoot()) {
            if (AppSdk.isLandscape()) {
                imageUrl = ImageUrlBuilder.withMediaType(imageUrl, MootAccount.MEIDA_BANNER_LANDSCAPE_FULL);
            } else {
                imageUrl = ImageUrlBuilder.withMediaType(imageUrl, MootAccount.MEIDA_BANNER_PORTRAIT_FULL);
            }
        }
        return imageUrl;
    }

    @Override
    protected View createView(LayoutInflater inflater, Context context) {
        // Inflated with this view as parent but not attached, so the XML layout params are built
        // for this parent; addBanner then adds the view.
        root = inflater.inflate(R.layout.fragment_main_banner, this, false);
        image = (ImageView) root.findViewById(R.id.image_view);
        movieIcon = root.findViewById(R.id.movie_icon);
        movieGradient = (ImageView) root.findViewById(R.id.movie_gradient);

        // The icon's right and bottom margins are 16dp in landscape and 18dp / 44dp in portrait,
        // as chosen by dpForOrientation.
        DisplayUtils.setMargins(movieIcon, 0, 0, DisplayUtils.dpForOrientation(16f, 18f), DisplayUtils.dpForOrientation(16f, 44f));
        return root;
    }


    @Override
    protected void onBind(final Responses.BannersResponse.HomeBanner banner, final Context context) {


        String imageUrl = adjustImageUrl(banner.imageUrl);
        // Unlike the main and small banners, this one also passes the URL through
        // ImageUtils.normalize before loading.
        Glide.with(context).load(ImageUtils.normalize(imageUrl)).centerCrop().into(image);

        movieIcon.setVisibility(banner.hasMovie() ? VISIBLE : GONE);
        movieGradient.setVisibility(banner.hasMovie() ? VISIBLE : GONE);

        // The icon is sized 62 by 62 through the SDK config on every bind.
        AppSdk.getConfig().setViewSize(movieIcon, 62, 62);

        // The listener captures the banner from this bind, so a tap reports that banner.
        setSmallClickListener(new SmallTouchView.ClickListener() {
            @Override
            public void onSmallClick() {
                BusHelper.post(new ClickEvent(banner, BannersFragmentView.VIEW_TYPE_MAIN));
            }
        });
    }

}
