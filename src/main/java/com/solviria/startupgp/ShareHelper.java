/*
 * Builds intents that leave the app: share sends a plain-text link to this app's store page
 * through a chooser, and rate opens a package's store page. Rate tries the market: scheme first
 * and uses the web link only when nothing handles that. Every intent gets FLAG_ACTIVITY_NEW_TASK,
 * so any Context can start it.
 */
package com.solviria.startupgp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jami.tool.startupgp.R;

/**
 * Shares the app with other apps and opens an app's store page, for the Share and Rate menu items.
 */
public class ShareHelper {
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    public static void share(Context context) {
        String appName = context.getString(R.string.app_name);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The text is the app name, a colon, then STORE_PAGE plus this app's own package name.
        sendIntent.putExtra(Intent.EXTRA_TEXT, appName + ": " + STORE_PAGE + context.getPackageName());
        Intent chooser = Intent.createChooser(sendIntent, context.getString(R.string.share));
        // Needed because context is not guaranteed to be an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void rate(Context context, String packageName) {
        try {
            // startActivity throws ActivityNotFoundException when no app handles market:, which
            // switches to the web link; a failure there is not caught.
            view(context, "market://details?id=" + packageName);
        } catch (ActivityNotFoundException e) {
            view(context, STORE_PAGE + packageName);
        }
    }

    private static void view(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
