/*
 * Drives the live-streaming entry flow and tracks its UI pieces through fragment tags in an
 * Activity's FragmentManager. startStreaming checks device and library support, then login, then
 * server authorization, and from the response opens either the agreement screen or the settings
 * dialog. The streamer runs in a fragment registered under its own tag, and isStreaming reports
 * whether that fragment is present. Show methods add a dialog only when none is found under its
 * tag, and closeStreamer removes the streamer fragment and dismisses each related dialog. The
 * startOnLogin flag travels through the flow so that a cancelled or failed start can close the
 * SDK.
 */
package com.naver.plug.cafe.ui.streaming;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Toast;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.kaleido.KaleidoManager;
import com.naver.plug.cafe.api.streaming.AuthorizeResponse;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.streaming.camera.CameraFragment;
import com.naver.plug.cafe.ui.streaming.streamer.AgreementFragment;
import com.naver.plug.cafe.ui.streaming.streamer.ChattingFragment;
import com.naver.plug.cafe.ui.streaming.streamer.StreamerSettingFragment;
import com.naver.plug.cafe.ui.streaming.streamer.StreamerSettings;
import com.naver.plug.cafe.ui.streaming.streamer.StreamerWidgetFragment;
import com.naver.plug.cafe.ui.streaming.streamer.StreamingFragment;
import com.naver.plug.cafe.ui.streaming.streamer.UploadFragment;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.vapp.broadcast.publisher.RTMPPublisher;

public class StreamingManager {

    // Checks that the optional publisher libraries are present on the classpath.
    public static boolean isPublisherAvailable() {
        // Touching each class literal makes the runtime resolve that class. When the optional
        // library is absent this surfaces as NoClassDefFoundError, which is caught along with any
        // Exception and turned into false.
        try {
            // noinspection ConstantConditions
            RTMPPublisher.class.getClass();

            // noinspection ConstantConditions,TryWithIdenticalCatches
            KaleidoManager.class.getClass();
        } catch (NoClassDefFoundError | Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Returns failure with a null message below Lollipop or without the publisher libraries, and
     * failure with a localized ABI message when the native library cannot be loaded. Otherwise it
     * returns success.
     */
    private static ActionResult checkRtmpSupport() {
        if (!isLollipopOrLater() || !isPublisherAvailable()) {
            return ActionResult.ofFailure(null);
        }

        try {
            // System.loadLibrary throws UnsatisfiedLinkError when the native library cannot be
            // loaded on this device, which the catch below reports as an unsupported ABI.
            System.loadLibrary("rtmp-publisher-lib");
		} catch (UnsatisfiedLinkError e) {
			return ActionResult.ofFailure(AppSdk.getString(R.string.not_supported_rtmp_abi));
		}

        return ActionResult.ofSuccess();
    }

    /**
     * Each tag names one fragment in the Activity's FragmentManager. Tag lookups are how the show
     * methods avoid adding a second copy and how the dismiss methods find what to close.
     */
    private static final String TAG_STREAMER_FRAGMENT = "streamer-fragment";
    private static final String TAG_STREAMING_SETTINGS_FRAGMENT = "streaming-setting-fragment";
    private static final String TAG_STREAMING_UPLOAD_FRAGMENT = "streaming-upload-fragment";
    private static final String TAG_STREAMING_AGREE_FRAGMENT = "streamer-agree-fragment";
    private static final String TAG_STREAMER_WIDGET_FRAGMENT = "streamer-widget-fragment";
    private static final String TAG_SELF_CAMERA_FRAGMENT = "self-camera-fragment";
    private static final String TAG_STREAMING_CHATTING_FRAGMENT = "streaming-chatting-fragment";

    /**
     * A null manager yields null rather than throwing, so a caller that got no manager from a
     * non-Activity context simply sees no streamer. The cast assumes only a StreamingFragment is
     * added under this tag.
     */
    public static StreamingFragment findStreamerFragment(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return null;
        }

        return (StreamingFragment) fragmentManager.findFragmentByTag(TAG_STREAMER_FRAGMENT);
    }

    public static StreamerSettings getStreamerSettings(FragmentManager fragmentManager) {
        StreamingFragment fragment = findStreamerFragment(fragmentManager);
        return fragment != null ? fragment.getSettings() : null;
    }

    /**
     * Unlike the finder, this needs a non-null manager, because it begins a transaction when
     * nothing is found. The commit is scheduled rather than run at once, so the returned fragment
     * may not yet be attached when the caller gets it.
     */
    public static StreamingFragment getOrAddStreamerFragment(FragmentManager fragmentManager) {
        StreamingFragment fragment = findStreamerFragment(fragmentManager);
        if (fragment == null) {
            fragment = StreamingFragment.newInstance();
            fragmentManager.beginTransaction().add(fragment, TAG_STREAMER_FRAGMENT).commit();
        }
        return fragment;
    }

    /**
     * Needs a non-null manager, since the dismiss helpers query it directly. The streamer fragment
     * is removed first, then the camera, chatting, widget and settings dialogs are each dismissed
     * if present.
     */
    public static void closeStreamer(FragmentManager fragmentManager) {
        StreamingFragment fragment = findStreamerFragment(fragmentManager);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }

        dismissSelfCamera(fragmentManager);
        dismissChatting(fragmentManager);
        dismissWidget(fragmentManager);
        dismissSettings(fragmentManager);
    }

