package bitmap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.androidquery.auth.AccountHandle;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.Transformer;

import org.apache.http.HttpHost;

/**
 * Stand-in: android-query's BitmapAjaxCallback under the name ViewBuilder uses; every method hands on to it.
 */
public class BitmapLoadListener extends BitmapAjaxCallback implements BitmapRequest {

    public static Bitmap decodeResource(Context context, int resId) {
        return getMemoryCached(context, resId);
    }

    public static void loadInto(Activity activity, Context context, ImageView view, String url, boolean memCache,
                                boolean fileCache, int targetWidth, int fallbackId, Bitmap preset, int animId,
                                float ratio, float anchor, Object progress, AccountHandle handle, int policy,
                                int round, HttpHost proxy, String networkUrl) {
        async(activity, context, view, url, memCache, fileCache, targetWidth, fallbackId, preset, animId, ratio,
                anchor, progress, handle, policy, round, proxy, networkUrl);
    }

    public BitmapLoadListener setRadius(float ratio) {
        ratio(ratio);
        return this;
    }

    public BitmapLoadListener setBitmap(Bitmap bitmap) {
        bitmap(bitmap);
        return this;
    }

    public BitmapLoadListener setPlaceholderRes(int targetWidth) {
        targetWidth(targetWidth);
        return this;
    }

    public BitmapLoadListener setErrorRes(int fallbackId) {
        fallback(fallbackId);
        return this;
    }

    public BitmapLoadListener setUrl(String url) {
        url(url);
        return this;
    }

    public BitmapLoadListener setLoadThumbnail(boolean memCache) {
        memCache(memCache);
        return this;
    }

    public BitmapLoadListener setLoadLargeImage(boolean fileCache) {
        fileCache(fileCache);
        return this;
    }

    public BitmapLoadListener setImageView(ImageView view) {
        imageView(view);
        return this;
    }

    @Override
    public BitmapRequest setRequestHandler(AccountHandle handle) {
        auth(handle);
        return this;
    }

    @Override
    public BitmapRequest setPlaceholder(Object view) {
        progress(view);
        return this;
    }

    @Override
    public BitmapRequest setResultHandler(Transformer transformer) {
        transformer(transformer);
        return this;
    }

    @Override
    public BitmapRequest setFadeDuration(int policy) {
        policy(policy);
        return this;
    }

    @Override
    public BitmapRequest setProxy(String host, int port) {
        proxy(host, port);
        return this;
    }

    @Override
    public void executeIn(Activity activity) {
        async(activity);
    }

    @Override
    public void execute(Context context) {
        async(context);
    }
}
