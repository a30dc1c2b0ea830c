/*
 * Small home banner: a short strip whose height is a fraction of the main banner height. It shows
 * the whole image scaled to fit, with the URL adjusted per channel and orientation, and a tap
 * posts a ClickEvent on the bus.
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
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.moot.util.ImageUrlBuilder;
import com.naver.plug.moot.util.MootAccount;

public class BannerSmallView extends AbsBanner {

    private View root;
    private ImageView image;

    public BannerSmallView(Context context) {
        super(context);
    }

    public BannerSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerSmallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected String adjustImageUrl(String imageUrl) {
        // Same channel and orientation check as the other banners, using the small-banner media
        // types.
        if (AppSdk.getChannelConfig().isMoot()) {
            if (AppSdk.isLandscape()) {
                imageUrl = ImageUrlBuilder.withMediaType(imageUrl, MootAccount.MEIDA_BANNER_LANDSCAPE_SMALL);
            } else {
                imageUrl = ImageUrlBuilder.withMediaType(imageUrl, MootAccount.MEIDA_BANNER_PORTRAIT_SMALL);
            }
        }
        return imageUrl;
    }

    @Override
    protected View createView(LayoutInflater inflater, Context context) {
        root = inflater.inflate(R.layout.item_home_banner, this, false);
        // The height is 0.2662 of the main banner height, truncated by the int cast; for example,
        // a 600 px main banner gives (int) 159.72 = 159 px.
        root.getLayoutParams().height = (int) (AppSdk.getConfig().getMainBannerHeight() * 0.2662);
        image = (ImageView) root.findViewById(R.id.image);
        return root;
    }

    @Override
    protected void onBind(final Responses.BannersResponse.HomeBanner banner, final Context context) {

        String imageUrl = adjustImageUrl(banner.imageUrl);
        // fitCenter keeps the whole image visible inside the strip, unlike the centre crop used by
        // the larger banners.
        Glide.with(context).load(imageUrl).fitCenter().into(image);


        setSmallClickListener(new SmallTouchView.ClickListener() {
            @Override
            public void onSmallClick() {
                // The sub type marks this click as coming from the small banner.
                BusHelper.post(new ClickEvent(banner, BannersFragmentView.VIEW_TYPE_SUB));
            }
        });
    }

}
