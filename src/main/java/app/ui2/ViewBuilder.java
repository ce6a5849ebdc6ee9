package app.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.WeakHashMap;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.androidquery.util.Constants;

import org.apache.http.HttpHost;

/**
 * Convenience class for fluently updating views.
 */
public abstract class ViewBuilder {

    private static final Class[] INT_ARGS = new Class[]{Integer.TYPE};
    private static final Class[] TEXT_ARGS = new Class[]{CharSequence.class, Integer.TYPE,
            Integer.TYPE, Integer.TYPE};
    private static final Class[] VIEW_CLASS_ARGS = new Class[]{View.class};

    private Context context;

    private HttpHost proxy;

    private static Class[] INT_PAIR_ARGS = new Class[]{Integer.TYPE, Integer.TYPE};

    private static Class[] PAINT_ARGS = new Class[]{Integer.TYPE, Paint.class};

    private static Class[] ABS_LIST_ARGS = new Class[]{AbsListView.class, Integer.TYPE};

    private static Class[] ADAPTER_ARGS = new Class[]{AdapterView.class, View.class, Integer.TYPE,
            Long.TYPE};

    protected Object placeholder;

    private Activity activity;

    private View parentView;

    /**
     * Like placeholder and proxy, this is a per-load setting. reset clears it after each load and
     * whenever into selects a new target.
     */
    private int cachePolicy = 0;

    /**
     * Dialogs are weak keys, so tracking a shown dialog does not keep it from being garbage
     * collected.
     */
    private static WeakHashMap dialogs = new WeakHashMap();

    protected View targetView;

    public ViewBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * The target starts as parentView, so calls apply to the parent itself until into selects a
     * child.
     */
    public ViewBuilder(Activity activity, View parentView) {
        this.parentView = parentView;
        this.targetView = parentView;
        this.activity = activity;
    }

    /**
     * With only a Context, findView always returns null. into(int) then clears the target, and
     * later view calls do nothing.
     */
    public ViewBuilder(Context context) {
        this.context = context;
    }

    private ViewBuilder self() {
        return this;
    }

    /**
     * Only positive values are converted from dp, and only when rescale is true. 0 and negative
     * constants such as MATCH_PARENT (-1) are stored unchanged. The target must already have
     * layout params.
     */
    private void setDimension(boolean width, int value, boolean rescale) {
        if (targetView != null) {
            ViewGroup.LayoutParams params = targetView.getLayoutParams();
            Context context = getContext();
            if (value > 0 && rescale) {
                value = AQUtility.dip2pixel(context, value);
            }
            if (width) {
                params.width = value;
            } else {
                params.height = value;
            }
            // Setting the params again makes the view request a new layout; changing the fields
            // alone does not.
            targetView.setLayoutParams(params);
        }
    }

    /**
     * Searches parentView first, then the activity. Returns null when neither is set or the id is
     * not found.
     */
    private View findView(int id) {
        if (this.parentView != null) {
            return parentView.findViewById(id);
        } else if (this.activity != null) {
            return activity.findViewById(id);
        } else {
            return null;
        }
    }

    /**
     * Reset the view builder to perform load related operations.
     */
    protected void reset() {
        // Called by into, loadImage and applyRequest, so placeholder, cache policy and proxy each apply to
        // one load only.
        placeholder = null;
        cachePolicy = 0;
        proxy = null;
    }

    /**
     * Show the given {@link Dialog}.
     *
     * @param dialog a Dialog instance
     */
    public ViewBuilder showDialog(Dialog dialog) {
        // Exceptions from show are swallowed. The dialog is tracked only if show returns normally.
        try {
            if (null != dialog) {
                dialog.show();
                dialogs.put(dialog, null);
            }

        } catch (Exception e) {
        }
        return this;
    }

    /**
     * Set the text of the found view.
     */
    public ViewBuilder text(Spanned value) {
        if (targetView instanceof TextView) {
            ((TextView) targetView).setText(value);
        }
        return self();
    }

    /**
     * Set the text of the found view.
     */
    public ViewBuilder text(CharSequence value) {
        if (targetView instanceof TextView) {
            ((TextView) targetView).setText(value);
        }
        return self();
    }

    /**
     * Set the text color of the found view.
     */
    public ViewBuilder textColor(int value) {
        if (targetView instanceof TextView) {
            ((TextView) targetView).setTextColor(value);
        }
        return self();
    }

    /**
     * Set the text size of the found view (in sp).
     */
    public ViewBuilder textSize(float value) {
        if (targetView instanceof TextView) {
            ((TextView) targetView).setTextSize(value);
        }
        return self();
    }

    /**
     * Set the found view visibility to {@link View#VISIBLE}.
     */
    public ViewBuilder visible() {
        // Visibility is changed only when it differs from the current state.
        if (targetView != null && targetView.getVisibility() != View.VISIBLE) {
            targetView.setVisibility(View.VISIBLE);
        }
        return self();
    }

