package com.wellatix.unity.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example, not a test: does a Unity game's part for the share plug-in under Robolectric and prints
 * the intent that was started. Run with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareExample {

    /** The game's Activity: Unity sets it as the current one, and the game's script shares. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set before sharing, since the share starts from Unity's current activity.
            UnityPlayer.currentActivity = this;
            LCSocialShareUtil.AnyShare("My high score: 1200", "https://game.example/score");
        }
    }

    @Test
    public void run() {
        // setup runs onCreate, which shares; the started intent is then read back from the shadow
        // activity.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Intent intent = shadowOf(game).getNextStartedActivity();
        System.out.println("Started: " + intent);
        System.out.println("  type: " + intent.getType());
        System.out.println("  text: " + intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
