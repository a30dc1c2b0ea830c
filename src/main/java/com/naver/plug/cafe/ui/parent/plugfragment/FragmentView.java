/*
 * Gives a FrameLayout a fragment-like lifecycle driven by attaching to and detaching from a
 * window. On attach it marks itself attached and builds its content in a fixed order:
 * restoreState, createView, adding the result centred, onViewReady, then marking itself resumed.
 * On detach it marks itself paused, runs onDestroy, hands itself to PlugFragmentManager to detach
 * and release, and clears its parent and arguments. Saved state is a Bundle that wraps the
 * FrameLayout's own state under a key and is kept in savedState for restoreState and onViewReady.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public class FragmentView extends FrameLayout {
    private static String SUPER_STATE_KEY = "bundle_super";
    /**
     * Package-private, so classes in this package can read or set it directly as well as through
     * markResumed and markPaused.
     */
    boolean resumed;
    private ViewGroup parentView;
    private Bundle arguments;
    /**
     * Backs the overridden isAttachedToWindow. It is true only between onAttachedToWindow and
     * onDetachedFromWindow.
     */
    private boolean attached;

    protected Bundle savedState;

    public FragmentView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Runs from the constructor, before any subclass constructor body or subclass field
     * initializers.
     */
    protected void init( Context context) {

    }

    public void markResumed() {
        resumed = true;
    }

    public void markPaused() {
        resumed = false;
    }

    public void removeFromParent() {
        if(parentView!=null) {
            parentView.removeView(this);
        }
    }

    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        super.dispatchWindowFocusChanged(hasFocus);
    }

    public Bundle getArguments() {
        return arguments;
    }

    public View getDeepestFocusedChild() {
        // Walks down the chain of focused children and returns the first view that is itself
        // focused. It returns null when the chain ends without one.
        View v = this;
        while (v != null) {
            if (v.isFocused()) {
                return v;
            }
            v = v instanceof android.view.ViewGroup ?
                    ((android.view.ViewGroup) v).getFocusedChild() : null;
        }
        return null;
    }

    @Override
    public boolean isAttachedToWindow() {
        return attached;
    }

    public void restoreState(Bundle savedInstanceState) {

    }

    public void createContent() {
        // savedState is null unless a state was restored or saved earlier.
        restoreState( savedState);
        View view = createView((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        if (view != null) {
            FrameLayout.LayoutParams childParam = createLayoutParams();
            // The gravity is always set to centre, whatever createLayoutParams returned.
            childParam.gravity = Gravity.CENTER;
            addView(view, childParam);
        }

        onViewReady(view, savedState);
        // Guarded so that content built while already resumed does not mark the view resumed a
        // second time.
        if (!isResumed()) {
            markResumed();
        }
    }

    protected FrameLayout.LayoutParams createLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public View createView(LayoutInflater inflater) {
        return null;
    }

    public boolean isResumed() {
        return resumed;
    }

    public void onViewReady(View v, Bundle savedInstanceState) {
    }

    public void showInOwnWindow() {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Content is built each time the view attaches. Detaching does not remove children here,
        // so a reattach adds the created view again.
        createContent();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;

        if (isResumed()) {
            markPaused();
        }
        // onDestroy runs before the manager calls, and parentView and arguments are cleared only
        // after them, so both calls can still use them.
        onDestroy();
        PlugFragmentManager.getInstance().detachView(this);
        PlugFragmentManager.getInstance().releaseView(this);

        parentView = null;
        arguments = null;
        super.onDetachedFromWindow();
    }

    // Measuring is skipped while the view is not attached.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if(isAttachedToWindow()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Keeps the previous measured size, with its state bits, instead of measuring again.
            setMeasuredDimension(getMeasuredWidthAndState(), getMeasuredHeightAndState());
        }
    }

    public void onDestroy() {

    }

    protected void onRestoreInstanceState(Parcelable state) {

        // A state that is not a Bundle is passed straight to super and is not kept.
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        savedState = (Bundle) state;
        Parcelable superState = savedState.getParcelable(SUPER_STATE_KEY);
        if (superState != null) {
            super.onRestoreInstanceState(superState);
        } else {
            // A Bundle without the wrapped key is given to super as it is.
            super.onRestoreInstanceState(state);
        }
    }

    protected Parcelable onSaveInstanceState() {
        // Each save replaces savedState with a new Bundle.
        savedState = new Bundle();
        Parcelable superState = super.onSaveInstanceState();
        savedState.putParcelable(SUPER_STATE_KEY, superState);
        return savedState;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    protected void showItemsDialog(String tag, String title, List<String> items) {
        // Does nothing when not attached; the same holds for showItemsAt.
        if (isAttachedToWindow()) {
            ItemsDialogFragmentView.showSimpleList(getContext(), tag, title, items);
        }
    }

    public void showItems(String title, List<Pair<String, Runnable>> items) {
        // -1 means no row is checked.
        showItemsAt(title, items, -1);
    }

    protected void showItemsAt(String title, List<Pair<String, Runnable>> items, int checkItemIndex) {
        if (isAttachedToWindow()) {
            ItemsDialogFragmentView.showActions(getContext(), title, items, checkItemIndex);
        }
    }

}
