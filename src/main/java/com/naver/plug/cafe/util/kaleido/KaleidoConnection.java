/*
 * Base for one Kaleido session: it builds the client from a subclass's authentication, workspace
 * key and user key, and holds it until disconnect. Connect blocks until the first connection
 * finishes and then registers on the bus, so the subclass's onLogin can react to login changes.
 * Reconnect swaps in a new client without waiting for it, and disconnect syncs, unloads and
 * unregisters.
 */
package com.naver.plug.cafe.util.kaleido;

import android.app.Activity;

import com.naver.kaleido.AndroidContext;
import com.naver.kaleido.AndroidSyncAgents;
import com.naver.kaleido.Authentication;
import com.naver.kaleido.KaleidoClient;
import com.naver.kaleido.KaleidoManager;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.squareup.otto.Subscribe;

import java.util.concurrent.ExecutionException;

abstract class KaleidoConnection {

  private static final Logger log = Logger.getLogger(KaleidoConnection.class.getSimpleName());

  /**
   * Last key passed to getClient; the user listeners compare a freshly built key with it to decide
   * whether to reconnect.
   */
  protected String key;

  /**
   * Null means not connected; isConnected and the null checks in connect and reconnect all rely on
   * this.
   */
  private KaleidoClient client;

  /**
   * 세션을 끊는다.
   */
  private boolean detachClient() {
    log.debug("detach Kaleido" + client, new Object[0]);

    if (client == null) {
      return false;
    }

    // Syncs pending data before unloading, so local changes are pushed while the client is still
    // loaded.
    syncClient(client);

    KaleidoManager.unloadClient(client);
    client = null;
    return true;
  }

  private void registerBus() {
    BusHelper.register(this);
  }

  private void unregisterBus() {
    BusHelper.unregister(this);
  }

  /**
   * 카네오 연결.
   *
   * @param context Context
   */
  KaleidoClient connect(Activity context, String userId) {
    // A second connect returns the existing client without re-initialising or registering on the
    // bus again.
    if (client == null) {
      KaleidoManager.init(new AndroidContext(context.getApplication()));

      key = buildKey(userId);
      client = KaleidoManager.getClient(createAuthentication(), getWorkspaceKey(), key);

      try {
        // get() blocks the calling thread until the realtime connection completes; on failure the
        // trace is printed and the client is still kept and returned.
        client.connect(AndroidSyncAgents.createRealtime(true)).get();
      } catch (InterruptedException e) {
        e.printStackTrace();
      } catch (ExecutionException e) {
        e.printStackTrace();
      }
      // Registered only after a client exists, so onLogin runs only for a live session.
      registerBus();

      log.debug("connect!!! ", new Object[0]);
    } else {
      log.debug("connect. but already connected ", new Object[0]);
    }
    return client;
  }

  boolean isConnected() {
    return client != null;
  }

  protected KaleidoClient getClient() {
    return client;
  }

  void disconnect() {
    log.debug("disconnect Kaleido", new Object[0]);
    // Unregisters only if a client was actually detached, matching the single registration in
    // connect.
    if (detachClient()) {
      unregisterBus();
    }
  }

  void sync() {
    syncClient(client);
  }

  /**
   * 재접속
   */
  boolean reconnect(String userId) {
    if (client != null) {
      // The bus registration is left in place, because the session continues under the new key.
      detachClient();

      key = buildKey(userId);

      client = KaleidoManager.getClient(createAuthentication(), getWorkspaceKey(), key);
      // Unlike connect, this does not wait for the connection to finish.
      client.connect(AndroidSyncAgents.createRealtime());

      log.debug("reconnect", new Object[0]);
      return true;
    }
    return false;
  }

  private void syncClient(KaleidoClient client) {
    if (client == null) {
      return;
    }
    try {
      // Blocks until the sync completes; any failure is logged, so detaching still proceeds.
      client.sync().get();
    } catch (Exception e) {
      log.error(e);
    }
  }

  abstract Authentication createAuthentication();

  @Subscribe
  abstract void onLogin(LoginHelper.LoginChangedEvent event);

  abstract String getWorkspaceKey();

  abstract String buildKey(String userId);
}
