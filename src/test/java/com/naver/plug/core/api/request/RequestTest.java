/*
 * Sends real SDK requests to the local API server and checks how each outcome reaches a
 * RequestListener. Before each test, the server's URL and the member name "bob" are put into the
 * application's meta-data, and only then is AppSdk initialized. Answers arrive on the main looper,
 * so runUntil pumps that looper until a listener's callback sets its flag. The tests cover a
 * visitor's success, a server error with its code and message, and a member-only path before and
 * after sign-in.
 */
package com.naver.plug.core.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.plug.cafe.api.ArticleApi;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.api.requests.RequestFactory;
import com.naver.plug.cafe.configure.AppConfig;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import apiserver.WithApiServer;
import signin.SignIn;

/**
 * Requests against the replacement API server, with the SDK set up as a host app sets it up: the
 * API URL (and the member to sign in) in the manifest's meta-data.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTest extends WithApiServer {
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // These meta-data keys are where the SDK reads its API URL and where SignIn reads the
        // member to sign in.
        Bundle metaData = new Bundle();
        metaData.putString(AppConfig.META_API_URL, server.getUrl());
        metaData.putString(SignIn.META_SIGN_IN_MEMBER, "bob");
        // The package's meta-data is replaced before AppSdk.initialize is called, so initialize
        // sees this server's URL and not a previous one.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        AppSdk.initialize(context);
    }

    /** Hears one request's outcome. */
    private static class Outcome<T extends Response> extends RequestListener<T> {
        /**
         * Each field holds the last value its callback received. It stays null or false if that
         * callback never ran.
         */
        T success;
        PlugError failure;
        boolean finished;
        T finallyResponse;
        PlugError finallyError;

        @Override
        public void onSuccess(T response) {
            success = response;
        }

        @Override
        public void onFailure(PlugError error) {
            failure = error;
        }

        @Override
        public void onFinally(T response, PlugError error) {
            // finished is set last, as the flag that runUntil waits for. The other fields are
            // already filled in when it turns true.
            finished = true;
            finallyResponse = response;
            finallyError = error;
        }
    }

    /** Runs the main looper, where the answers are delivered, until done says so (10 s at most). */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Ten seconds from now. If done never turns true, the loop simply ends, and the assertions
        // that follow fail on the missing values.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Each turn delivers any answer already posted to the main looper, then sleeps 10 ms
            // so the request thread can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void successHandsTheParsedResponseToOnSuccess() throws InterruptedException {
        Outcome<Response> outcome = new Outcome<>();
        CafeRequests.requestLiveStatus(context, outcome);
        runUntil(() -> outcome.finished);

        Responses.LiveStatusResponse status = (Responses.LiveStatusResponse) outcome.success;
        // "C" is the cafe type the test server answers with.
        assertEquals("C", status.cafeType);
        // No one is signed in, so the server answers as to a visitor.
        assertTrue(status.isNotMember());
        assertNull(outcome.failure);
        // onFinally gets the same response object that onSuccess got, not a copy.
        assertSame(status, outcome.finallyResponse);
        assertNull(outcome.finallyError);
    }

    @Test
    public void errorAnswerReachesOnFailureWithTheServersMessage() throws InterruptedException {
        Outcome<ArticleApi.ArticleDetail> outcome = new Outcome<>();
        // No article has id 999999. The expected status, code and message, 404 and "No such
        // article.", are what ApiError.notFound("article") builds.
        RequestFactory.article(999999).execute(context, outcome);
        runUntil(() -> outcome.finished);

        assertNull(outcome.success);
        assertEquals(404, outcome.failure.errorCode);
        assertEquals("No such article.", outcome.failure.errorMessage);
        assertNull(outcome.finallyResponse);
        // On failure, onFinally gets a null response and the very error that onFailure got.
        assertSame(outcome.failure, outcome.finallyError);
    }

    @Test
    public void memberPathsAnswerTheSignedInMemberOnly() throws InterruptedException {
        Outcome<Responses.ProfileInfo> visitor = new Outcome<>();
        // No sign-in has happened yet, so the request carries no token, and my-profile fails with
        // a login error.
        RequestFactory.forMyProfile().execute(context, visitor);
        runUntil(() -> visitor.finished);
        assertTrue(visitor.failure.isLoginError());

        // Index 0 records that the sign-in callback ran, and index 1 records whether it succeeded.
        boolean[] signedIn = new boolean[2];
        // Signs in as "bob", the member put in the meta-data in setUp.
        LoginHelper.getInstance().builder(context, success -> {
            signedIn[0] = true;
            signedIn[1] = success;
        }).start();
        runUntil(() -> signedIn[0]);
        assertTrue(signedIn[1]);
        assertTrue(LoginHelper.getInstance().isLogin(context));

        Outcome<Responses.ProfileInfo> member = new Outcome<>();
        RequestFactory.forMyProfile().execute(context, member);
        runUntil(() -> member.finished);
        // Once signed in, the same path answers with the signed-in member's own profile.
        assertEquals("bob", member.success.memberId);

        // Logging out leaves no one signed in, as the visitor test expects.
        LoginHelper.getInstance().logout(context);
        assertFalse(LoginHelper.getInstance().isLogin(context));
    }
}
