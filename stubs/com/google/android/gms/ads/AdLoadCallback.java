package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdLoadCallback (served by no registry): no ad is ever loaded, so nothing
 * calls it.
 */
public abstract class AdLoadCallback {
}
