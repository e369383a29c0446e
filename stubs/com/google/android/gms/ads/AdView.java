package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the AdMob banner (see stubs/ in README): no network and no ads. A loaded banner is
 * a plain strip of its size; paused it is disabled, destroyed it is gone.
 */
public class AdView extends View {

    private String adUnitId;
    private AdSize adSize = AdSize.BANNER;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AdsAttrs);
        adUnitId = attributes.getString(R.styleable.AdsAttrs_adUnitId);
        attributes.recycle();
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Fetches no ad, unlike AdMob's loadAd; it only sizes the view to adSize in pixels, 50 dp at
     * density 2 giving height 100, and paints it.
     */
    public void loadAd(AdRequest request) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(adSize.width * density));
        setMinimumHeight(Math.round(adSize.height * density));
        setBackgroundColor(0xFFFFE082);
    }

    /** Resumes the banner. */
    public void resume() {
        setEnabled(true);
    }

    /** Pauses the banner. */
    public void pause() {
        setEnabled(false);
    }

    /** Destroys the banner: its strip goes. */
    public void destroy() {
        setBackground(null);
        setMinimumWidth(0);
        setMinimumHeight(0);
    }
}
