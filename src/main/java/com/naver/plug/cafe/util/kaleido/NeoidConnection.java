/*
 * NeoId-backed session used in plug mode. It authenticates with the login access token or
 * anonymously, uses the global workspace, and keys clients by channel type, user and package. On a
 * login change it reloads the user and lets NeoidUserListener decide whether to reconnect.
 */
package com.naver.plug.cafe.util.kaleido;

import android.text.TextUtils;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.kaleido.Authentication;
import com.naver.kaleido.Neoid;
import com.naver.plug.cafe.login.LoginHelper;
import com.squareup.otto.Subscribe;

final class NeoidConnection extends KaleidoConnection {

  @Override
  Authentication createAuthentication() {
    String neoidToken = LoginHelper.getInstance().getAccessToken();
    // With no access token the client connects anonymously, which limits counters and variables to
    // attaching existing data.
    if (TextUtils.isEmpty(neoidToken)) {
      return Neoid.Anonymous();
    }

    String kaleidoServiceId = AppSdk.getConfig().kaleidoNeoIdServiceId;
    String kaleidoServiceKey = AppSdk.getConfig().kaleidoNeoIdServiceKey;
    String neoidZone = AppSdk.getChannelConfig().neoIdConfig.zone;

    // The service id, key and zone come from SDK and channel config.
    return new Neoid(kaleidoServiceId, kaleidoServiceKey, neoidZone, neoidToken, null);
  }

  @Override
  String getWorkspaceKey() {
    return AppSdk.getConfig().kaleidoGlobalWorkspaceKey;
  }

  @Override
  String buildKey(String userId) {
    // Yields e.g. "plug:<type>:42:<package>", and "plug:<type>:null:<package>" when the user id is
    // null.
    return "plug" + ":" + AppSdk.getChannelConfig().getChannelType().name() + ":" + userId + ":"
        + AppSdk.getContext().getPackageName();
  }

  @Subscribe
  @Override
  public void onLogin(LoginHelper.LoginChangedEvent event) {
    if (event == null) {
      return;
    }

    // Ignores login changes until connect has created a client.
    if (getClient() == null) {
      return;
    }

    KaleidoSessionManager.loadUser(AppSdk.getContext(), new NeoidUserListener(this));
  }
}
