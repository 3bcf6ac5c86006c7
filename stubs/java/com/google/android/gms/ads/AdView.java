package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' banner: the ad service is not rebuilt here, so a loaded banner
 * is a plain placeholder that says so.
 */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The request is ignored and nothing is fetched, unlike the real banner, which loads an ad.
     */
    public void loadAd(AdRequest request) {
        setText("Ad banner (stand-in)");
    }
}
