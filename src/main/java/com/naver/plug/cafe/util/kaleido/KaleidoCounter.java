/*
 * Keeps one named Kaleido integer counter for a client and relays its changes to subclass
 * callbacks on the main thread. attach must run before the read and write methods; until then they
 * fail inside their try blocks and return 0. Remote operations report firstTime only for the first
 * batch, and a sync-corruption state triggers a re-attach.
 */
package com.naver.plug.cafe.util.kaleido;

import android.os.Handler;
import android.os.Looper;

import com.naver.kaleido.DataHandler;
import com.naver.kaleido.DataTypeOptions;
import com.naver.kaleido.KaleidoAcl;
import com.naver.kaleido.KaleidoClient;
import com.naver.kaleido.KaleidoIntCnt;
import com.naver.kaleido.OnRemote;
import com.naver.kaleido.OnState;
import com.naver.kaleido.PublicPermission;
import com.naver.plug.cafe.util.Logger;

public abstract class KaleidoCounter implements DataHandler<KaleidoIntCnt> {
  private static final Logger log = Logger.getLogger(KaleidoCounter.class.getSimpleName());
  /**
   * Limits how many operations are pulled at once for the counter.
   */
  private static final int pullSize = 10;

  /**
   * Shared by all counters so every callback runs on the main thread.
   */
  private static Handler handler = new Handler(Looper.getMainLooper());

  private final KaleidoClient client;
  private final String counterName;
  private KaleidoIntCnt counter;
  /**
   * Written only on the main thread inside posted runnables, so the firstTime flag changes in
   * posting order.
   */
  private boolean initialized;

  public KaleidoCounter(KaleidoClient client, String name) {
    this.client = client;
    this.counterName = name;
  }

  public void detach() {
    try {
      // Before attach the counter is null; the resulting exception is caught and logged.
      counter.detach();
    } catch (Exception e) {
      log.error(e);
    }
  }

  public int getCount() {
    try {
      return counter.get();
    } catch (Exception e) {
      log.error(e);
    }
    // Failure returns 0, the same as a real count of zero.
    return 0;
  }

  public int increment() {
    return incrementBy(1);
  }

  public int incrementBy(int count) {
    try {
      return counter.inc(count);
    } catch (Exception e) {
      log.error(e);
    }
    return 0;
  }

  public int decrement() {
    try {
      return counter.dec();
    } catch (Exception e) {
      log.error(e);
    }
    return 0;
  }

  @Override
  public void onRemoteOperations(final OnRemote<KaleidoIntCnt> remote) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          // firstTime is true only for the first remote batch handled, e.g. the initial pull after
          // attaching.
          onCountRemote(remote.getData().get(), !initialized);
        } catch (Exception e) {
          log.error(e);
        }
        // Set outside the try, so a failed first callback still ends the first-time state.
        initialized = true;
      }
    });
  }

  @Override
  public void onStateChanged(final OnState<KaleidoIntCnt> state) {
    switch (state.getCode()) {
      // The attached counter's value is read on the main thread, and onCountChanged receives it.
      case OK_ATTACH:
        handler.post(new Runnable() {
          @Override
          public void run() {
            int count = state.getData().get();
            onCountChanged(count);
          }
        });
        break;
      case ERR_MEMORY_ONLY_BY_SYNC_CORRUPTION:
        // Attaches again to replace the corrupted in-memory data.
        attach();
        break;
      default:
        break;
    }
  }

  public abstract void onCountChanged(int newCount);

  public abstract void onCountRemote(int newCount, boolean firstTime);

  public void attach() {
    try {
      // Anonymous owners may only attach to an existing counter with read-only login ACLs, while
      // normal and master owners may create it and get read-write access.
      switch (client.getAuthentication().getOwnerType()) {
        case ANONYMOUS: {
          DataTypeOptions options = new DataTypeOptions.Builder()
              .setAcl(KaleidoAcl.create(PublicPermission.ALL_READ_LOGIN_READ_WRITE))
              .setMaxPullOperationSize(pullSize)
              .build();
          counter = KaleidoIntCnt.attach(client, counterName, options, this);
          return;
        }
        case NORMAL:
        case MASTER: {
          DataTypeOptions options = new DataTypeOptions.Builder()
              .setAcl(KaleidoAcl.create(PublicPermission.ALL_READ_WRITE_LOGIN_READ_WRITE))
              .setMaxPullOperationSize(pullSize)
              .build();
          counter = KaleidoIntCnt.attachOrCreate(client, counterName, options, this);
          return;
        }
        default:
          // Other owner types leave the counter unset, so later calls fail and return 0.
          break;
      }
    } catch (Exception e) {
      log.error(e);
    }
  }
}
