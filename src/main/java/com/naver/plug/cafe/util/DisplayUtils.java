package com.naver.plug.cafe.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * Pixel conversions and layout-parameter helpers for views built in code.
 */
public class DisplayUtils {

    private DisplayUtils() {
    }

    /** Converts dp to whole pixels with the screen density, e.g. 8dp at density 2 gives 16. */
    public static int dpToPx(float dp) {
        // Resources.getSystem() gives the device density without a Context. Math.round takes
        // halves up, e.g. 1.25dp at density 2 gives 3.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()));
    }

    /**
     * The first value is used in landscape, the second in portrait; the chosen one is converted
     * to pixels.
     */
    public static int dpForOrientation(float landscapeDp, float portraitDp) {
        // Reads the system configuration, so this follows the device's orientation.
        boolean landscape = Resources.getSystem().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        return dpToPx(landscape ? landscapeDp : portraitDp);
    }

    /**
     * Sets the margins in pixels; a value of -1 keeps that side's current margin. Views whose
     * layout params have no margins are left as they are.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // A view not yet added to a parent usually has null params, and it also returns here.
        if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Because -1 means keep, a margin of -1 pixels can never be set through this method.
        params.setMargins(left == -1 ? params.leftMargin : left,
                top == -1 ? params.topMargin : top,
                right == -1 ? params.rightMargin : right,
                bottom == -1 ? params.bottomMargin : bottom);
        // Setting the params back makes the view request a new layout; changing their fields alone
        // does not.
        view.setLayoutParams(params);
    }

    /** Sets the width and height in pixels (or MATCH_PARENT / WRAP_CONTENT). */
    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // New params carry only width and height, with no margins.
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            return;
        }
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Adds RelativeLayout verbs (e.g. 10 ALIGN_PARENT_TOP, 11 ALIGN_PARENT_RIGHT) to a view inside
     * a RelativeLayout.
     */
    public static void addLayoutRules(View view, List<Integer> rules) {
        // Throws ClassCastException when the params are not RelativeLayout params, and
        // NullPointerException when the view has none.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        for (int rule : rules) {
            // Each verb is added with no anchor, so only parent-relative rules like those above
            // fit here.
            params.addRule(rule);
        }
        view.setLayoutParams(params);
    }

    /** A blank list row of the given pixel height and background colour resource. */
    public static View createSpacer(Context context, ListView listView, int height, int colorRes) {
        View spacer = new View(context);
        // ListView rows need AbsListView.LayoutParams. The height is in pixels, not dp.
        spacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        spacer.setBackgroundResource(colorRes);
        return spacer;
    }
}
