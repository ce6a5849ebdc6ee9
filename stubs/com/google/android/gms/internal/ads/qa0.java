package com.google.android.gms.internal.ads;

import android.content.Context;

import app.ads.LoadCallback;

/**
 * Stand-in for Google Mobile Ads' internal interstitial loader (served by no registry). Ads are not
 * rebuilt: it loads nothing and calls nothing back.
 */
public class qa0 {

    public qa0(Context context, String adUnitId) {
    }

    public void e(Object request, LoadCallback callback) {
    }
}
