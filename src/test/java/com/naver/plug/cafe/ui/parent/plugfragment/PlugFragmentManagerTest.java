/*
 * Drives the process-wide PlugFragmentManager against a real Robolectric activity. Each screen is
 * added into a container view and pushed on the back stack under its own name. The tests check how
 * popping to a name, popping an unknown name and removing a view change the stack, the views'
 * parents and the resumed state. They also check that a view added with no parent is shown as a
 * dialog. Every test leaves the stack empty, because the same manager instance serves all of them.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlugFragmentManagerTest {
    /** A screen with a plain view as its content. */
    static class Screen extends FragmentView {
        Screen(Context context) {
            super(context);
        }

        /**
         * The content is a bare View, so these tests do not depend on any layout resource.
         */
        @Override
        public View createView(LayoutInflater inflater) {
            return new View(getContext());
        }
    }

    /** A dialog with a plain view as its content. */
    static class Popup extends DialogFragmentView {
        Popup(Context context) {
            super(context);
        }

        @Override
        public View createView(LayoutInflater inflater) {
            return new View(getContext());
        }
    }

    /**
     * getInstance hands back the same manager to every test in the process, so tearDown pops it
     * empty.
     */
    private final PlugFragmentManager manager = PlugFragmentManager.getInstance();
    private Activity activity;
    private FrameLayout root;
    private FrameLayout container;

    @Before
    public void setUp() {
        // The activity is set up first, and its context backs every view the tests make.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        container = new FrameLayout(activity);
        // The container needs an id, because push adds screens by container id and not by
        // reference.
        container.setId(View.generateViewId());
        root.addView(container);
        activity.setContentView(root);
        // Runs whatever setContentView posted to the main looper before a test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // The manager is process-wide: leave it empty for the next test.
        while (manager.getBackStackCount() > 0) {
            manager.popBackStack();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adds a new Screen under root into the container and records it on the back stack with the
     * same name as its tag. It then commits, so findFragmentByTag(name) and getBackStackNames both
     * show it.
     */
    private Screen push(String name) {
        Screen screen = new Screen(activity);
        manager.beginTransaction().add(screen, name, root, container.getId()).addToBackStack(name).commit();
        return screen;
    }

    @Test
    public void popToNameRemovesThatEntryAndEverythingAbove() {
        Screen a = push("a");
        Screen b = push("b");
        Screen c = push("c");

        // Names come back in push order, oldest first: a, b, c.
        assertEquals(3, manager.getBackStackCount());
        assertEquals(Arrays.asList("a", "b", "c"), manager.getBackStackNames());
        assertSame(b, manager.findFragmentByTag("b"));
        assertSame(container, b.getParent());
        assertTrue(b.isResumed());

        // Popping to "b" removes b and c, which sits above it, and leaves a. The stack goes from
        // [a, b, c] to [a].
        manager.popBackStack("b");

        assertEquals(Arrays.asList("a"), manager.getBackStackNames());
        assertNull(b.getParent());
        assertNull(c.getParent());
        // b was resumed while on the stack, and popping it takes it out of the resumed state.
        assertFalse(b.isResumed());
        assertNull(manager.findFragmentByTag("b"));
        assertNull(manager.findFragmentByTag("c"));
        assertSame(a, manager.findFragmentByTag("a"));
        // a stays attached to the container once the entries above it are gone.
        assertSame(container, a.getParent());
    }

    @Test
    public void popToUnknownNameChangesNothing() {
        push("a");
        Screen b = push("b");

        // No entry is named "x", so the stack stays [a, b] and b stays in the container.
        manager.popBackStack("x");

        assertEquals(Arrays.asList("a", "b"), manager.getBackStackNames());
        assertSame(container, b.getParent());
    }

    @Test
    public void removingViewDropsItsEntryAndTellsCallbacks() {
        push("a");
        Screen b = push("b");
        final int[] changes = {0};
        PlugFragmentManager.ActionCallback callback = () -> changes[0]++;
        manager.addCallback(callback);
        // The try/finally unregisters the callback even if remove throws. Otherwise it would stay
        // on the shared manager and count changes made in later tests.
        try {
            manager.remove(b);
        } finally {
            manager.removeCallback(callback);
        }

        assertNull(b.getParent());
        assertNull(manager.getBackStackEntry("b"));
        assertNotNull(manager.getBackStackEntry("a"));
        // One remove fires the callback exactly once, and entry "a" below b is left in place.
        assertEquals(1, changes[0]);
    }

    @Test
    public void addingWithoutParentShowsDialogUntilPopped() {
        Popup popup = new Popup(activity);
        // add is called with only a tag and no parent or container id, so the popup is shown in
        // its own dialog. The looper is run before the checks so that anything the commit posted
        // takes effect.
        manager.beginTransaction().add(popup, "popup").addToBackStack("popup").commit();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(popup.getPlugDialog().isShowing());
        assertTrue(popup.isAttachedToWindow());
        assertSame(popup, manager.findFragmentByTag("popup"));

        // Popping the only entry dismisses the dialog and leaves the stack empty.
        manager.popBackStack();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(popup.getPlugDialog().isShowing());
        assertNull(manager.findFragmentByTag("popup"));
        assertEquals(0, manager.getBackStackCount());
    }
}
