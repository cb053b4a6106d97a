/*
 * Starts the app in Robolectric through the launch intent its manifest declares. It then prints
 * the action bar title, each child of the content layout with its id, text and hint, and the
 * options menu titles. MainActivityTest reuses launch() as its setup.
 */
package com.solviria.startupgp;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launches the app as the launcher would and prints its first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static ActivityController<MainActivity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no activity declares a MAIN/LAUNCHER filter,
        // and the next line then throws NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> activityClass = Class.forName(intent.getComponent().getClassName());
        // The unchecked cast assumes the launcher activity is MainActivity. setup() runs create,
        // start, postCreate, resume and visible, so the activity is fully on screen.
        return Robolectric.buildActivity((Class<MainActivity>) activityClass, intent).setup();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch().get();
        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Every direct child of the layout must be a TextView or a subclass such as EditText,
            // Button or AdView; any other view throws ClassCastException here.
            TextView view = (TextView) layout.getChildAt(i);
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            System.out.println(view.getClass().getSimpleName() + " " + id + " \"" + view.getText() + "\" "
                    + (view.getHint() == null ? "" : view.getHint()));
        }
        // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to inflate into; it is
        // never shown.
        Menu menu = new PopupMenu(activity, activity.findViewById(android.R.id.content)).getMenu();
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu: " + menu.getItem(i).getTitle());
        }
    }
}
