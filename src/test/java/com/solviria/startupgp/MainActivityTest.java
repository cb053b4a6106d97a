/*
 * Tests MainActivity in Robolectric through its controls, options menu, Back key and lifecycle,
 * with the ad classes below standing in for the ad SDK. They check started intents, toasts and
 * dialogs. Each test starts from a fresh launch. The helpers click a view found by its text, take
 * the next started intent, read the latest dialog and advance the main looper's clock. Ad loads
 * are answered on that looper, so a test must idle it before any ad callback arrives.
 */
package com.solviria.startupgp;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jami.tool.startupgp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String DETAILS = "https://play.google.com/store/apps/details?id=";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        controller = Launcher.launch();
        activity = controller.get();
    }

    private void click(String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Matching is case-insensitive and on contained text, and only the first match is clicked;
        // when nothing matches, get(0) throws IndexOutOfBoundsException and the test fails.
        found.get(0).performClick();
    }

    private Intent nextStarted() {
        // Each call removes and returns the oldest started intent not yet read, or null when there
        // is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void idleFor(long millis) {
        // Runs the main-looper tasks that fall due within the given time; idleFor(0) runs only
        // what is already posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startShowsTheFieldTheBannerAndALoadedInterstitial() {
        // The banner's load was answered during setup, so it already shows the word Ad.
        assertEquals("Ad", ((AdView) activity.findViewById(R.id.adView)).getText().toString());
        click("More");
        // The interstitial loaded at start lets More show a dialog without any idling.
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void typedInputOpensItsStorePage() {
        EditText urlEdit = activity.findViewById(R.id.edit_url);
        // Whitespace-only input counts as empty: a toast is shown and no intent is started.
        urlEdit.setText("  ");
        click("Open in Play Store");
        assertEquals("URL can not be empty", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        urlEdit.setText("market://details?id=com.foo");
        click("Open in Play Store");
        Intent intent = nextStarted();
        // A market: link is passed on unchanged and aimed at the store app's AssetBrowserActivity.
        assertEquals("market://details?id=com.foo", intent.getDataString());
        assertEquals("com.android.vending.AssetBrowserActivity", intent.getComponent().getClassName());

        urlEdit.setText("com.foo");
        click("Open in Play Store");
        // A bare package name is expanded into the web details link.
        assertEquals(DETAILS + "com.foo", nextStarted().getDataString());
    }

    @Test
    public void promotedGamesShowAnInterstitialAndAClosedOneLoadsTheNext() {
        click("Jump");
        Dialog ad = latestDialog();
        assertTrue(ad.isShowing());
        assertEquals(DETAILS + "com.example.jump", nextStarted().getDataString());

        // The shown ad is used up: the next one is asked for and shown once it loads.
        click("Fruit Killer");
        // No new dialog appears until the looper idles and answers the new load, yet the store
        // page still opens.
        assertSame(ad, latestDialog());
        assertEquals(DETAILS + "com.example.knife.fruit", nextStarted().getDataString());
        idleFor(0);
        Dialog next = latestDialog();
        assertNotSame(ad, next);

        // Dismissing fires onAdClosed. After idling, More shows yet another dialog, so closing the
        // ad led to a fresh load.
        next.dismiss();
        idleFor(0);
        click("More");
        assertNotSame(next, latestDialog());
    }

    @Test
    public void moreRetriesAFailedLoadSixTimesPerRequest() throws Exception {
        // Every load fails, reported through the listener.
        var failingAd = new InterstitialAd(activity) {
            private AdListener adListener;
            private int loads = 0;

            @Override
            public void setAdListener(AdListener adListener) {
                this.adListener = adListener;
            }

            @Override
            public void loadAd(AdRequest adRequest) {
                loads += 1;
                adListener.onAdFailedToLoad(0);
            }
        };
        // The private field is replaced by reflection. failingAd's listener starts null, so More
        // must have the activity set a listener before it loads, or loadAd throws
        // NullPointerException.
        Field field = MainActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        field.set(activity, failingAd);
        click("More");
        // Seven loads are the first try plus six retries. The second click starts a fresh count,
        // which makes 14.
        assertEquals(7, failingAd.loads);
        click("More");
        assertEquals(14, failingAd.loads);
    }

    @Test
    public void menuOpensThePlayStoreSharesAndRates() {
        // No store app: Help opens nothing.
        shadowOf(activity).clickMenuItem(R.id.help);
        assertNull(nextStarted());
        ComponentName playStore = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // With the store's launcher activity registered, the package manager resolves it and Help
        // starts it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(playStore);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(playStore, filter);
        shadowOf(activity).clickMenuItem(R.id.help);
        assertEquals(playStore, nextStarted().getComponent());

        shadowOf(activity).clickMenuItem(R.id.share);
        // The chooser carries the send intent in EXTRA_INTENT.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(DETAILS + "com.jami.tool.startupgp"));

        shadowOf(activity).clickMenuItem(R.id.rating);
        // The recorded intent is the market: one, so the web fallback was not taken.
        assertEquals("market://details?id=com.jami.tool.startupgp", nextStarted().getDataString());
    }

    @Test
    public void secondBackPressWithinTwoSecondsExits() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(activity.getString(R.string.app_prees), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second Back comes at once, well inside two seconds, so the activity finishes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyThirdResumeFromTheSecondShowsALoadedInterstitialAfterASecond() {
        // This is the second resume: it shows a loading dialog, which the interstitial replaces
        // after 1000 ms.
        controller.pause().resume();
        Dialog loading = latestDialog();
        assertTrue(loading.isShowing());
        idleFor(1000);
        assertFalse(loading.isShowing());
        Dialog ad = latestDialog();
        assertTrue(ad.isShowing());

        controller.pause().resume().pause().resume();
        // Resumes three and four show nothing, so the latest dialog is still that ad.
        assertSame(ad, latestDialog());
        // The fifth finds no loaded ad, so the count stays and the sixth waits again.
        controller.pause().resume();
        assertTrue(loading.isShowing());
        idleFor(1000);
        // A second later, the sixth resume shows the same loading dialog again because the count
        // was not advanced.
        controller.pause().resume();
        assertTrue(loading.isShowing());
    }

    @Test
    public void bannerPausesResumesAndIsDestroyedWithTheActivity() {
        AdView banner = activity.findViewById(R.id.adView);
        controller.pause();
        // Clearing the text shows whether a later answer arrives.
        banner.setText("");
        activity.loadBannerAd();
        // While the banner is paused its load is held, so idling leaves the text empty until
        // resume delivers it.
        idleFor(0);
        assertEquals("", banner.getText().toString());
        controller.resume();
        idleFor(0);
        assertEquals("Ad", banner.getText().toString());

        controller.pause();
        banner.setText("");
        activity.loadBannerAd();
        controller.stop().destroy();
        // After destroy, even a direct resume delivers nothing, so the held load is dropped.
        banner.resume();
        idleFor(0);
        assertEquals("", banner.getText().toString());
    }
}
