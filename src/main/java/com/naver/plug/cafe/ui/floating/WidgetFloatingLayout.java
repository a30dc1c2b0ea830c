/*
 * Shows a draggable floating button in its own dialog window and keeps it docked to the left or
 * right screen edge. The static currentInstance is shared by the static show, hide, close and
 * listener calls, and the move timer and handler check it so they stop once the widget is gone.
 * applyDialogParams must run first, because it sets layoutParams, screenSize, windowManager and
 * the edge animations that touch handling and sliding use. On ACTION_UP, SlideTimer posts steps to
 * MoveHandler, which moves the window until it reaches the chosen edge and then plays that edge's
 * animation. When that animation ends, the side and y position are saved, and the next widget
 * starts from that saved position.
 */
package com.naver.plug.cafe.ui.floating;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.alarm.LiveAlarmHelper;
import com.naver.plug.cafe.alarm.LiveAlarmMessage;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.streaming.StreamingManager;
import com.naver.plug.cafe.util.ArticleUtils;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.util.Timer;
import java.util.TimerTask;

public class WidgetFloatingLayout extends DialogFragmentView {

  /**
   * Fragment tag that showOrCreate uses to find an existing widget, so a second one is not
   * created.
   */
  private static final String   FLOATING_TAG   = "floatingWidget";

  /**
   * Milliseconds between the down event and a later event before onLongPress fires.
   */
  private static final int      LONG_PRESS_MS  = 400;
  /**
   * Pixels the finger may travel on each axis and still count as a tap on release.
   */
  private static final int      DRAG_THRESHOLD = 40;
  /**
   * Side codes are used as message what values and are also the side value saved with the widget
   * position.
   */
  private static final int      SIDE_LEFT      = 1;
  private static final int      SIDE_RIGHT     = 2;
  /**
   * Upper bound in pixels for each slide step, so a large widget_speed dimension cannot make the
   * slide jump.
   */
  private static final int      MAX_MOVE_SPEED = 6;

  /**
   * Raw screen coordinates at ACTION_DOWN; later events subtract them to get the drag offset.
   */
  private float                 touchDownX;
  private float                 touchDownY;
  /**
   * Window position at ACTION_DOWN; the drag offset is added to it.
   */
  private int                   windowStartX;
  private int                   windowStartY;
  /**
   * Pixels slid so far in the current slide; SlideTimer resets it and MoveHandler adds one step
   * per message.
   */
  private int                   scrollOffset;

  private boolean               longPressed;
  /**
   * True while a slide timer is running; onTouchEvent ignores all touches during that time.
   */
  private boolean               autoMoving;

  private FloatingWidgetHelper.FloatingTouchListener listener;

  private WindowManager.LayoutParams layoutParams;
  private View                  floatingButton;

  private Handler               handler        = new MoveHandler();
  /**
   * Set during construction from resources. For example, a widget_speed of 9 px gives a step of 6.
   */
  private final int             moveSpeed      = getMoveSpeed();
  private WindowManager         windowManager;
  private static WidgetFloatingLayout currentInstance;
  private Animation             rightAnimation;
  private Animation             leftAnimation;
  /**
   * Edge animation that was last chosen; show() and onViewReady replay it, and the live icon side
   * is derived from it.
   */
  private Animation             currentAnimation;
  private Point                 screenSize;
  private View             liveIcon;

