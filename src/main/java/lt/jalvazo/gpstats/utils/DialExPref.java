/*
 * Extends DialogPreference so that, after the normal close handling, its Context is told the
 * dialog closed, whether confirmed or cancelled.
 */
package lt.jalvazo.gpstats.utils;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A dialog preference that tells its host activity when its dialog closes.
 */
public class DialExPref extends DialogPreference {

    public interface DialogCallback {
        void onPrefDialogDismissed();
    }

    public DialExPref(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Only a Context implementing DialogCallback is told; any other gets no call and no error.
        if (getContext() instanceof DialogCallback) {
            ((DialogCallback) getContext()).onPrefDialogDismissed();
        }
    }
}
