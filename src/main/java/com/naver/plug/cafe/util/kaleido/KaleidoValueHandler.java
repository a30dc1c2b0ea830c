/*
 * Binds one named, typed Kaleido variable to a client, relaying value changes and attach
 * completion to subclass callbacks on the main thread. attach must run first; until then get
 * returns null and set does nothing. A sync-corruption state re-attaches, and the first remote
 * batch is flagged as firstTime.
 */
package com.naver.plug.cafe.util.kaleido;

import android.os.Handler;
import android.os.Looper;

import com.naver.kaleido.DataHandler;
import com.naver.kaleido.DataTypeOptions;
import com.naver.kaleido.KaleidoAcl;
import com.naver.kaleido.KaleidoClient;
import com.naver.kaleido.KaleidoVariable;
import com.naver.kaleido.OnRemote;
import com.naver.kaleido.OnState;
import com.naver.kaleido.PublicPermission;
import com.naver.plug.cafe.util.Logger;

public abstract class KaleidoValueHandler<T> implements DataHandler<KaleidoVariable<T>> {
  private static final Logger log = Logger.getLogger(KaleidoValueHandler.class.getSimpleName());
  /**
   * Operations pulled per request, larger than the counter's limit of 10.
   */
  private static final int pullSize = 100;

  /**
   * Static, so every handler instance posts its callbacks to the one main-thread handler.
   */
  private static Handler handler = new Handler(Looper.getMainLooper());

  private final KaleidoClient client;
  private final String name;
  /**
   * Passed to Kaleido on attach so the variable's values are handled as T.
   */
  private final Class<T> type;
  private KaleidoVariable<T> variable;
  private boolean initialized;

  public KaleidoValueHandler(KaleidoClient client, String name, Class<T> type) {
    this.client = client;
    this.name = name;
    this.type = type;
  }


  public void detach() {
    try {
      variable.detach();
    } catch (Exception e) {
      log.error(e);
    }
  }

  public T get() {
    // Null before attach, and null if get failed, so callers cannot tell the two apart.
    if (variable == null) {
      return null;
    }

    try {
      return variable.get();
    } catch (Exception e) {
      log.error(e);
    }

    return null;
  }

  public void set(T t) {
    if (variable == null) {
      return;
    }

    try {
      variable.set(t);
    } catch (Exception e) {
      log.error(e);
    }
  }

  @Override
  public void onRemoteOperations(final OnRemote<KaleidoVariable<T>> remote) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          // firstTime is true only for the first batch, because initialized flips after this
          // runnable.
          onValueChanged(remote.getData().get(), !initialized);
        } catch (Exception e) {
          log.error(e);
        }
        // Set even if the callback threw, so firstTime is reported at most once.
        initialized = true;
      }
    });
  }

  @Override
  public void onStateChanged(OnState<KaleidoVariable<T>> state) {
    switch (state.getCode()) {
      case OK_ATTACH:
        handler.post(new Runnable() {
          @Override
          public void run() {
            // Unlike the counter, no value is passed; subclasses call get() themselves.
            onAttached();
          }
        });
        break;
      case ERR_MEMORY_ONLY_BY_SYNC_CORRUPTION:
        // Re-attaching rebuilds the variable after its local copy was corrupted by sync.
        attach();
        break;
      default:
        break;
    }
  }

  public abstract void onAttached();

  public abstract void onValueChanged(T value, boolean firstTime);

  public void attach() {
    try {
      // Anonymous owners attach only to an existing variable. Normal and master owners attach or
      // create it, with read-write access for all.
      switch (client.getAuthentication().getOwnerType()) {
        case ANONYMOUS: {
          DataTypeOptions options = new DataTypeOptions.Builder()
              .setAcl(KaleidoAcl.create(PublicPermission.ALL_READ_LOGIN_READ_WRITE))
              .setMaxPullOperationSize(pullSize)
              .build();
          variable = KaleidoVariable.attach(client, name, options, type, this);
          return;
        }
        case NORMAL:
        case MASTER: {
          DataTypeOptions options = new DataTypeOptions.Builder()
              .setAcl(KaleidoAcl.create(PublicPermission.ALL_READ_WRITE_LOGIN_READ_WRITE))
              .setMaxPullOperationSize(pullSize)
              .build();
          variable = KaleidoVariable.attachOrCreate(client, name, options, type, this);
          return;
        }
        default:
          // Unlisted owner types leave the variable null, so get returns null and set is ignored.
          break;
      }
    } catch (Exception e) {
      log.error(e);
    }
  }
}
