/*
 * Tests how LCSocialShareUtil.AnyShare builds and starts a share intent from
 * UnityPlayer.currentActivity. StrictMode's file-URI check is turned on for each test, as on a
 * host that targets API 24 or higher. A captured image therefore has to go out as a content URI of
 * the host's FileProvider. ResolveInfo entries registered for a text/plain ACTION_SEND control
 * which activities can match a target package. Each started intent is read back through the
 * activity's shadow.
 */
package com.wellatix.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;

import com.naver.glink.android.sdk.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LCSocialShareUtilTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // AnyShare takes its activity from this static field, so it has to be set before any test
        // shares.
        UnityPlayer.currentActivity = activity;
        // As Android does for a host targeting API 24 or higher: a file:// URI leaving the app throws.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
    }

    @After
    public void tearDown() {
        LCSocialShareUtil.CreateCaptureFromFile(null);
        // Passing null to CreateCaptureFromFile resets the capture, and the StrictMode check is
        // turned off again, so neither one carries over into the next test.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
    }

    /**
     * Returns the next intent the activity started. It returns null if none was started.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Makes the given activity a handler of the text/plain ACTION_SEND intent, with the activity
     * name as its label.
     */
    private void register(String packageName, String activityName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activityName;
        info.nonLocalizedLabel = activityName;
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void sharesMessageAndUrlAsPlainText() {
        // The message and the URL are joined with one space, so "mes" and "url" give "mes url".
        LCSocialShareUtil.AnyShare("mes", "url");

        Intent intent = started();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals("mes url", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void capturedFileIsSharedAsPngStreamOfTheHostsFileProvider() {
        // The provider that README.md asks the host to declare.
        ProviderInfo provider = new ProviderInfo();
        // The authority is the package name plus ".fileprovider". It has to agree with what
        // AnyShare asks FileProvider for, or no content URI can be built.
        provider.authority = activity.getPackageName() + ".fileprovider";
        provider.name = FileProvider.class.getName();
        provider.packageName = activity.getPackageName();
        provider.applicationInfo = activity.getApplicationInfo();
        provider.metaData = new Bundle();
        provider.metaData.putInt("android.support.FILE_PROVIDER_PATHS", R.xml.lc_share_paths);
        shadowOf(activity.getPackageManager()).addOrUpdateProvider(provider);
        LCSocialShareUtil.CreateCaptureFromFile(new File(activity.getFilesDir(), "capture.png").getPath());
        Uri stream = Uri.parse("content://" + activity.getPackageName() + ".fileprovider/files/capture.png");

        // The URL is null, so the text is just the message and not "mes " with a trailing space.
        LCSocialShareUtil.AnyShare("mes", null);

        Intent intent = started();
        assertEquals("image/png", intent.getType());
        assertEquals(stream, intent.getParcelableExtra(Intent.EXTRA_STREAM));
        // Only the read-grant bit is checked. The receiving app needs it to open the content URI,
        // and other flags may also be set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("mes", intent.getStringExtra(Intent.EXTRA_TEXT));

        // Sharing to a named package also carries the stream and the read grant.
        LCSocialShareUtil.AnyShare("mes", null, "com.example.chat");

        intent = started();
        assertEquals(stream, intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void withoutResolvedActivityThePlainIntentStarts() {
        // No activity is registered for the package, so the plain ACTION_SEND intent starts with
        // no component.
        LCSocialShareUtil.AnyShare("mes", "url", "com.example.chat");

        Intent intent = started();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertNull(intent.getComponent());
    }

    @Test
    public void oneMatchStartsThatActivityDirectly() {
        // Only the chat package matches, and the mail activity is ignored, so its activity is
        // started directly.
        register("com.example.chat", "com.example.chat.ShareActivity");
        register("com.example.mail", "com.example.mail.ComposeActivity");

        LCSocialShareUtil.AnyShare("mes", "url", "com.example.chat");

        Intent intent = started();
        assertEquals("com.example.chat.ShareActivity", intent.getComponent().getClassName());
        assertEquals("mes url", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void severalMatchesOpenAChooserHoldingAll() {
        register("com.example.chat", "com.example.chat.ShareActivity");
        // "com.example.chat.lite" also starts with "com.example.chat", so two activities match and
        // a chooser opens.
        register("com.example.chat.lite", "com.example.chat.lite.ShareActivity");
        register("com.example.mail", "com.example.mail.ComposeActivity");

        LCSocialShareUtil.AnyShare("mes", "url", "com.example.chat");

        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent base = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // One match is the chooser's base intent and the other is its single initial intent, which
        // makes two in all.
        assertEquals(1, others.length);
        String first = ((Intent) others[0]).getComponent().getPackageName();
        String second = base.getComponent().getPackageName();
        // The two intents name different packages, and both begin with the target package, so the
        // mail activity is in neither.
        assertEquals(2, new java.util.HashSet<>(java.util.Arrays.asList(first, second)).size());
        assertEquals(true, first.startsWith("com.example.chat") && second.startsWith("com.example.chat"));
    }
}
