/*
 * Concrete ViewBuilder that adds nothing; each constructor passes its arguments to the matching
 * base constructor so the abstract builder can be instantiated.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Convenience class for fluently updating views.
 */
public class SimpleViewBuilder extends ViewBuilder {

    public SimpleViewBuilder(Activity activity) {
        super(activity);
    }

    public SimpleViewBuilder(Activity activity, View parentView) {
        super(activity, parentView);
    }

    public SimpleViewBuilder(Context context) {
        super(context);
    }


}
