package com.naver.plug.cafe.ui.profile;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

/**
 * Covers the profile while no one is signed in: the cafe's name, icon and description, and a
 * button that signs in. Once the member is signed in, the listener hears it.
 */
public class CafeInfoView extends FrameLayout {

    public interface CafeInfoListener {
        /** The member signed in from this view. */
        void onCafeInfoClicked();
    }

    private final ImageView iconView;
    private final TextView nameView;
    private final TextView descView;
    private CafeInfoListener listener;

    public CafeInfoView(Context context) {
        super(context);
        inflate(context, R.layout.view_cafe_info, this);
        iconView = (ImageView) findViewById(R.id.cafe_info_icon);
        nameView = (TextView) findViewById(R.id.cafe_info_name);
        descView = (TextView) findViewById(R.id.cafe_info_desc);

        View loginButton = findViewById(R.id.cafe_info_login);
        // Gives the button the theme's background, like the join button.
        AppSdk.getTheme().applyThemeBackground(loginButton, true, 2);
        loginButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The listener is read when sign-in ends, so a listener set meanwhile is the one
                // told. Only a successful sign-in reaches it.
                LoginHelper.getInstance().builder(getContext(), loggedIn -> {
                    if (loggedIn && listener != null) {
                        listener.onCafeInfoClicked();
                    }
                }).start();
            }
        });
    }

    public void setOnCafeInfoListener(CafeInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cafe's info kept from an earlier request is shown at once; without it, it is fetched.
        if (CafeRequests.getCafeInfo() != null) {
            bind(CafeRequests.getCafeInfo());
            return;
        }
        CafeRequests.requestCafeInfo(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                // The answer may arrive after the view left the window; then nothing is bound.
                if (isAttachedToWindow()) {
                    bind((Responses.CafeInfo) response);
                }
            }
        });
    }

    private void bind(Responses.CafeInfo cafeInfo) {
        nameView.setText(cafeInfo.cafeName);
        descView.setText(cafeInfo.desc);
        // The placeholder shows while the icon loads.
        Glide.with(getContext()).load(cafeInfo.iconImageUrl).placeholder(R.drawable.pl_img_thumb_none).into(iconView);
    }
}
