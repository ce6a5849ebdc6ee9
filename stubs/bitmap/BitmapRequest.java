package bitmap;

import android.app.Activity;
import android.content.Context;

import com.androidquery.auth.AccountHandle;
import com.androidquery.callback.Transformer;

/**
 * Stand-in: android-query's AbstractAjaxCallback under the name ViewBuilder uses. Each method hands on to
 * the android-query request that implements it (BitmapLoadListener).
 */
public interface BitmapRequest {

    /** AbstractAjaxCallback.auth(AccountHandle). */
    BitmapRequest setRequestHandler(AccountHandle handle);

    /** AbstractAjaxCallback.progress(Object). */
    BitmapRequest setPlaceholder(Object view);

    /** AbstractAjaxCallback.transformer(Transformer). */
    BitmapRequest setResultHandler(Transformer transformer);

    /** AbstractAjaxCallback.policy(int). */
    BitmapRequest setFadeDuration(int policy);

    /** AbstractAjaxCallback.proxy(String, int). */
    BitmapRequest setProxy(String host, int port);

    /** AbstractAjaxCallback.async(Activity). */
    void executeIn(Activity activity);

    /** AbstractAjaxCallback.async(Context). */
    void execute(Context context);
}