    /**
     * Set the width of the found view to the given size in dp.
     *
     * @param value The width in dp
     */
    public ViewBuilder width(int value) {
        setDimension(true, value, true);
        return self();
    }

    /**
     * Set the width of the found view.
     *
     * @param value The width, in dp if {@code dp} is true, else in pixels
     * @param dp    True if the value is in density-independent pixels (dp), false
     *              otherwise
     */
    public ViewBuilder widthWithRescale(int value, boolean dp) {
        setDimension(true, value, dp);
        return self();
    }

    /**
     * Set the background of the found view to the given resource.
     *
     * @param value A resource identifier, or 0 to remove the background
     */
    public ViewBuilder background(int value) {
        if (targetView != null) {
            // 0 is not a valid resource id, so it clears the background instead.
            if (value != 0) {
                targetView.setBackgroundResource(value);
            } else {
                targetView.setBackgroundDrawable(null);
            }
        }

        return self();
    }

    /**
     * Set the background of the found view to the given color.
     *
     * @param value A color value
     */
    public ViewBuilder backgroundColor(int value) {
        if (targetView != null) {
            targetView.setBackgroundColor(value);
        }

        return self();
    }

    /**
     * Set the click listener of the found view.
     */
    public ViewBuilder click(View.OnClickListener listener) {
        if (targetView != null) {
            targetView.setOnClickListener(listener);
        }
        return self();
    }

    /**
     * Dismiss the given {@link Dialog}.
     *
     * @param dialog {@link Dialog} instance
     */
    public ViewBuilder dismissDialog(Dialog dialog) {
        try {
            if (null != dialog) {
                // Removed from tracking before dismiss, so it leaves the map even if dismiss
                // throws.
                dialogs.remove(dialog);
                dialog.dismiss();
            }
        } catch (Exception e) {
        }

        return self();
    }

    /**
     * Get the bitmap specified by the resource id.
     */
    public Bitmap getBitmap(int id) {
        return BitmapAjaxCallback.getMemoryCached(getContext(), id);
    }

    /**
     * @return the activity, else the parent view's context, else the given context
     */
    public Context getContext() {
        // The order here differs from findView: the activity comes first here, while findView
        // checks parentView first.
        if (activity != null) {
            return activity;
        } else if (parentView != null) {
            return parentView.getContext();
        }
        return this.context;
    }

    /**
     * Get the current target view.
     */
    public View getView() {
        return targetView;
    }

    /**
     * Set the found view visibility to {@link View#GONE}.
     */
    public ViewBuilder gone() {
        if (targetView != null && targetView.getVisibility() != View.GONE) {
            targetView.setVisibility(View.GONE);
        }
        return self();
    }

    /**
     * @see #width(int)
     */
    public ViewBuilder height(int value) {
        setDimension(false, value, true);
        return self();
    }

    /**
     * @see #widthWithRescale(int, boolean)
     */
    public ViewBuilder heightWithRescale(int value, boolean dp) {
        setDimension(false, value, dp);
        return self();
    }

    /**
     * Set target view to the view found by the given id.
     *
     * @param id a resource identifier
     */
    public ViewBuilder into(int id) {
        // If the id is not found, the target becomes null and later calls skip it.
        return into(findView(id));
    }

    /**
     * Change target view to the given view.
     *
     * @return this builder
     */
    public ViewBuilder into(View view) {
        targetView = view;
        // Settings made before into are dropped, so call placeholder after selecting the target.
        reset();
        return self();
    }

    /**
     * Set the image of the found view to the given resource.
     */
    public ViewBuilder image(int id) {
        if (targetView instanceof ImageView) {
            ImageView imageView = (ImageView) targetView;
            // clear the image tag
            imageView.setTag(Constants.TAG_URL, null);
            // 0 clears the image rather than naming a resource.
            if (id == 0) {
                imageView.setImageBitmap(null);
            } else {
                imageView.setImageResource(id);
            }
        }
        return self();
    }

    /**
     * Goes through intoImageView, so it only affects an ImageView target and also uses the current
     * placeholder, cache policy and proxy.
     */
    public ViewBuilder image(Bitmap bitmap, float ratio) {
        BitmapAjaxCallback callback = new BitmapAjaxCallback();
        callback.ratio(ratio).bitmap(bitmap);
        return intoImageView(callback);
    }

    /**
     * Set the image of the found view to the given drawable.
     */
    public ViewBuilder image(Drawable drawable) {
        if (targetView instanceof ImageView) {
            ImageView imageView = (ImageView) targetView;
            // clear the image tag
            imageView.setTag(Constants.TAG_URL, null);
            imageView.setImageDrawable(drawable);
        }
        return self();
    }