  /**
   * A percent outside 0..100 falls back to the left edge at mid height. Otherwise y scales over
   * the travel range, for example (1920 - 120) * 25 / 100 = 450 for a 1920 px screen, a 120 px
   * widget and 25 percent.
   */
  private Point getFirstPosition() {
    Point point = new Point();

    Bundle preferences = ArticleUtils.getWidgetFirstPosition(getContext());
    boolean firstPositionIsLeft = preferences.getBoolean("pref_widget_first_position_isleft");
    int firstPositionPercent = preferences.getInt("pref_widget_first_position_percent");

    if (firstPositionPercent < 0 || firstPositionPercent > 100) {
      point.x = 0;
      point.y = screenSize.y / 2;
      currentAnimation = leftAnimation;
      return point;
    }

    if (firstPositionIsLeft) {
      currentAnimation = leftAnimation;
      point.x = 0;
    } else {
      currentAnimation = rightAnimation;
      point.x = screenSize.x - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal);
    }
    point.y = (screenSize.y - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal)) * firstPositionPercent / 100;
    return point;
  }

  private int getMoveSpeed() {
    int widgetSpeed = getResources().getDimensionPixelSize(R.dimen.widget_speed);
    return widgetSpeed > MAX_MOVE_SPEED ? MAX_MOVE_SPEED : widgetSpeed;
  }

  /**
   * Stores the listener only on a widget that already exists; a call made before showOrCreate is
   * lost.
   */
  public static void setListener(FloatingWidgetHelper.FloatingTouchListener listener) {
    if (currentInstance != null) {
      currentInstance.listener = listener;
    }
  }

  /** Moves the widget step by step towards the chosen screen edge. */
  class MoveHandler extends Handler {

    /**
     * Each message moves the window one step toward the edge given by what, until scrollOffset
     * reaches arg1. The timer posts every millisecond and can queue more messages than needed.
     * Messages that arrive after the offset has passed the target only replay the edge animation
     * and place the live icon.
     */
    @Override
    public void handleMessage(Message msg) {
      int target = msg.arg1;
      if (scrollOffset > target) {
        if (msg.what == SIDE_LEFT) {
          currentAnimation = leftAnimation;
          startAnimation(currentAnimation);
        } else if (msg.what == SIDE_RIGHT) {
          currentAnimation = rightAnimation;
          startAnimation(currentAnimation);
        }

        setLiveIconPosition(msg.what == SIDE_LEFT);

        return;
      }

      // At this point scrollOffset is not above target, so offsetRemain is zero or more and each
      // step works out to moveSpeed pixels.
      int moveSpeed = WidgetFloatingLayout.this.moveSpeed;
      int offsetRemain = target - scrollOffset;
      switch (msg.what) {
        case SIDE_LEFT:
          layoutParams.x -= offsetRemain > 0 ? moveSpeed : moveSpeed - offsetRemain;
          if (layoutParams.x < 0) {
            layoutParams.x = 0;
          }
          break;
        case SIDE_RIGHT:
          layoutParams.x += offsetRemain > 0 ? moveSpeed : moveSpeed - offsetRemain;
          if (layoutParams.x < 0) {
            layoutParams.x = 0;
          } else if (layoutParams.x + floatingButton.getWidth() > screenSize.x) {
            layoutParams.x = screenSize.x - floatingButton.getWidth();
          }
          break;
      }

      // Progress grows by the full step even when clamping shortened the move. For example, with a
      // distance of 100 and a step of 6, the slide ends after 17 messages at an offset of 102.
      scrollOffset += WidgetFloatingLayout.this.moveSpeed;
      try {
        if (currentInstance != null) {
          windowManager.updateViewLayout(plugDialog.getWindow().getDecorView(), layoutParams);
        }
      } catch (RuntimeException e) {
        Log.e("glink", "[error] updateViewLayout. " + e.getMessage());
      } catch (Exception e) {
        Log.e("glink", "[error] updateViewLayout. " + e.getMessage());
      }

      // The edge animation also runs when the widget was torn down mid-slide, so the final step
      // still finishes the visual state.
      if (scrollOffset >= target || currentInstance == null) {
        if (msg.what == SIDE_LEFT) {
          currentAnimation = leftAnimation;
          startAnimation(currentAnimation);
        } else if (msg.what == SIDE_RIGHT) {
          currentAnimation = rightAnimation;
          startAnimation(currentAnimation);
        }
        setLiveIconPosition(msg.what == SIDE_LEFT);
      }
    }
  }

  /** Posts move steps to the handler until the widget reaches the screen edge. */
  class SlideTimer extends Timer {

    private TimerTask task;

    /**
     * Right distance is the screen width minus x, plus layoutParams.width. Left distance is x,
     * which is the pixel count to reach 0.
     */
    SlideTimer(final Handler handler, final int side) {
      scrollOffset = 0;
      final int distance;

      if (side == SIDE_RIGHT) {
        distance = screenSize.x - layoutParams.x + layoutParams.width;
      } else if (side == SIDE_LEFT) {
        distance = layoutParams.x;
      } else {
        return;
      }

      task = new TimerTask() {

        @Override
        public void run() {
          // Runs on the timer thread and hands each step to the handler, which applies it to the
          // window.
          autoMoving = true;
          Message m = new Message();
          m.what = side;
          m.arg1 = distance;
          handler.sendMessage(m);

          // The timer cancels itself once the handler has covered the distance or the widget is
          // gone, and then touches are accepted again.
          if (scrollOffset >= distance || currentInstance == null) {
            SlideTimer.this.cancel();
            autoMoving = false;
          }
        }
      };
    }

    public void start() {
      // Period of 1 ms with no delay. The step size, not the timer rate, sets how far each message
      // moves the window.
      schedule(task, 0, 1);
    }
  }

  /**
   * Accepts every x position; onTouchEvent asks it before reporting a tap.
   */
  private boolean isTouchAllowed(int touchX) {
    return true;
  }

  /**
   * Empty, so screenSize keeps the value read in applyDialogParams after a rotation.
   */
  @Override
  protected void onConfigurationChanged(Configuration newConfig) {

  }

  public WidgetFloatingLayout(final Context context) {
    super(context);
  }

  @Override
  protected void detachAllViewsFromParent() {
    super.detachAllViewsFromParent();
  }

  @Override
  protected void removeDetachedView(View child, boolean animate) {
    super.removeDetachedView(child, animate);
  }

  /**
   * Clearing the static reference stops running slide timers and turns the static show, hide and
   * setListener calls into no-ops.
   */
  @Override
  protected void onDetachedFromWindow() {
    currentInstance = null;
    super.onDetachedFromWindow();
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Returning true still consumes the event, so nothing beneath reacts while the widget slides
    // or is hidden.
    if (autoMoving || getVisibility() == View.GONE || floatingButton == null) {
      return true;
    }

    int offsetX = (int) (ev.getRawX() - touchDownX);
    int offsetY = (int) (ev.getRawY() - touchDownY);


    // Checked on every event once 400 ms have passed since down. The flag is set only when a
    // listener exists, so without one no long press is recorded.
    if (ev.getEventTime() - ev.getDownTime() > LONG_PRESS_MS && !longPressed) {
      if (listener != null) {
        listener.onLongPress();
        longPressed = true;
      }
    }

    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Stops the edge animation so the button is drawn in place while it is dragged.
        this.clearAnimation();
        invalidate();

        touchDownX = ev.getRawX();
        touchDownY = ev.getRawY();

        windowStartX = layoutParams.x;
        windowStartY = layoutParams.y;
        break;
      case MotionEvent.ACTION_MOVE:
        // Right and bottom edges clamp so the widget stays on screen. For example, on a 1080 px
        // screen with a 120 px widget, a start x of 900 plus a drag of 200 gives 1100, which is
        // clamped to 960.
        if (windowStartX + offsetX > screenSize.x - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal)) {
          layoutParams.x = screenSize.x - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal);
        } else {
          layoutParams.x = windowStartX + offsetX;
        }
        if (windowStartY + offsetY > screenSize.y - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal)) {
          layoutParams.y = screenSize.y - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal);
        } else {
          layoutParams.y = windowStartY + offsetY;
        }
        try {
          windowManager.updateViewLayout(plugDialog.getWindow().getDecorView(), layoutParams);
        } catch (RuntimeException e) {
          Log.e("glink", "[error] updateViewLayout. " + e.getMessage());
        } catch (Exception e) {
          Log.e("glink", "[error] updateViewLayout. " + e.getMessage());
        }

        if (listener != null) {
          listener.onMove(ev);
        }
        break;
      case MotionEvent.ACTION_UP:
        // Release right of the screen's middle slides to the right edge; release at or left of the
        // middle slides to the left edge.
        if (ev.getRawX() > screenSize.x / 2) {
          new SlideTimer(handler, SIDE_RIGHT).start();

        } else {
          new SlideTimer(handler, SIDE_LEFT).start();
        }

        if (listener != null) {
          listener.onRelease(ev);
          // The long-press flag is reset only when a listener exists, matching how it was set.
          longPressed = false;
        }

        if (Math.abs(this.touchDownY - ev.getRawY()) < DRAG_THRESHOLD && Math.abs(this.touchDownX - ev.getRawX()) < DRAG_THRESHOLD
            && listener != null && isTouchAllowed((int) ev.getRawX())) {
          // The tap position is computed from the window start and the offset, not from the
          // window's current, clamped position.
          listener.onTap(ev, windowStartX + offsetX, windowStartY + offsetY);
        }
        break;
    }

    return true;
  }

  /**
   * Returns false when a widget tagged FLOATING_TAG already exists and is only shown again, and
   * true when a new one is created.
   */
  public static boolean showOrCreate(Context context) {
    if (PlugFragmentManager.getInstance().findFragmentByTag(FLOATING_TAG) != null) {
      show();
      return false;
    } else {
      AppSdk.apply(AppSdk.getCurrent());
      currentInstance = newInstance(context);
      currentInstance.showWithTag(FLOATING_TAG);

      return true;
    }
  }

  public static void hide() {
    if (currentInstance != null) {
      // The decor view and the fragment are both hidden, so the window stops drawing and the
      // fragment is marked hidden.
      currentInstance.plugDialog.getWindow().getDecorView().setVisibility(View.GONE);

      PlugFragmentManager.getInstance().beginTransaction().hide(currentInstance).commit();
    }
  }

  public static void show() {
    if (currentInstance != null) {
      currentInstance.plugDialog.getWindow().getDecorView().setVisibility(View.VISIBLE);

      PlugFragmentManager.getInstance().beginTransaction().show(currentInstance).commit();
      // Replays the last edge animation so the shown widget looks the same as when it was docked.
      currentInstance.startAnimation(currentInstance.currentAnimation);
    }
  }

  /**
   * True whenever a widget instance exists, even if it is hidden; isVisible also checks the view's
   * visibility.
   */
  public static boolean isShowing() {
    return currentInstance != null;
  }

  public static boolean isVisible() {
    return (currentInstance != null) && (currentInstance.getVisibility() == View.VISIBLE);
  }

  /**
   * Uses the platform's config_showNavigationBar flag when that resource exists. Otherwise it
   * treats a device with neither a permanent menu key nor a back key as having an on-screen bar.
   */
  public boolean hasNavigationBar(Context context) {
    Resources resources = context.getResources();
    int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
    if (id > 0) {
      return resources.getBoolean(id);
    } else {
      boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
      boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
      return !hasMenuKey && !hasBackKey;
    }
  }

  public static void closeFloatingView() {
    if (currentInstance != null) {
      try {
        currentInstance.dismiss();
        // The static reference is cleared even if dismiss throws, so a later showOrCreate can create
        // a new widget.
        currentInstance = null;
      } catch (Exception e) {
        Log.e("glink", "[error] closeFloatingView. " + e.getMessage());
        currentInstance = null;
      }
    }
  }

  /**
   * The arguments bundle is always empty; it is attached so the fragment has one.
   */
  public static WidgetFloatingLayout newInstance(final Context context) {
    Bundle args = new Bundle();

    WidgetFloatingLayout layout = new WidgetFloatingLayout(context);
    layout.setArguments(args);

    return layout;
  }

  @Override
  protected void applyDialogParams(WindowManager.LayoutParams p) {
    // Top-left gravity makes layoutParams.x and y offsets from the screen's top-left corner, which
    // all the edge math assumes.
    screenSize = AppSdk.getConfig().getScreenSize();
    layoutParams = p;
    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    layoutParams.format = PixelFormat.TRANSLUCENT;
    // FLAG_NOT_FOCUSABLE keeps key input going to the window behind the widget.
    layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN
        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    layoutParams.windowAnimations = R.style.widget_dialog_anim;

    boolean navBar = hasNavigationBar(getContext());
    boolean alphabgEnabled = AppSdk.isAlphaBackgroundEnabled();

    leftAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.widget_half_left);
    // The right edge uses the alpha animation only when a navigation bar and the alpha background
    // are both present.
    rightAnimation = AnimationUtils.loadAnimation(getContext(), navBar && alphabgEnabled ? R.anim.widget_alpha_right
        : R.anim.widget_half_right);

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Saves only the side code and y. The side is inferred from which half of the screen x is
        // in when an edge animation ends.
        if (currentInstance != null) {
          int position = currentInstance.layoutParams.x < screenSize.x / 2 ? SIDE_LEFT : SIDE_RIGHT;
          ArticleUtils.saveWidgetPosition(currentInstance.getContext(), position, currentInstance.layoutParams.y);
        }
      }
    };

    leftAnimation.setAnimationListener(animationListener);
    rightAnimation.setAnimationListener(animationListener);

    Point position = ArticleUtils.getWidgetPosition(getContext());
    // Any saved side other than SIDE_RIGHT starts with the left animation.
    currentAnimation = position.x == SIDE_RIGHT ? rightAnimation : leftAnimation;

    // A saved side of -1 means no position is stored, so the first-position preference is used.
    // That call relies on both animations already being loaded above.
    if (position.x == -1) {
      Point point = getFirstPosition();
      layoutParams.x = point.x;
      layoutParams.y = point.y;
    } else {
      layoutParams.x = position.x == SIDE_LEFT ? 0 : screenSize.x - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal);

      // A saved y outside the current screen height falls back to mid height.
      if (position.y >= 0 && position.y <= screenSize.y) {
        layoutParams.y = position.y;
      } else {
        layoutParams.y = screenSize.y / 2;
      }
    }

    windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
  }

  @Override
  public View createView(LayoutInflater inflater) {
    return inflater.inflate(R.layout.widget_floating_layout, null, false);
  }

  @Override
  public void onViewReady(View view, Bundle savedInstanceState) {
    // currentAnimation was chosen in applyDialogParams; starting it here shows the widget's docked
    // state.
    super.onViewReady(view, savedInstanceState);

    floatingButton = view.findViewById(R.id.floating_button);
    liveIcon = view.findViewById(R.id.floating_live_icon);

    FloatingWidgetHelper.setUpButton(floatingButton);

    startAnimation(currentAnimation);

    CafeRequests.requestLiveStatus(getContext(), new RequestListener<Response>() {
      @Override
      public void onFailure(PlugError error) {
        // Without the live status the live icon stays hidden; the widget itself stays.
        liveIcon.setVisibility(View.GONE);
      }

      @Override
      public void onSuccess(Response response) {
        if (response instanceof Responses.LiveStatusResponse)
        {
          Responses.LiveStatusResponse liveStatusResponse = (Responses.LiveStatusResponse) response;
          // The icon is shown only if the cafe is live, a publisher is available and the alarm has
          // not expired. Otherwise it keeps its layout visibility.
          if (liveStatusResponse.live && StreamingManager.isPublisherAvailable()) {
            LiveAlarmHelper.registerAlarmListener(getContext());
            liveIcon.setVisibility(LiveAlarmHelper.isAlarmExpired() ? View.GONE : View.VISIBLE);
            // The side is read from the current animation, because the window position alone does
            // not say which edge animation is active.
            setLiveIconPosition(currentAnimation == leftAnimation);
          }
        }
      }
    });

  }

  private void setLiveIconPosition(boolean onLeftEdge) {
    // A hidden icon keeps its old margin; it is repositioned by the next slide or status check.
    if (liveIcon.getVisibility() == GONE) {
      return;
    }

    if (onLeftEdge) {
      ((FrameLayout.LayoutParams) liveIcon.getLayoutParams()).leftMargin = DisplayUtils.dpToPx(30.0F);
    } else {
      ((FrameLayout.LayoutParams) liveIcon.getLayoutParams()).leftMargin = 0;
    }

    // Setting the same params object again makes the view re-read the changed margin.
    liveIcon.setLayoutParams(liveIcon.getLayoutParams());
  }

  @Override
  public void markResumed() {
    super.markResumed();
    // Registered only while resumed, so onLiveAlarm receives bus messages only during that time.
    BusHelper.register(this);
  }

  @Override
  public void markPaused() {
    super.markPaused();
    BusHelper.unregister(this);
  }

  /**
   * Only toggles visibility from the message's expiry and does not reposition the icon.
   */
  @Subscribe
  public void onLiveAlarm(LiveAlarmMessage message) {
    if (message == null) {
      return;
    }

    boolean visible = !LiveAlarmHelper.isMessageExpired(message);
    liveIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
  }
}
