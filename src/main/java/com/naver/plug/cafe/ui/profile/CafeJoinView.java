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
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.bus.EventPublisher;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

/**
 * Covers the profile of a signed-in member who has not joined the cafe (or not agreed to its
 * terms): the cafe's name and icon, why joining is needed, a join button and a logout button.
 */
public class CafeJoinView extends FrameLayout {

    public interface CafeJoinListener {
        void onJoinSuccess(Response response);

        void onJoinFailure(PlugError error);

        /** The member chose to log out instead of joining. */
        void onLogoutRequested();
    }

    /** Posted when the member joins the cafe. */
    public static class JoinChangedEvent extends EventPublisher {
        /**
         * This view only ever publishes true.
         */
        public final boolean joined;

        public JoinChangedEvent(boolean joined) {
            this.joined = joined;
        }
    }

    private final ImageView iconView;
    private final TextView nameView;
    private final TextView messageView;
    private CafeJoinListener listener;

    public CafeJoinView(Context context) {
        super(context);
        inflate(context, R.layout.view_cafe_join, this);
        iconView = (ImageView) findViewById(R.id.cafe_join_icon);
        nameView = (TextView) findViewById(R.id.cafe_join_name);
        messageView = (TextView) findViewById(R.id.cafe_join_message);

        View joinButton = findViewById(R.id.cafe_join_button);
        AppSdk.getTheme().applyThemeBackground(joinButton, true, 2);
        joinButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                join();
            }
        });
        findViewById(R.id.cafe_join_logout).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // With no listener, the logout button does nothing.
                if (listener != null) {
                    listener.onLogoutRequested();
                }
            }
        });
    }

    public void setCafeJoinListener(CafeJoinListener listener) {
        this.listener = listener;
    }

    /** Shows why the member has to join: the server's message, or a general one. */
    public void bindError(Context context, PlugError error) {
        // A null error, or one without a message, gives the general text.
        messageView.setText(error != null && error.hasErrorMessage() ? error.errorMessage
                : context.getString(R.string.cafe_join_message));
    }

    /**
     * Shows the cafe's name and icon in the view. Without the cafe's info it is fetched, but only
     * for a screen that is attached to a window, as none other would show it.
     */
    public static void bindCafeInfo(final Context context, final CafeJoinView view, Responses.CafeInfo cafeInfo,
                                    boolean attached) {
        // Info already at hand is shown even for a detached screen; only the fetch is limited to
        // attached ones.
        if (cafeInfo != null) {
            view.showCafeInfo(context, cafeInfo);
        } else if (attached) {
            CafeRequests.requestCafeInfo(context, new RequestListener<Response>() {
                @Override
                public void onSuccess(Response response) {
                    view.showCafeInfo(context, (Responses.CafeInfo) response);
                }
            });
        }
    }

    private void showCafeInfo(Context context, Responses.CafeInfo cafeInfo) {
        nameView.setText(cafeInfo.cafeName);
        Glide.with(context).load(cafeInfo.iconImageUrl).placeholder(R.drawable.pl_img_thumb_none).into(iconView);
    }

    private void join() {
        // The progress indicator is shown while the join request runs.
        RequestBuilders.COMMON.post("/cafe/join", Responses.DeleteResponse.class)
                .showProgress(true)
                .execute(getContext(), new RequestListener<Responses.DeleteResponse>() {
                    @Override
                    public void onSuccess(Responses.DeleteResponse response) {
                        // Published before the listener is called, so other screens learn of the
                        // join even when no listener is set.
                        new JoinChangedEvent(true).publish();
                        if (listener != null) {
                            listener.onJoinSuccess(response);
                        }
                    }

                    @Override
                    public void onFailure(PlugError error) {
                        // On failure no event is published; only the listener hears of it.
                        if (listener != null) {
                            listener.onJoinFailure(error);
                        }
                    }
                });
    }
}