    private static void dismissWidget(FragmentManager fragmentManager) {
        StreamerWidgetFragment fragment = (StreamerWidgetFragment)
                fragmentManager.findFragmentByTag(TAG_STREAMER_WIDGET_FRAGMENT);
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    private static void dismissChatting(FragmentManager fragmentManager) {
        ChattingFragment chatting = (ChattingFragment)
                fragmentManager.findFragmentByTag(TAG_STREAMING_CHATTING_FRAGMENT);
        if (chatting != null) {
            chatting.dismiss();
        }
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Runs a gated start sequence in which each failing gate stops the flow. A failed support
     * check only shows a toast and closes nothing. The startOnLogin flag is later passed to
     * showSettings as its showWidget argument.
     */
    public static void startStreaming(final Context context,
                                      final boolean startOnLogin) {
        final ActionResult actionResult = checkRtmpSupport();
        if (!actionResult.isSuccess) {
            Toast.makeText(context, actionResult.errorMessage, Toast.LENGTH_LONG).show();
            return;
        }

        // When not logged in, a login prompt is shown and this call ends. StreamingLoginListener
        // calls startStreaming again after a successful login, so the remaining steps run in that
        // second call.
        if (!LoginHelper.getInstance().isLogin(context)) {
            AlertDialogFragmentView.DialogListener
                    loginCancelListener = new AlertDialogFragmentView.DialogListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    closeLiveSession(startOnLogin);
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        closeLiveSession(startOnLogin);
                    }
                }
            };

            LoginHelper.getInstance().builder(
                    context, StreamingLoginListener.create(context, startOnLogin))
                    .setMessage(context.getResources().getString(R.string.require_login_message), loginCancelListener)
                    .show();

            return;
        }

