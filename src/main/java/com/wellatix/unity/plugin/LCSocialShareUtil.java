/*
 * Builds Android ACTION_SEND share intents for Unity callers and starts them on the current
 * activity's UI thread. The text and URL are joined into one message. If a path was stored by
 * CreateCaptureFromFile, the intent becomes a PNG stream share. The three-argument form keeps only
 * resolved targets whose package name contains the given string. It starts a single match
 * directly, offers several in a chooser, and starts the unfiltered intent when nothing matches.
 */
package com.wellatix.unity.plugin;

import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LCSocialShareUtil {

	/**
	 * Set by CreateCaptureFromFile and never cleared here, so once set every later share attaches
	 * this image, as a content URI of the host's FileProvider (authority: its package name +
	 * ".fileprovider"; README.md says what the host declares).
	 */
	private static String sCaptureFilePath = null;

	/**
	 * Either argument may be null; with both null and no capture, the intent carries no type or
	 * extras.
	 */
	public static void AnyShare( final String mes, final String url )
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{

			public void run()
			{
				Intent intent = new Intent(Intent.ACTION_SEND);
				String message = null;
				if(mes != null)
					message = mes;
				// Text and URL join with one space, e.g. "Hi" and "u" give "Hi u"; a lone URL is
				// used as is.
				if(url != null)
				{
					if(message != null)
						message = message + " " + url;
					else
						message = url;
				}
				if(message != null)
				{
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, message);
				}
				if(sCaptureFilePath != null)
				{
					// This type replaces any earlier text/plain, but EXTRA_TEXT stays on the
					// intent.
					intent.setType("image/png");
					// FileProvider throws IllegalArgumentException if the file lies outside the
					// provider's configured paths.
					intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName() + ".fileprovider", new File(sCaptureFilePath)));
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				UnityPlayer.currentActivity.startActivity(intent);
			}
		});
	}

	/**
	 * packageName is matched as a substring, and a null value throws once any target resolves.
	 */
	public static void AnyShare( final String mes, final String url, final String packageName )
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{

			public void run()
			{
				Intent intent = new Intent(Intent.ACTION_SEND);
				String message = null;
				if(mes != null)
					message = mes;
				if(url != null)
				{
					if(message != null)
						message = message + " " + url;
					else
						message = url;
				}
				if(message != null)
				{
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, message);
				}
				if(sCaptureFilePath != null)
				{
					intent.setType("image/png");
					intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName() + ".fileprovider", new File(sCaptureFilePath)));
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				final PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
				// MATCH_DEFAULT_ONLY keeps only the activities that startActivity can reach with
				// this implicit intent.
				List<ResolveInfo> matches = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (matches.isEmpty()) {
					UnityPlayer.currentActivity.startActivity(intent);
				}
				else
				{
					List<Intent> targetedShareIntents = new ArrayList<Intent>();
					// Sorting by label decides which match comes last and so becomes the chooser's
					// main intent.
					Collections.sort(matches, new ResolveInfo.DisplayNameComparator(UnityPlayer.currentActivity.getPackageManager()));
					// last intent that matched the requested package
					Intent targetedShare = null;
					for(ResolveInfo info : matches)
					{
						// just copy the original intent
						Intent candidate = new Intent(intent);
						
						final String pn = info.activityInfo.packageName;
						// check for match
						if (pn.contains(packageName)) {
							candidate.setClassName(pn, info.activityInfo.name);
							if(pn.startsWith("com.facebook.katana"))
							{
								// For this prefix the message is replaced by the bare url, which
								// is null when no url was given.
								candidate.putExtra(Intent.EXTRA_TEXT, url);
							}
							else if(pn.startsWith("com.twitter.android"))
							{
								if(info.activityInfo.name.startsWith("com.twitter.android.composer.ComposerActivity"))
								{
									// The composer activity launches at once and ends the loop,
									// skipping later matches and the chooser.
									UnityPlayer.currentActivity.startActivity(candidate);
									return;
								}
							}

							targetedShareIntents.add(new LabeledIntent(candidate, pn, info.loadLabel(pm), info.icon));
							targetedShare = candidate;
						}
					}
					// No package matched, so the unfiltered intent starts with no chooser.
					if(targetedShareIntents.isEmpty())
					{
						UnityPlayer.currentActivity.startActivity(intent);
					}
					else if(targetedShareIntents.size() == 1)
					{
						UnityPlayer.currentActivity.startActivity(targetedShare);
					}
					else
					{
						// The last match is the chooser's target and the rest become initial
						// intents, e.g. matches A, B, C give C with A and B.
						Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents .size()-1), null);
						chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) targetedShareIntents.toArray(new LabeledIntent[targetedShareIntents.size()]));
						UnityPlayer.currentActivity.startActivity(chooserIntent);
					}
				}
			}
		});
	}

	/**
	 * The path is stored unchecked; passing null returns later shares to text only.
	 */
	public static void CreateCaptureFromFile( String path )
	{
		sCaptureFilePath = path;
	}
}
