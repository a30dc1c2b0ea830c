/*
 * Shows a cafe's information screen: once the view is ready it hides the scrollable content, wires
 * the close button and calls refresh. refresh chains two requests, live status first and then cafe
 * info with a progress indicator, and hands both results to bindCafeInfo. bindCafeInfo sizes the
 * views, loads the images with Glide, fills in the text and decides what is visible. A failure in
 * either request goes to showError, and the content stays hidden unless a bind succeeds. Plug mode
 * changes the logo, the placeholder icon and whether today's visit count appears.
 */
package com.naver.plug.cafe.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.PlugDrawables;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.api.requests.DeleteRequest;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.UrlOpener;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

public class CafeInfoFragmentView extends PlugFragmentView {

    public static final String defaultLogoUrl = "https://ssl.pstatic.net/static/m/plug/default/cafelogo_white.png";

    public CafeInfoFragmentView(Context context) {
        super(context);
    }

    /**
     * Attaches an empty argument Bundle, since this screen needs no arguments.
     */
    public static CafeInfoFragmentView newInstance(Context context) {
        Bundle bundle = new Bundle();
        CafeInfoFragmentView fragment = new CafeInfoFragmentView(context);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void refresh() {
        // Live status is fetched first because bindCafeInfo needs it to decide whether counts are
        // shown. The cafe info request starts only from this success callback, so a failure here
        // means cafe info is never requested.
        CafeRequests.requestLiveStatus(getContext(), new RequestListener<Response>() {
            @Override
            public void onFailure(PlugError error) {
                showError(error);
            }

            @Override
            public void onSuccess(Response result) {
                // The second request is nested so that the outer live-status result is still in
                // scope when both are bound together.
                DeleteRequest.create()
                        .showProgress(true)
                        .execute(getContext(), new RequestListener() {
                            public void onCafeInfo(Responses.CafeInfo response) {
                                // The outer result is cast to LiveStatusResponse, so
                                // requestLiveStatus must deliver that type or this throws
                                // ClassCastException.
                                bindCafeInfo(CafeInfoFragmentView.this, response, (Responses.LiveStatusResponse) result);
                            }

                            @Override
                            public void onFailure(PlugError error) {
                                showError(error);
                            }

                            @Override
                            public void onSuccess(Response result) {
                                // Casts the inner result to CafeInfo before binding; any other
                                // response type throws ClassCastException here.
                                onCafeInfo((Responses.CafeInfo) result);
                            }
                        });
            }
        });
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        // Inflates with no parent and without attaching, which is why the InflateParams lint
        // warning is suppressed. Without a parent, the root element's layout_ attributes are not
        // applied.
        return inflater.inflate(R.layout.fragment_cafe_info, null, false);
    }

    @Override
    public void onViewReady(View view, Bundle savedState) {
        super.onViewReady(view, savedState);

        // The content stays hidden until bindCafeInfo makes it visible, so a failed load never
        // shows empty or stale fields.
        view.findViewById(R.id.scroll_view).setVisibility(View.GONE);

        view.findViewById(R.id.close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                removeFromParent();
            }
        });

