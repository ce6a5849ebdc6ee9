package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest (served by no registry): a request that carries nothing.
 */
public class AdRequest {

    /** The request in the form the SDK's loader takes; the SDK's own name for this member is obfuscated. */
    public Object internalRequest() {
        return this;
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
