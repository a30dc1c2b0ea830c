package com.naver.plug.cafe.ui.profile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks a nickname as the member edits it (first against the rules, then with the server) and
 * saves the profile. The outcome goes to the ValidationListener.
 */
public class NicknameChecker {
    /**
     * Both limits are inclusive: 2 to 20 characters are allowed.
     */
    public static final int MIN_LENGTH = 2;
    public static final int MAX_LENGTH = 20;
    /** While the member types, the server is asked once typing has paused this long. */
    private static final long TYPING_DELAY_MILLIS = 300;

    public interface ValidationListener {
        /** A check was sent to the server; its result follows. */
        void onChecking();

        /**
         * @param result   the server's answer; null when the rules or a failure decided
         * @param colorRes the colour resource to show the message in
         */
        void onResult(Responses.ValidationResult result, String message, boolean valid, int colorRes);

        void onModified(Response response);

        void onError(PlugError error);
    }

    private final ValidationListener listener;
    /**
     * Main looper, so a delayed check starts on the main thread, like the listener's other calls.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingCheck;
    private Request<Responses.ValidationResult> checkRequest;

    public NicknameChecker(ValidationListener listener) {
        this.listener = listener;
    }

    /** The rules of a nickname, as shown under the field. */
    public static CharSequence getGuideText(Context context) {
        return context.getString(R.string.nickname_guide, MIN_LENGTH, MAX_LENGTH);
    }

    public static InputFilter[] getInputFilters() {
        // The field cannot take more than MAX_LENGTH characters, so only the lower bound is
        // usually reached by followsRules.
        return new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)};
    }

    /**
     * Checks the nickname. The unchanged nickname needs no check: it is valid only when the image
     * changed, as otherwise there is nothing to save. A nickname against the rules is invalid
     * without asking the server.
     *
     * @param imageUnchanged the profile image is as it was
     * @param typing         the member is typing, so the server is asked only once typing pauses
     * @param profile        the profile as it was loaded
     */
    public void checkNickname(final String nickname, boolean imageUnchanged, boolean typing,
                              final Responses.ProfileInfo profile, final Context context) {
        // A newer nickname replaces any check still waiting or on its way.
        handler.removeCallbacks(pendingCheck);
        // An answer for an older nickname that is still in flight would otherwise overwrite the
        // newer result.
        if (checkRequest != null) {
            checkRequest.cancel();
        }

        // TextUtils.equals treats two nulls as equal. With the old nickname and a new image, the
        // result is valid; with both unchanged, it is invalid.
        if (TextUtils.equals(nickname, profile.nickname)) {
            listener.onResult(null, getGuideText(context).toString(), !imageUnchanged, R.color.nickname_guide);
            return;
        }
        if (!followsRules(nickname)) {
            listener.onResult(null, getGuideText(context).toString(), false, R.color.nickname_invalid);
            return;
        }

        // Called before the delay, so the member sees the check pending while still typing.
        listener.onChecking();
        pendingCheck = new Runnable() {
            @Override
            public void run() {
                requestCheck(nickname, profile, context);
            }
        };
        if (typing) {
            // For example, typing "abc" and then "abcd" within 300 ms sends only "abcd"; the first
            // runnable is removed.
            handler.postDelayed(pendingCheck, TYPING_DELAY_MILLIS);
        } else {
            // Not typing, the request is sent right away, on this thread.
            pendingCheck.run();
        }
    }

    /**
     * Saves the nickname and the image.
     *
     * @param imageUrl where the uploaded image is stored, for the "U" option
     * @param option   "U" to change the image, "D" to delete it, "N" to keep it
     */
    public void modifyProfile(String nickname, Responses.ProfileInfo profile, String imageUrl, String option,
                              Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("nickname", nickname);
        params.put("imageOption", option);
        // Left out when null, so the "D" and "N" options send no image.
        if (imageUrl != null) {
            params.put("profileImage", imageUrl);
        }
        RequestBuilders.COMMON.put("/members/" + profile.memberId + "/profile", params, Responses.ProfileInfo.class)
                .showProgress(true)
                .execute(context, new RequestListener<Responses.ProfileInfo>() {
                    @Override
                    public void onSuccess(Responses.ProfileInfo response) {
                        listener.onModified(response);
                    }

                    @Override
                    public void onFailure(PlugError error) {
                        listener.onError(error);
                    }
                });
    }

    private void requestCheck(String nickname, Responses.ProfileInfo profile, final Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("nickname", nickname);
        // Kept so the next checkNickname can cancel it.
        checkRequest = RequestBuilders.COMMON.get("/members/" + profile.memberId + "/nickname", params,
                Responses.ValidationResult.class);
        checkRequest.execute(context, new RequestListener<Responses.ValidationResult>() {
            @Override
            public void onSuccess(Responses.ValidationResult result) {
                // The server decides; its message is used only when the nickname is refused.
                if (result.valid) {
                    listener.onResult(result, context.getString(R.string.nickname_available), true, R.color.nickname_valid);
                } else {
                    listener.onResult(result, result.message, false, R.color.nickname_invalid);
                }
            }

            @Override
            public void onFailure(PlugError error) {
                // A failed check counts as invalid, with the server's message or a network error
                // text.
                listener.onResult(null, error.hasErrorMessage() ? error.errorMessage : context.getString(R.string.network_error),
                        false, R.color.nickname_invalid);
            }
        });
    }

    /** From MIN_LENGTH to MAX_LENGTH letters, digits or underscores. */
    private static boolean followsRules(String nickname) {
        // Length counts UTF-16 units. "a" is too short, and 21 characters are too long.
        if (nickname == null || nickname.length() < MIN_LENGTH || nickname.length() > MAX_LENGTH) {
            return false;
        }
        for (int i = 0; i < nickname.length(); i++) {
            char c = nickname.charAt(i);
            // isLetterOrDigit accepts letters and digits of any script. For example, "ab_1" passes
            // and "ab-1" fails on '-'.
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return false;
            }
        }
        return true;
    }
}
