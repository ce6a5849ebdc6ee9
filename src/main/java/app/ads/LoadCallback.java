/*
 * Ad-load callback type taken by AdLoader.load, adding nothing to AdLoadCallback.
 */
package app.ads;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class LoadCallback extends AdLoadCallback {
}
