/*
 * Handles the user lookup after a NeoId login change. It rebuilds the session key from the user id
 * and stops if the key matches the current one. Otherwise it posts a disconnected ClientChange,
 * reconnects under the new key, and posts the new client when reconnect succeeds.
 */
package com.naver.plug.cafe.util.kaleido;

import com.naver.plug.cafe.api.requests.DeleteRequest;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.core.api.request.RequestListener;

class NeoidUserListener extends RequestListener<DeleteRequest.UserResponse> {

  final NeoidConnection owner;

  NeoidUserListener(NeoidConnection owner) {
    this.owner = owner;
  }

  @Override
  public void onSuccess(DeleteRequest.UserResponse userResponse) {
    // A null response gives a null id, so a logout produces a key containing "null".
    final String glinkVuid = userResponse != null ? userResponse.userId : null;

    // The freshly built key is compared with the key stored at the last connect.
    if (owner.buildKey(glinkVuid).equals(owner.key)) {
      // 키가 동일하므로 재접속 불필요.
      return;
    }

    // 세션 비활성 알림.
    BusHelper.post(new KaleidoSessionManager.ClientChange(true, null));

    // 키가 변경되었으므로 재접속.
    if (owner.reconnect(glinkVuid)) {
      // 세션 활성화 알림.
      BusHelper.post(new KaleidoSessionManager.ClientChange(false, owner.getClient()));
    }
  }
}
