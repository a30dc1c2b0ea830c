/*
 * Static entry point that picks one of two Kaleido sessions, OAuth outside plug mode and NeoId in
 * plug mode, and connects it for the current user. connect first reuses a live client; otherwise
 * it resolves the user id from login state and a cached or fresh user request, then connects and
 * hands the client to the callback. disconnect and sync forward to the same selected session.
 */
package com.naver.plug.cafe.util.kaleido;

import android.app.Activity;
import android.content.Context;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.kaleido.KaleidoClient;
import com.naver.kaleido.KaleidoConfig;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.api.requests.DeleteRequest;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.core.api.request.RequestListener;

public class KaleidoSessionManager {

  private static final Logger log = Logger.getLogger(KaleidoSessionManager.class.getSimpleName());

  /**
   * Both sessions exist for the whole process; currentSession chooses between them on each call.
   */
  private static final KaleidoConnection oauthSession = new OauthConnection();
  private static final KaleidoConnection neoidSession = new NeoidConnection();

  /**
   * 로그인 정보를 확인한다..
   *
   * @param context Context
   */
  static void loadUser(Context context, final RequestListener<DeleteRequest.UserResponse> listener) {
    // A logged-out user gets null, which callers treat as no user id.
    if (!LoginHelper.getInstance().isLogin(context)) {
      listener.onSuccess(null);
      return;
    }

    // Uses the cached user response when present, so only the first lookup goes to the network.
    DeleteRequest.UserResponse cachedResponse = CafeRequests.userRequest.getCachedResponse();
    if (cachedResponse == null) {
      CafeRequests.userRequest.execute(context, new RequestListener<DeleteRequest.UserResponse>() {
        @Override
        public void onSuccess(DeleteRequest.UserResponse userResponse) {
          listener.onSuccess(userResponse);
        }
      });
    } else {
      listener.onSuccess(cachedResponse);
    }
  }

  /**
   * Re-evaluated per call, so a change in plug mode redirects later calls to the other session.
   */
  private static KaleidoConnection currentSession() {
    if (!AppSdk.isPlugMode()) {
      return oauthSession;
    } else {
      return neoidSession;
    }
  }

  /**
   * 클라이언트를 생성하고 서버에 접속한다. 생성된 클라이언트는 메모리에서 관리된다.
   * 클라이언트를 사용하지 않을 경우{@link #disconnect()} 을 호출하여 메모리에서 해제해야 한다.
   *
   * @param context Context
   */
  public static void connect(final Activity context, final ClientCallback callback) {
    if (context == null) {
      return;
    }

    // Release builds switch Kaleido to the real environment before any client is created.
    if (AppSdk.isRelease()) {
      KaleidoConfig.setEnvironment("real");
    }

    log.debug("connect(). isConnected ? " + currentSession().isConnected(), new Object[0]);
    // An existing client is handed back straight away and no user lookup is made.
    if (currentSession().isConnected()) {
      if (callback != null) {
        callback.onConnected(currentSession().getClient());
      }
      return;
    }

    loadUser(context, new RequestListener<DeleteRequest.UserResponse>() {
      @Override
      public void onSuccess(DeleteRequest.UserResponse userResponse) {
        // A null response gives a null user id, which the session's buildKey puts into the key as
        // text.
        String userId = userResponse != null ? userResponse.userId : null;

        // Blocks until the connection finishes, since the session's connect waits on it.
        KaleidoClient client = currentSession().connect(context, userId);

        if (callback != null) {
          callback.onConnected(client);
        }
      }
    });
  }


  public static void disconnect() {
    currentSession().disconnect();
  }

  public static void sync() {
    currentSession().sync();
  }

  /**
   * 세션 변화.
   */
  public static class ClientChange {
    /**
     * True when the session was dropped, with client null; false with the new client after a
     * reconnect.
     */
    public boolean disconnected;
    public KaleidoClient client;

    public ClientChange(boolean disconnected, KaleidoClient client) {
      this.disconnected = disconnected;
      this.client = client;
    }
  }

  /**
   * Receives the connected client, either an existing one or a newly created one.
   */
  public interface ClientCallback {

    /**
     * 클라이언트 접속 콜백.
     *
     * @param client KaleidoClient
     */
    void onConnected(KaleidoClient client);
  }
}
