package com.naver.plug.moot.ui.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.PlugDrawables;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Lounge;

import java.util.Locale;

/**
 * The current lounge's info, opened from the header: its cover, region and language. The lounge
 * twin of the cafe's info screen.
 */
public class MootLoungeInfoFragmentView extends PlugFragmentView {
    private View contentView;

    public MootLoungeInfoFragmentView(Context context) {
        super(context);
    }

    /**
     * The arguments bundle stays empty; the lounge to show is read from the channel config at each
     * refresh.
     */
    public static MootLoungeInfoFragmentView newInstance(Context context) {
        Bundle bundle = new Bundle();
        MootLoungeInfoFragmentView fragment = new MootLoungeInfoFragmentView(context);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void refresh() {
        // The lounge is the one set in the channel config. The error side holds no view:
        // onLoungeResponseError is static and works from the app context.
        MootRequests.getLounge(AppSdk.getChannelConfig().getLoungeNo(), LoungeInfoResponseListener.create(this),
                LoungeInfoErrorListener.getInstance());
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        // With no parent, the root's layout params from the layout are not applied at inflate
        // time; the suppression covers that.
        return inflater.inflate(R.layout.fragment_lounge_info, null, false);
    }

    @Override
    public void onViewReady(View view, Bundle savedState) {
        super.onViewReady(view, savedState);
        // Kept so that onLoungeResponse, which runs after the request returns, can reach the
        // fields.
        contentView = view;

        // The content stays hidden until onLoungeResponse fills it, so an empty layout is never
        // shown while loading or after a failed request.
        view.findViewById(R.id.scroll_view).setVisibility(View.GONE);

        view.findViewById(R.id.close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                removeFromParent();
            }
        });

        refresh();
    }

    void onLoungeResponse(MootResponses.MootLoungeResponse response) {
        // The answer can come after the screen was closed; there is nothing to fill then.
        if (!isAttachedToWindow()) {
            return;
        }
        Lounge lounge = response.data;
        ImageView coverImageView = (ImageView) contentView.findViewById(R.id.lounge_cover);
        ImageView copyrightImageView = (ImageView) contentView.findViewById(R.id.copyright);
        TextView nameTextView = (TextView) contentView.findViewById(R.id.lounge_name);
        TextView languageTextView = (TextView) contentView.findViewById(R.id.lounge_language);

        // The cover fills the width at a fixed height of 144.
        AppSdk.getConfig().setViewSize(coverImageView, LayoutParams.MATCH_PARENT, 144);
        AppSdk.getConfig().setViewSize(copyrightImageView, AppSdk.isPlugMode() ? 56 : 86, AppSdk.isPlugMode() ? 14 : 18);
        Glide.with(getContext()).load(PlugDrawables.PLUG_COPYRIGHT_LOGO).into(copyrightImageView);

        // With no cover URL, a placeholder is shown and Glide is not asked to load anything.
        if (TextUtils.isEmpty(lounge.coverUrl)) {
            coverImageView.setImageResource(R.drawable.pl_img_thumb_none);
        } else {
            Glide.with(getContext()).load(lounge.coverUrl).centerCrop().into(coverImageView);
        }
        // The name field shows the lounge's region name.
        nameTextView.setText(lounge.regionName);
        // The language code in words, e.g. "en" gives "English".
        languageTextView.setText(TextUtils.isEmpty(lounge.langCode) ? ""
                : new Locale(lounge.langCode).getDisplayLanguage(Locale.getDefault()));

        // Shown only after every field is set.
        contentView.findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
    }

    /** The screen stays empty; the error is told in a toast. */
    static void onLoungeResponseError(PlugError error) {
        // The app context is used because this method is static and the screen may already be
        // gone. The server's message is shown if there is one, the generic message if not.
        Context context = AppSdk.getContext();
        Toast.makeText(context, error.hasErrorMessage() ? error.errorMessage
                : context.getString(R.string.plug_error_message), Toast.LENGTH_SHORT).show();
    }
}
