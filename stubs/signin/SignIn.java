package signin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stands in for the platform sign-in service that the SDK hands its sign-in to, which can't be had
 * here. It signs in, without asking anything, the member that the host app's manifest names in
 * the meta-data {@value #META_SIGN_IN_MEMBER}: a POST of that member id to the replacement API
 * server's "/signin", which answers with the member's access token.
 */
public class SignIn {
    public static final String META_SIGN_IN_MEMBER = "com.naver.glink.SIGN_IN_MEMBER";

    public interface Callback {
        void onSignedIn(String accessToken, String loginId, int userId);

        void onFailed(String message);
    }

    /** The server's answer: the member and token, or an error. */
    private static class Answer {
        String accessToken;
        String memberId;
        int userNo;
        String errorMessage;
    }

    /** Signs in on a background thread; the callback runs on the main thread. */
    public static void signIn(Context context, final String serverUrl, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final String memberId = readMember(context);
        if (memberId == null) {
            main.post(() -> callback.onFailed("No member to sign in: the manifest sets no " + META_SIGN_IN_MEMBER + "."));
            return;
        }
        new Thread(() -> {
            try {
                final Answer answer = post(serverUrl + "/signin", "memberId=" + URLEncoder.encode(memberId, "UTF-8"));
                main.post(() -> {
                    if (answer.accessToken != null) {
                        callback.onSignedIn(answer.accessToken, answer.memberId, answer.userNo);
                    } else {
                        callback.onFailed(answer.errorMessage);
                    }
                });
            } catch (IOException e) {
                main.post(() -> callback.onFailed(String.valueOf(e.getMessage())));
            }
        }, "sign-in").start();
    }

    private static String readMember(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(META_SIGN_IN_MEMBER);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static Answer post(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            // An error answer carries its message in the same JSON form.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            try (InputStreamReader reader = new InputStreamReader(in, "UTF-8")) {
                return new Gson().fromJson(reader, Answer.class);
            }
        } finally {
            connection.disconnect();
        }
    }
}
