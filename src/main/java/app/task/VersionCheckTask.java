/*
 * Runs a cache check on its own thread, driven by how the stored API version compares with the new
 * one. With no old version, it removes cached entries whose names have no whitespace and end in
 * ".gd" in any letter case, then queries isFileCached. When the old version sorts before the new
 * one, it only calls getCacheCount. Any result returned by these calls is discarded. Equal or
 * newer old versions do nothing, and every exception is logged as a warning and not rethrown.
 */
package app.task;

import android.util.Log;

import app.cache.store.AndroidInfo;
import app.upload.ApiVersion;
import app.upload.UploadService;

public class VersionCheckTask extends Thread {

    private static final String TAG = VersionCheckTask.class.getSimpleName();

    private ApiVersion oldVersion;
    private ApiVersion newVersion;

    public VersionCheckTask(ApiVersion oldVersion, ApiVersion newVersion) {
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
    }

    private String getLogPrefix() {
        return "[- "
                + VersionCheckTask.class.getSimpleName()
                + " -]";
    }

    @Override
    public void run() {
        try {
            Log.i(TAG, getLogPrefix() +
                    "{Old Version : " + oldVersion
                    + ", Version : " + newVersion
                    + "}" + "|STARTED|");
            if (oldVersion == null) {
                UploadService.removeFromCache("([^\\s]+(\\.(?i)(gd))$)");
                UploadService.isFileCached("fcud");
            } else if (oldVersion.compareTo(newVersion) < 0) {
                UploadService.getCacheCount();
            }
        } catch(Exception e) {
            Log.w(TAG, getLogPrefix() +
                    "{Old Version : " + oldVersion
                    + ", Version : " + newVersion
                    + "}" + "|ERROR|"
                    + " Exception = "
                    + AndroidInfo.stackTraceToString(e));
        } finally {
            Log.i(TAG, getLogPrefix() +
                    "{Old Version : " + oldVersion
                    + ", Version : " + newVersion
                    + "}" + "|COMPLETED|");
        }
    }
}
