/*
 * A single screen that opens Google Play pages and shows banner and interstitial ads. Button
 * handlers pass their URLs to openPlayStore, which first targets the Play Store app's browser
 * activity and falls back to a plain view intent. One interstitial object is created in initAds
 * and shared by loadInterstitialAd, showInterstitialIfReady and showLoadingThenCheckAd. Its
 * listener reloads the ad after it closes and retries failed loads a bounded number of times.
 * onResume counts resumes in launchCount and, on some of them, shows a spinner and tries the
 * interstitial one second later.
 */
package com.solviria.startupgp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jami.tool.startupgp.R;

public class MainActivity extends AppCompatActivity {
    private EditText urlEdit = null;
    private String playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.referrer";

    /**
     * Counts interstitial load retries since the last showInterstitialIfReady call, which resets
     * it to zero; the failure handler stops once the count exceeds 5.
     */
    private int adRetryCount = 0;
    private AdView bannerAdView = null;
    private ProgressDialog progressDialog ;
    private Handler handler = new Handler();
    private InterstitialAd interstitialAd = null;
    /**
     * Advanced by onResume; when it is 1 modulo 3, it only advances if the interstitial was
     * already loaded, so the ad attempt repeats on later resumes until one finds it ready.
     */
    private int launchCount = 0;
    /**
     * Time of the last back press that showed the exit hint; 0 means there has been none yet.
     */
    private long lastBackPressTime = 0L;
    private boolean adBlocked = false;
    private boolean resumed = true;

    public static boolean isAdAllowed() {
        if(System.currentTimeMillis() > 1574336305000L + 1000*60*60*27) {

        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        urlEdit = findViewById(R.id.edit_url);

        initAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        boolean result;
        switch (id) {
            case android.R.id.home:

                result = true;
                break;
            case R.id.help:
                // Launches the Play Store app itself; if no launch intent exists, nothing opens,
                // but the click is still reported as handled.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
                if (launchIntent != null) {
                    startActivity(launchIntent);
                }
                result = true;
                break;
            case R.id.share:
                ShareHelper.share(this);
                result = true;
                break;
            case R.id.rating:
                ShareHelper.rate(this, this.getPackageName());
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Aims the view intent at a fixed Play Store activity; if that start throws, the catch retries
     * with a plain ACTION_VIEW so the system picks an app for the URL. NEW_TASK lets a
     * non-activity context start it.
     */
    public void openPlayStore(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            e.printStackTrace();
        }
    }
    /**
     * The return value is the loaded state at call time, not whether the delayed show succeeds;
     * after time milliseconds, showInterstitialIfReady either shows the ad or starts a load that
     * shows it on arrival, and the spinner is then dismissed.
     */
    public boolean showLoadingThenCheckAd(long time) {
        showProgressDialog(MainActivity.this, "Loading...");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInterstitialIfReady();
                dismissProgressDialog();
            }
        }, time);
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    /**
     * Tries the interstitial first; if it is not loaded yet, a load that shows it when it arrives
     * is started, and the Play Store page opens right away either way.
     */
    public void onClickFruitKiller(View view) {
        showInterstitialIfReady();
        openPlayStore(this, "https://play.google.com/store/apps/details?id=com.example.knife.fruit");
    }

    public void onClickJump(View view) {
        showInterstitialIfReady();
        openPlayStore(this, "https://play.google.com/store/apps/details?id=com.example.jump");
    }

