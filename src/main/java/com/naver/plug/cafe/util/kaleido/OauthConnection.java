/*
 * OAuth-backed session used outside plug mode. It authenticates with the login token or
 * anonymously, uses the local workspace, and keys clients by channel type, user and package. On a
 * login change it reloads the user and passes the result to OauthUserListener.
 */
package com.naver.plug.cafe.util.kaleido;

import android.text.TextUtils;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.kaleido.Authentication;
import com.naver.kaleido.NaverOauth;
import com.naver.plug.cafe.login.LoginHelper;
import com.squareup.otto.Subscribe;

final class OauthConnection extends KaleidoConnection {

  @Override
  Authentication createAuthentication() {
    String token = LoginHelper.getInstance().getAccessToken();
    // An empty or null token falls back to an anonymous OAuth identity.
    if (TextUtils.isEmpty(token)) {
      return NaverOauth.Anonymous();
    }

    return new NaverOauth(token, null);
  }

  @Override
  String getWorkspaceKey() {
    return AppSdk.getConfig().kaleidoLocalWorkspaceKey;
  }

  @Override
  String buildKey(String userId) {
    // Same layout as the NeoId key but prefixed "glink", e.g. "glink:<type>:42:<package>".
    return "glink" + ":" + AppSdk.getChannelConfig().getChannelType().name() + ":" + userId + ":"
        + AppSdk.getContext().getPackageName();
  }

  @Subscribe
  @Override
  public void onLogin(LoginHelper.LoginChangedEvent event) {
    if (event == null) {
      return;
    }

    // Skips the user lookup when no client exists, since there is nothing to reconnect.
    if (getClient() == null) {
      return;
    }

    KaleidoSessionManager.loadUser(AppSdk.getContext(), new OauthUserListener(this));
  }
}
