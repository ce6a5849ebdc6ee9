package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest (served by no registry): a request that carries nothing.
 */
public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
