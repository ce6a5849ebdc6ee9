package app.ads;

import adbase.AdListener;

/**
 * Receives the load result; load requires a non-null instance.
 */
public abstract class LoadCallback extends AdListener {
}
