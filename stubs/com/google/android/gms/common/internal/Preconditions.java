package com.google.android.gms.common.internal;

/**
 * Stand-in for Google Mobile Ads' Preconditions (served by no registry): the argument check AdLoader calls.
 */
public class Preconditions {

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
