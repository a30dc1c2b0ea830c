package com.naver.glink.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.naver.plug.cafe.configure.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import apiserver.ApiServer;

/**
 * Example, not a test: a host app starting the SDK under Robolectric, against the replacement API
 * server on this machine. It writes what the SDK's window shows to target/start.png. Run with the
 * command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    /** The host game's Activity: it opens the SDK's home when it starts. */
    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Glink.startHome(this);
        }
    }

    @Test
    public void run() throws Exception {
        ApiServer server = new ApiServer();
        server.start();
        try {
            // The host's manifest meta-data names the API server.
            Bundle metaData = new Bundle();
            // The SDK reads the API URL from the app's meta-data, so the URL must be in place
            // before the Activity is built.
            metaData.putString(AppConfig.META_API_URL, server.getUrl());
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                    .applicationInfo.metaData = metaData;

            Robolectric.buildActivity(HostActivity.class).setup();
            // Lets the screens load what they ask the server for.
            for (int i = 0; i < 300; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            // The SDK's window is the last dialog shown.
            Dialog dialog = ShadowDialog.getLatestDialog();
            View window = dialog.getWindow().getDecorView();
            // Real pixels need the NATIVE graphics mode set on the class; the bitmap takes the
            // window's laid-out size.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("The SDK's window: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
