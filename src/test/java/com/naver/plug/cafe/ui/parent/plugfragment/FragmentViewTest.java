/*
 * Checks that a FragmentView measured while it is not attached to a window reports a measured size
 * of 0 by 0. It gets that result even when the parent asks for an exact size.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FragmentViewTest {
    @Test
    public void measuringOffTheWindowKeepsTheSize() {
        FragmentView view = new FragmentView(RuntimeEnvironment.getApplication());
        // An exact 100 pixels. A plain View would report 100 by 100 for this spec, so the expected
        // zeros show that the size asked for is set aside.
        int spec = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);

        view.measure(spec, spec);

        assertEquals(0, view.getMeasuredWidth());
        assertEquals(0, view.getMeasuredHeight());
    }
}
