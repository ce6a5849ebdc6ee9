package util;

import android.content.Context;

import com.androidquery.util.AQUtility;

/**
 * Stand-in: android-query's AQUtility.dip2pixel under the name ViewBuilder uses.
 */
public class DisplayUtil {

    public static int dpToPx(Context context, float dp) {
        return AQUtility.dip2pixel(context, dp);
    }
}