    /**
     * Set the image of the found view to the given url.
     *
     * @return this builder
     */
    public ViewBuilder load(String url, boolean memCache,
                            boolean fileCache, int targetWidth, int fallbackId,
                            Bitmap preset, int animId) {
        // Same as the overload below, with ratio 0.
        return load(url, memCache, fileCache, targetWidth, fallbackId,
                preset, animId, 0f);
    }

    /**
     * Set the image of the found view to the given url.
     *
     * @return this builder
     */
    public ViewBuilder load(String url, boolean memCache,
                            boolean fileCache, int targetWidth, int fallbackId,
                            Bitmap preset, int animId, float ratio) {
        // Passes round 0 and no network URL.
        return loadImage(url, memCache, fileCache, targetWidth,
                fallbackId, preset, animId, ratio, 0, null);
    }

    protected ViewBuilder loadImage(String url, boolean memCache,
                                    boolean fileCache, int targetWidth, int fallbackId,
                                    Bitmap preset, int animId, float ratio,
                                    int round, String networkUrl) {
        // A target that is not an ImageView loads nothing and skips reset, so settings carry over
        // to the next call.
        if (this.targetView instanceof ImageView) {
            // activity is null when the builder was made from a Context; getContext supplies the
            // fallback.
            BitmapAjaxCallback.async(activity, getContext(), (ImageView) targetView, url, memCache, fileCache,
                    targetWidth, fallbackId, preset, animId, ratio,
                    Float.MAX_VALUE, placeholder, null, cachePolicy, round, proxy, networkUrl);
            reset();
        }

        return self();
    }

    /**
     * Set the image of the found view to the given url.
     *
     * @return this builder
     */
    public ViewBuilder loadWithRequest(String url, boolean memCache,
                                       boolean fileCache, int targetWidth, int fallbackId,
                                       BitmapAjaxCallback callback) {
        // The given callback is changed in place and must not be null.
        callback.targetWidth(targetWidth).fallback(fallbackId).url(url)
                .memCache(memCache).fileCache(fileCache);
        return intoImageView(callback);
    }

    /**
     * Load the given request into the found view if it is an {@link ImageView}.
     */
    public ViewBuilder intoImageView(BitmapAjaxCallback callback) {
        // A target that is not an ImageView is skipped without applying the request or resetting
        // settings.
        if (targetView instanceof ImageView) {
            callback.imageView((ImageView) targetView);
            applyRequest(callback);
        }
        return self();
    }

    /**
     * Set the found view visibility to {@link View#INVISIBLE}.
     */
    public ViewBuilder invisible() {
        if (targetView != null && targetView.getVisibility() != View.INVISIBLE) {
            targetView.setVisibility(View.INVISIBLE);
        }
        return self();
    }

    /**
     * Clears the request and result handlers and copies placeholder and cache policy from the builder. The
     * request runs tied to the activity when there is one, otherwise with the context, and builder
     * settings are reset afterward.
     */
    protected ViewBuilder applyRequest(AbstractAjaxCallback<?, ?> request) {
        request.auth(null);
        request.progress(placeholder);
        request.transformer(null);
        request.policy(cachePolicy);
        // Host and port are passed only when a proxy was set.
        if (proxy != null) {
            request.proxy(proxy.getHostName(), proxy.getPort());
        }
        if (activity != null) {
            request.async(activity);
        } else {
            request.async(getContext());
        }
        reset();

        return self();
    }

    /**
     * Set the long click listener of the found view.
     */
    public ViewBuilder longClick(View.OnLongClickListener listener) {
        if (targetView != null) {
            targetView.setOnLongClickListener(listener);
        }
        return self();
    }

    /**
     * Set the margin (in dp) for the targeted view. Only applies when the
     * view's layout params support margins.
     */
    public ViewBuilder margin(float left, float top, float right, float bottom) {
        // Each side is converted from dp separately. Layout params that do not support margins are
        // left unchanged.
        if (targetView == null) {
            return self();
        }

        ViewGroup.LayoutParams params = targetView.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            Context context = getContext();
            int leftStartPadding = AQUtility.dip2pixel(context, left);
            int topPadding = AQUtility.dip2pixel(context, top);
            int rightPadding = AQUtility.dip2pixel(context, right);
            int bottomPadding = AQUtility.dip2pixel(context, bottom);
            ((ViewGroup.MarginLayoutParams) params).setMargins(leftStartPadding, topPadding,
                    rightPadding, bottomPadding);
            targetView.setLayoutParams(params);
        }
        return self();
    }

    /**
     * Set placeholder view
     *
     * @return this builder
     */
    public ViewBuilder placeholder(int id) {
        // Looked up in the same order as into(int), so it may be null. into resets it, so this
        // must follow into.
        this.placeholder = findView(id);
        return self();
    }
}
