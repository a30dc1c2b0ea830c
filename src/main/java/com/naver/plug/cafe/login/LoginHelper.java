package com.naver.plug.cafe.login;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.Glink;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.util.bus.BusHelper;

import signin.SignIn;

/**
 * Signs the member in and out. A sign-in goes through the sign-in service; its access token is
 * stored and sent with every request after it. Each change is posted as a
 * {@link LoginChangedEvent}.
 */
public class LoginHelper {
    /**
     * Created eagerly and holds no state of its own; everything it knows is read from
     * CafeLoginStore.
     */
    private static final LoginHelper instance = new LoginHelper();

    private LoginHelper() {
    }

    public static LoginHelper getInstance() {
        return instance;
    }

    public boolean isLogin(Context context) {
        // A missing token and an empty token both count as signed out.
        return !TextUtils.isEmpty(CafeLoginStore.getAccessToken(context));
    }

    /** The signed-in member's access token, or null. */
    public String getAccessToken() {
        // Reads through the SDK's own context rather than a caller's.
        return CafeLoginStore.getAccessToken(AppSdk.getContext());
    }

    /** Forgets the access token and the login id. */
    public void logout(Context context) {
        // Putting null removes the key, so afterwards getAccessToken gives null and getLoginId
        // gives "".
        CafeLoginStore.setAccessToken(context, null);
        CafeLoginStore.setLoginId(context, null);
        // Posted only after the store is cleared, so subscribers that read the token find it gone.
        BusHelper.post(new LoginChangedEvent(false));
    }

    /** Remembers the lounge the member chose, for the next start. */
    public static void saveLoungeNo(Context context, int loungeNo) {
        CafeLoginStore.setLoungeNo(context, loungeNo);
    }

    public Builder builder(Context context, Glink.OnLoggedInListener listener) {
        return new Builder(context, listener);
    }

    /** Posted after each sign-in and sign-out. */
    public static class LoginChangedEvent {
        public final boolean loggedIn;

        public LoginChangedEvent(boolean loggedIn) {
            this.loggedIn = loggedIn;
        }
    }

    /**
     * One sign-in: {@link #show()} first asks the member with the message; {@link #start()} signs
     * in at once. The listener hears the outcome.
     */
    public static class Builder {
        private final Context context;
        private final Glink.OnLoggedInListener listener;
        private String message;
        private AlertDialogFragmentView.DialogListener dialogListener;
        private boolean cancelable = true;

        private Builder(Context context, Glink.OnLoggedInListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * @param dialogListener also hears the question's buttons and dismissal; may be null
         */
        public Builder setMessage(String message, AlertDialogFragmentView.DialogListener dialogListener) {
            this.message = message;
            this.dialogListener = dialogListener;
            return this;
        }

        /** False leaves the question without a cancel button. */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Asks the member with the message, then signs in if they confirm. */
        public void show() {
            // Each override calls super first, so dialogListener, when set, hears the answer
            // before the sign-in acts on it.
            AlertDialogFragmentView.DialogListener answer = new AlertDialogFragmentView.DialogListener(dialogListener) {
                @Override
                public void onPositive(DialogInterface dialog, int which) {
                    super.onPositive(dialog, which);
                    start();
                }

                @Override
                public void onNegative(DialogInterface dialog, int which) {
                    super.onNegative(dialog, which);
                    // Declining reports a failed sign-in without contacting the sign-in service.
                    listener.onLoggedIn(false);
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                    super.onCancel(dialog);
                    // Dismissing the question counts as declining it.
                    listener.onLoggedIn(false);
                }
            };
            // The two-button question offers a cancel; the message dialog is used when
            // setCancelable(false) asks for none.
            if (cancelable) {
                AlertDialogFragmentView.twoButtonDialog(context, message).setListener(answer).show();
            } else {
                AlertDialogFragmentView.messageDialog(context, message).setListener(answer).show();
            }
        }

        /** Signs in at once. */
        public void start() {
            SignIn.signIn(context, AppSdk.getConfig().apiUrl, new SignIn.Callback() {
                @Override
                public void onSignedIn(String accessToken, String loginId, int userId) {
                    // Everything is stored before the event and the listener run, so any request
                    // they start sends the new token.
                    CafeLoginStore.setAccessToken(context, accessToken);
                    CafeLoginStore.setLoginId(context, loginId);
                    CafeLoginStore.setUserId(context, userId);
                    CafeRequests.reset();
                    BusHelper.post(new LoginChangedEvent(true));
                    listener.onLoggedIn(true);
                }

                @Override
                public void onFailed(String message) {
                    // The failure message is dropped; the listener only hears false.
                    listener.onLoggedIn(false);
                }
            });
        }
    }
}