        StreamingApi.authorize().showProgress(true)
                .execute(context, new RequestListener<AuthorizeResponse>() {
            @Override
            public void onSuccess(AuthorizeResponse response) {
                // Order matters here. Without authority the user only sees a toast, and with
                // authority but no agreement the agreement screen opens. Only when both hold are
                // settings built from the response and shown.
                if (!response.authority) {
                    Toast.makeText(context, R.string.no_permissions_live,
                            Toast.LENGTH_LONG).show();
                    return;
                }

                if (!response.agree) {
                    StreamingManager.showAgreement(context, response.agreementUrl, startOnLogin);
                    return;
                }

                StreamerSettings settings = new StreamerSettings(response);
                StreamingManager.showSettings(context, settings, startOnLogin);
            }

            @Override
            public void onFailure(PlugError error) {
                // A request failure shows the server's message and, when the flow began from
                // login, closes the SDK.
                Toast.makeText(context, error.errorMessage, Toast.LENGTH_LONG).show();
                closeLiveSession(startOnLogin);
            }
        });
    }

    /**
     * Does nothing for a context that is not an Activity, or when an agreement fragment is already
     * registered under its tag.
     */
    private static void showAgreement(Context context,
                                      String agreementUrl,
                                      boolean startOnLogin) {
        FragmentManager fragmentManager = getActivityFragmentManager(context);
        if (fragmentManager == null) {
            return;
        }

        Fragment prevFragment = fragmentManager.findFragmentByTag(TAG_STREAMING_AGREE_FRAGMENT);
        if (prevFragment == null) {
            AgreementFragment fragment = AgreementFragment.newInstance(agreementUrl, startOnLogin);
            fragmentManager.beginTransaction().add(fragment, TAG_STREAMING_AGREE_FRAGMENT).commit();
        }
    }

    public static void dismissSelfCamera(FragmentManager fragmentManager) {
        CameraFragment fragment = (CameraFragment)
                fragmentManager.findFragmentByTag(TAG_SELF_CAMERA_FRAGMENT);
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    public static void showSelfCamera(FragmentManager fragmentManager) {
        Fragment prevFragment =
                fragmentManager.findFragmentByTag(TAG_SELF_CAMERA_FRAGMENT);
        if (prevFragment == null) {
            CameraFragment.newInstance().show(fragmentManager, TAG_SELF_CAMERA_FRAGMENT);
        }
    }

    public static void showChatting(FragmentManager fragmentManager, String streamingId) {
        Fragment prevFragment =
                fragmentManager.findFragmentByTag(TAG_STREAMING_CHATTING_FRAGMENT);
        if (prevFragment == null) {
            ChattingFragment.newInstance(streamingId).show(fragmentManager,
                    TAG_STREAMING_CHATTING_FRAGMENT);
        }
    }

    /**
     * Only an Activity context yields a FragmentManager here; any other context gives null, which
     * callers treat as a reason to do nothing.
     */
    public static FragmentManager getActivityFragmentManager(Context context) {
        if (context instanceof Activity) {
            return ((Activity) context).getFragmentManager();
        }

        return null;
    }

    /**
     * Returns without opening anything when the publisher libraries are missing, the context is
     * not an Activity, the settings are null, or a settings dialog is already present.
     */
    public static void showSettings(final Context context,
                                    final StreamerSettings settings,
                                    final boolean showWidget) {
        if (!isPublisherAvailable()) {
            return;
        }

        FragmentManager fragmentManager = getActivityFragmentManager(context);
        if (fragmentManager == null) {
            return;
        }

        if (settings == null) {
            return;
        }

        Fragment prevFragment =
                fragmentManager.findFragmentByTag(TAG_STREAMING_SETTINGS_FRAGMENT);
        if (prevFragment == null) {
            StreamerSettingFragment.newInstance(settings, showWidget)
                    .show(fragmentManager, TAG_STREAMING_SETTINGS_FRAGMENT);
        }
    }

    public static void dismissSettings(FragmentManager fragmentManager) {
        StreamerSettingFragment fragment = (StreamerSettingFragment)
                fragmentManager.findFragmentByTag(TAG_STREAMING_SETTINGS_FRAGMENT);
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    /**
     * Checks publisher availability like showSettings but takes the manager directly, so the
     * caller must supply a non-null one.
     */
    public static void showWidget(FragmentManager fragmentManager, String streamingId) {
        if (!isPublisherAvailable()) {
            return;
        }

        Fragment prevFragment = fragmentManager.findFragmentByTag(TAG_STREAMER_WIDGET_FRAGMENT);
        if (prevFragment == null) {
            StreamerWidgetFragment.newInstance(streamingId)
                    .show(fragmentManager, TAG_STREAMER_WIDGET_FRAGMENT);
        }
    }

    /**
     * Unlike showSettings and showWidget, this does not check publisher availability. It only
     * needs an Activity context and no existing upload dialog.
     */
    public static void showUpload(Context activity, StreamerSettings settings) {
        FragmentManager fragmentManager = getActivityFragmentManager(activity);
        if (fragmentManager == null) {
            return;
        }

        Fragment prevFragment =
                fragmentManager.findFragmentByTag(TAG_STREAMING_UPLOAD_FRAGMENT);
        if (prevFragment != null) {
            return;
        }

        UploadFragment.newInstance(settings)
                .show(fragmentManager, TAG_STREAMING_UPLOAD_FRAGMENT);
    }

    /**
     * True while a streamer fragment is registered in the Activity. A non-Activity context gives a
     * null manager and therefore false.
     */
    public static boolean isStreaming(Context context) {
        FragmentManager fm = getActivityFragmentManager(context);
        return findStreamerFragment(fm) != null;
    }

    /**
     * With startOnLogin false this does nothing; with true it closes the SDK on whatever activity
     * AppSdk reports as current.
     */
    public static void closeLiveSession(boolean startOnLogin) {
        if (startOnLogin) {
            AppSdk.close(AppSdk.getCurrentActivity());
        }
    }
}
