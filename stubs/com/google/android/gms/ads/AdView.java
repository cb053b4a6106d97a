// Stand-in for the ad SDK's banner AdView: no ad service runs here. A load is answered later on the
// main thread, held while paused and dropped once destroyed; a loaded banner shows the word Ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener = new AdListener() {
    };
    private boolean waiting = false;
    private boolean paused = false;
    private boolean destroyed = false;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        waiting = true;
        handler.post(this::answer);
    }

    /**
     * A load here always succeeds and never calls onAdFailedToLoad, unlike the SDK's banner, which
     * reports failures through that callback.
     */
    private void answer() {
        if (!waiting || paused || destroyed) {
            return;
        }
        waiting = false;
        setBackgroundColor(Color.LTGRAY);
        setText("Ad");
        adListener.onAdLoaded();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        handler.post(this::answer);
    }

    public void destroy() {
        destroyed = true;
    }
}
