package app.ads;

import com.google.android.gms.common.internal.Preconditions;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.internal.ads.qa0;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Base class for an ad that is loaded through {@link #load}.
 */
public abstract class AdLoader {

  /**
   * Checks the arguments and starts loading an ad for the given ad unit.
   */
  public static void load(
          Context context,
          String adUnitId,
          AdRequest adRequest,
          LoadCallback loadCallback) {
    // All four arguments are checked before any loading starts, so a null argument fails here with
    // its own message and nothing is created or requested.
    Preconditions.checkNotNull(context, "Context cannot be null.");
    Preconditions.checkNotNull(adUnitId, "AdUnitId cannot be null.");
    Preconditions.checkNotNull(adRequest, "AdRequest cannot be null.");
    Preconditions.checkNotNull(loadCallback, "LoadCallback cannot be null.");

    new qa0(context, adUnitId).e(adRequest.internalRequest(), loadCallback);
  }

  public abstract void setContentCallback(FullScreenContentCallback contentCallback);

  public abstract void show(Activity activity);

  public abstract void setImmersiveMode(boolean immersiveModeEnabled);
}
