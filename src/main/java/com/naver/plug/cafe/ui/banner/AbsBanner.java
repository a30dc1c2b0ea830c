/*
 * Base class for home banner views built on SmallTouchView. Subclasses supply the view through
 * createView, the URL rewrite through adjustImageUrl and the binding through onBind. addBanner
 * inflates and adds the view, and bindBanner forwards to onBind. addBanner must therefore run
 * first, so the subclass's cached child views exist.
 */
package com.naver.plug.cafe.ui.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.ui.widget.SmallTouchView;

public abstract class AbsBanner extends SmallTouchView {

    public AbsBanner(final Context context) {
        super(context);
    }

    public AbsBanner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsBanner(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract String adjustImageUrl(final String imageUrl);

    protected abstract View createView(LayoutInflater inflater, final Context context);

    public void addBanner(LayoutInflater inflater, final Context context) {
        View view = createView(inflater, context);
        this.addView(view);
    }

    protected abstract void onBind(final Responses.BannersResponse.HomeBanner banner, final Context context);

    public void bindBanner(final Responses.BannersResponse.HomeBanner banner, final Context context) {
        onBind(banner, context);
    }


    /**
     * Posted on the bus when a banner is tapped. bannerType is 0 for the full and main
     * banners and 1 for the small banner.
     */
    public static class ClickEvent {
        public final Responses.BannersResponse.HomeBanner banner;
        public final int bannerType;

        /**
         * Package-private, so ClickEvent instances are created only by classes in this package.
         */
        ClickEvent(Responses.BannersResponse.HomeBanner banner, int bannerType) {
            this.banner = banner;
            this.bannerType = bannerType;
        }
    }

}