        // refresh runs last, after the close button is wired and the content is hidden.
        refresh();
    }

    /**
     * Called with the fragment view itself as parentView. liveStatus is dereferenced without a
     * null check, so it must not be null.
     */
    private void bindCafeInfo(View parentView, final Responses.CafeInfo cafeInfo,
                              final Responses.LiveStatusResponse liveStatus) {

        ImageView copyrightImageView = parentView.findViewById(R.id.copyright);
        ImageView backgroundImageView = parentView.findViewById(R.id.cafe_background_img);

        View backgroundGradation = parentView.findViewById(R.id.cafe_background_gradation);
        View backgroundImgDimmed = parentView.findViewById(R.id.cafe_background_img_dimmed);

        ImageView iconImageView = parentView.findViewById(R.id.cafe_icon_img);
        View cafeInfoLayout = parentView.findViewById(R.id.cafe_info_layout);
        View cafeCountLayout = parentView.findViewById(R.id.cafe_count_layout);
        TextView cafeNameTextView = parentView.findViewById(R.id.cafe_name);
        TextView managerNameTextView = parentView.findViewById(R.id.member_name);
        TextView memberCountTextView = parentView.findViewById(R.id.cafe_member_count);
        TextView todayVisitCountTextView = parentView.findViewById(R.id.today_visit_count);
        TextView totalArticleCountTextView = parentView.findViewById(R.id.total_article_count);
        View countLine = parentView.findViewById(R.id.cafe_info_count_line);
        TextView visitHidden = parentView.findViewById(R.id.cafe_info_no_count_title);
        TextView summaryTextView = parentView.findViewById(R.id.cafe_info);
        TextView linkButton = parentView.findViewById(R.id.menu_link_text);

        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) iconImageView.getLayoutParams();
        // The icon's top margin is a scaled 72. Its right margin is 15dp on tablets and 24dp on
        // phones.
        iconParams.setMargins(0, AppSdk.getConfig().scaleSize(72), AppSdk.isTablet() ? DisplayUtils.dpToPx(15) : DisplayUtils.dpToPx(24), 0);

        RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams) cafeInfoLayout.getLayoutParams();
        infoParams.setMargins(0, 0, 0, AppSdk.isTablet() ? DisplayUtils.dpToPx(15) : DisplayUtils.dpToPx(18));

        // The background image and its dimmed overlay share one height so the overlay covers the
        // image exactly. The gradation is shorter, at 96.
        int backgroundHeight = 144;
        AppSdk.getConfig().setViewSize(backgroundImageView, RelativeLayout.LayoutParams.MATCH_PARENT, backgroundHeight);
        AppSdk.getConfig().setViewSize(backgroundGradation, RelativeLayout.LayoutParams.MATCH_PARENT, 96);
        AppSdk.getConfig().setViewSize(backgroundImgDimmed, RelativeLayout.LayoutParams.MATCH_PARENT, backgroundHeight);
        AppSdk.getConfig().setViewSize(iconImageView, 96, 96);

        AppSdk.getConfig().setViewSize(copyrightImageView, AppSdk.isPlugMode() ? 56 : 86, AppSdk.isPlugMode() ? 14 : 18);

        Glide.with(getContext())
                .load(AppSdk.isPlugMode() ? PlugDrawables.PLUG_COPYRIGHT_LOGO : defaultLogoUrl)
                .into(copyrightImageView);

        // A custom target draws the icon as a drawable with rounded corners at a scaled radius of
        // 19, instead of setting the raw bitmap.
        BitmapImageViewTarget target = new BitmapImageViewTarget(iconImageView) {
            @Override
            protected void setResource(Bitmap resource) {
                // This refers to the enclosing fragment view. If it is no longer attached when the
                // bitmap arrives, the image is dropped.
                if (!isAttachedToWindow()) {
                    return;
                }
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getResources(), resource);

                int cornerRadius = AppSdk.getConfig().scaleSize(19);

                circularBitmapDrawable.setCornerRadius(cornerRadius);
                setDrawable(circularBitmapDrawable);
            }
        };

        // The placeholder icon depends on the mode. It is shown while a real icon loads and also
        // stands in when there is no icon.
        int thumbNone = AppSdk.isPlugMode() ? R.drawable.pl_img_thumb_none : R.drawable.cf_img_thumb_none;

        // With no icon URL, the placeholder drawable goes through the same rounding target, so it
        // gets the same corners as a real icon.
        if (TextUtils.isEmpty(cafeInfo.iconImageUrl)) {
            Glide.with(getContext())
                    .load(thumbNone)
                    .asBitmap()
                    .fitCenter()
                    .into(target);
        } else {
            Glide.with(getContext())
                    .load(cafeInfo.iconImageUrl)
                    .asBitmap()
                    .placeholder(thumbNone)
                    .fitCenter()
                    .into(target);
        }

        // With no cover URL, any earlier bitmap is cleared and a translucent black background
        // color is shown instead.
        if (TextUtils.isEmpty(cafeInfo.topCoverImageUrl)) {
            backgroundImageView.setImageBitmap(null);
            backgroundImageView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black2_opacity_20));
        } else {
            Glide.with(getContext())
                    .load(cafeInfo.topCoverImageUrl)
                    .asBitmap()
                    .into(backgroundImageView);
        }

        cafeNameTextView.setText(cafeInfo.cafeName);

        // Shows the first manager's nickname plus a formatted count of the others; for example, 3
        // managers give the first nickname followed by cafe_manager_count formatted with 2. With a
        // null or empty list, the text is left as the layout sets it.
        if (cafeInfo.managers != null && cafeInfo.managers.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(cafeInfo.managers.get(0).nickname);
            if (cafeInfo.managers.size() > 1) {
                sb.append(String.format(getString(R.string.cafe_manager_count), cafeInfo.managers.size() - 1));
            }
            managerNameTextView.setText(sb.toString());
        }

        memberCountTextView.setText(formatCount(R.string.count_format, cafeInfo.memberCount));
        // Today's visit count is filled only outside plug mode, since its row is hidden in plug
        // mode further below.
        if (!AppSdk.isPlugMode()) {
            todayVisitCountTextView.setText(formatCount(R.string.count_format, cafeInfo.todayVisitCount));
        }
        totalArticleCountTextView.setText(formatCount(R.string.count_format, cafeInfo.articleCount));

        summaryTextView.setText(cafeInfo.desc);
        // Clicks do nothing when the cafe URL is empty. -1 is passed to UrlOpener unchanged.
        linkButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (!TextUtils.isEmpty(cafeInfo.cafeUrl)) {
                    UrlOpener.open(getContext(), cafeInfo.cafeUrl, -1);
                }
            }
        });

        linkButton.setText(cafeInfo.cafeUrl);

        View todayVisitLayout = parentView.findViewById(R.id.today_visit_layout);
        View divider = parentView.findViewById(R.id.today_visit_divider);

        if (AppSdk.isPlugMode()) {
            todayVisitLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            todayVisitLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }

        // The content is revealed only here, after the fields above have been bound.
        parentView.findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);

        // When the live status hides counts, the count row and its line are removed and the
        // no-count title is shown in their place.
        if (liveStatus.isCountHidden()) {
            cafeCountLayout.setVisibility(GONE);
            countLine.setVisibility(GONE);
            visitHidden.setVisibility(VISIBLE);
        } else {
            cafeCountLayout.setVisibility(VISIBLE);
            countLine.setVisibility(VISIBLE);
            visitHidden.setVisibility(GONE);
        }
    }
}
