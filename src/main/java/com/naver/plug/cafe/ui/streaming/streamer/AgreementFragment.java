/*
 * Shows a streaming agreement page in a dialog and starts streaming once the user agrees. The page
 * is loaded into a WebView from the path passed in the arguments. The agree button sends the
 * agreement request, and on success the fragment starts streaming with the stored widget flag,
 * marks itself agreed and dismisses. Any dismissal that happens before that success restarts the
 * widget, but only when the widget flag was set, so closing the dialog hands control back to it.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.DeleteRequest;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.ui.parent.dialog.ParentDialogFragment;
import com.naver.plug.cafe.ui.streaming.StreamingManager;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

public class AgreementFragment extends ParentDialogFragment {

    /**
     * Becomes true only after the agreement request succeeds. It is reset to false whenever the
     * view is created, and onDismiss reads it to decide whether to bring the widget back.
     */
    private boolean agreed;

    /**
     * Both values go into the arguments bundle, so they stay with the fragment and are read back
     * later through getArguments().
     */
    public static AgreementFragment newInstance(String agreementPath, boolean shouldShowWidget) {
        AgreementFragment fragment = new AgreementFragment();
        Bundle args = new Bundle();
        args.putString(ARG_AGREEMENT_PATH, agreementPath);
        args.putBoolean(ARG_SHOW_WIDGET, shouldShowWidget);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_AGREEMENT_PATH = "com.naver.glink.ARG_AGREEMENT_PATH";
    private static final String ARG_SHOW_WIDGET = "com.naver.glink.ARG_SHOW_WIDGET";

    private void requestAgreement() {
        StreamingApi.agreeStreaming()
                .execute(getActivity(), new RequestListener<Responses.DeleteResponse>() {
                    @Override
                    public void onSuccess(Responses.DeleteResponse response) {
                        StreamingManager.startStreaming(getActivity(),
                                getArguments().getBoolean(ARG_SHOW_WIDGET));
                        // This must be set before dismiss(), because the dismissal leads to
                        // onDismiss, which checks the flag. If the order were swapped, the widget
                        // would be started alongside the stream that was just launched.
                        agreed = true;
                        dismiss();
                    }
                });
    }

    @Override
    public void onDialogBackPressed() {
        // Back closes the dialog through the normal dismiss path, so onDismiss still decides
        // whether to restart the widget.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streamer_agree, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closed without agreeing: bring the widget back if it was requested.
        if (!agreed && getArguments().getBoolean(ARG_SHOW_WIDGET)) {
            Glink.startWidget(getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart, after the dialog has been created, so the expansion applies to an
        // existing dialog.
        expandToScreen();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String agreementPath = getArguments().getString(ARG_AGREEMENT_PATH);
        agreed = false;
        WebView webView = (WebView) view.findViewById(R.id.web_view);
        // The path gets a leading slash and is wrapped in a request only to obtain a URL and
        // headers. For example, the path "terms" becomes the request for "/terms".
        Request<Response> request = DeleteRequest.create("/" + agreementPath);
        // The request's headers are passed along with the page load.
        webView.loadUrl(request.getUrl(), request.getHeaders());
        // Links with the https scheme open through an ACTION_VIEW intent in another app. Returning
        // true stops the WebView from loading them itself, while links with any other scheme
        // return false and load inside the WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (uri.getScheme().equals("https")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    view.getContext().startActivity(intent);
                    return true;
                }
                return false;
            }
        });

        // Each click on the agree button sends a new agreement request.
        view.findViewById(R.id.agree).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                requestAgreement();
            }
        });
    }
}
