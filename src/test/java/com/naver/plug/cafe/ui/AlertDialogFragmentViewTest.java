/*
 * Checks that a DialogListener built around another listener passes a positive click on to it. A
 * counting parent listener is wrapped by a child that overrides nothing, and the child gets a
 * click on the positive button. The test then expects exactly one onPositive on the parent.
 */
package com.naver.plug.cafe.ui;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogFragmentViewTest {
    /** A listener wrapping another, as the sign-in question wraps its caller's. */
    @Test
    public void theWrappedListenerHearsTheConfirmOnce() {
        // A one-element array, because the anonymous listener can only change state through a
        // reference that does not change.
        int[] positives = new int[1];
        AlertDialogFragmentView.DialogListener parent = new AlertDialogFragmentView.DialogListener() {
            @Override
            public void onPositive(DialogInterface dialog, int which) {
                positives[0]++;
            }
        };
        AlertDialogFragmentView.DialogListener child = new AlertDialogFragmentView.DialogListener(parent) {
        };

        // The dialog is null. A count of 0 would mean the click never reached the parent, and a
        // count of 2 would mean it reached it twice.
        child.onClick(null, DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, positives[0]);
    }
}
