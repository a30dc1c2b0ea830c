package com.naver.plug.cafe.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a URL to another app: a browser to open it, or the share sheet to send it.
 */
public class UrlOpener {

    private UrlOpener() {
    }

    /**
     * Opens the URL in a browser. A request code of 0 or more starts it for a result (Activity
     * only); -1 starts it plainly. Outside an Activity the browser gets its own task.
     */
    public static void open(Context context, String url, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // With a request code below 0, startActivityForResult acts like startActivity and expects
        // no result.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // Starting an activity from a context that is not an Activity needs NEW_TASK, or
            // Android refuses to start it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Opens the share sheet, titled with the given title, with the URL as plain text. */
    public static void shareUrl(Context context, String title, String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        // With the plain-text type, only apps that take text are offered in the chooser.
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, url);
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            // The same NEW_TASK rule applies to the chooser when it is started outside an
            // Activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