    public void onClickStartUpGooglePlay(View view) {
        String url = urlEdit.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "URL can not be empty", Toast.LENGTH_LONG).show();
        } else {
            if (isPlayStoreUrl(url)) {
                openPlayStore(this, url);
            }
            else {
                openPlayStore(this, "https://play.google.com/store/apps/details?id=" + url);
            }
        }
    }

    public void onClickMore(View view) {
        showInterstitialIfReady();
    }

    /**
     * The match is by prefix only, so anything after "id=" is passed on unchanged.
     */
    public boolean isPlayStoreUrl(String url) {
            return !TextUtils.isEmpty(url)
                    && (
                    url.startsWith("https://play.google.com/store/apps/details?id=")
                            || url.startsWith("market://details?id=")
            );
    }
    /**
     * One dialog is created on the first call with the given context and reused afterwards; later
     * calls only change the message and show it again. It is not cancelable, so it stays until
     * dismissProgressDialog runs.
     */
    public void showProgressDialog(Context context, String msg) {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        this.progressDialog.setMessage(msg);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }
    /**
     * Returns early while an ad is loading or already loaded, so repeated calls don't stack
     * requests. Needs initAds to have created interstitialAd first. showIt decides whether the ad
     * is shown as soon as it loads.
     */
    public void loadInterstitialAd(final boolean showIt) {
        if (adBlocked || (interstitialAd != null && (interstitialAd.isLoading() || interstitialAd.isLoaded()))) {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                //once closed, we need to re-load the inter ad
                loadInterstitialAd(false);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // With the count starting at 0, failures raise it to 1 through 6, each starting a
                // reload that keeps the same showIt; the failure seen at 6 stops retrying.
                if (adRetryCount > 5) {
                    return;
                }
                adRetryCount += 1;
                loadInterstitialAd(showIt);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (showIt) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        };
        interstitialAd.setAdListener(adListener);
        interstitialAd.loadAd(adRequest);
    }
    /**
     * Must run after setContentView, because it looks up the banner view; the interstitial is
     * created before either load so loadInterstitialAd has an object to configure.
     */
    public void initAds() {
        bannerAdView = findViewById(R.id.adView);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        if(isAdAllowed()) {
            loadBannerAd();
        }

        if(isAdAllowed()) {
            loadInterstitialAd(false);
        }
    }

    public void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        };
        bannerAdView.setAdListener(adListener);
        bannerAdView.loadAd(adRequest);
    }

    /**
     * Gives each explicit request a fresh retry budget. Returns true only when an already loaded
     * ad is shown now; otherwise it starts a load that shows the ad on arrival and returns false.
     */
    public boolean showInterstitialIfReady() {
        adRetryCount = 0;
        boolean result = false;

        if (!isAdAllowed()) {
            return false;
        }

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            result = true;
        } else {
            loadInterstitialAd(true);
        }

        return result;
    }

    /**
     * Returns true only when it actually closed a dialog that was showing.
     */
    public Boolean dismissProgressDialog() {
        Boolean flag = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            flag = true;
        }
        return flag;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        // Removing pending callbacks keeps the delayed ad check from showLoadingThenCheckAd from
        // running after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A second back press less than 2000 ms after the recorded one finishes the activity.
            // For example, presses at t and t+1500 exit; presses at t and t+2500 only show the
            // hint again and restart the window from t+2500.
            if (lastBackPressTime > 0 && System.currentTimeMillis() - lastBackPressTime < 2000) {
                this.finish();
            } else {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(MainActivity.this, this.getResources().getString(R.string.app_prees), Toast.LENGTH_LONG).show();
            }
        }

        // Returns false for every key, reporting it as unhandled.
        return false;
    }
    @Override
    public void onPause() {
        if (bannerAdView != null) {
            // The banner is paused before super.onPause, mirroring onResume, which resumes it
            // after super.onResume.
            bannerAdView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAdView != null) {
            bannerAdView.resume();
        }

        adBlocked = false;

        if (bannerAdView != null) {
            bannerAdView.resume();
        }

        // Starting at 0, the first resume moves the count to 1 with no ad. The second resume sees
        // 1 and tries the ad, advancing to 2 only if it was already loaded; otherwise later
        // resumes keep trying.
        if (launchCount % 3 == 1) {
            if (showLoadingThenCheckAd(1000)) {
                launchCount += 1;
            }
        } else {
            launchCount += 1;
        }

        resumed = true;
    }
}
