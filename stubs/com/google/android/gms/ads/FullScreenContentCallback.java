package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' FullScreenContentCallback (served by no registry): no ad is ever shown,
 * so nothing calls it.
 */
public abstract class FullScreenContentCallback {
}
