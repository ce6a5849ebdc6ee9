/*
 * Strips from feed HTML the parts Html.fromHtml renders badly, applying its regex passes in a
 * fixed order. Separately, it checks connectivity before a page load by reading the active network
 * once per call.
 */
package html;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Cleans feed HTML before Html.fromHtml reads it, and tells whether a web page may be loaded now.
 */
public class TextSanitizer {

  /**
   * Scripts, styles, frames, comments and images are dropped: Html.fromHtml would show their
   * source or an object placeholder in the text.
   */
  public Sanitized sanitize(String html) {
    // Whole script, style and iframe elements go first, content included; the last pass then
    // removes any lone img or iframe tag left, such as an unclosed iframe. A null input becomes an
    // empty string.
    String text = html == null ? "" : html
        .replaceAll("(?is)<(script|style|iframe)[^>]*>.*?</\\1>", "")
        .replaceAll("(?s)<!--.*?-->", "")
        .replaceAll("(?i)<(img|iframe)[^>]*>", "");
    return new Sanitized(text);
  }

  /**
   * True while a network connection is up; with wifiOnly, only a Wi-Fi connection counts.
   */
  public boolean isAllowed(Context context, boolean wifiOnly) {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
    return network != null && network.isConnected()
        && (!wifiOnly || network.getType() == ConnectivityManager.TYPE_WIFI);
  }

  /** The cleaned HTML. */
  public static class Sanitized {

    private final String text;

    Sanitized(String text) {
      this.text = text;
    }

    public CharSequence getText() {
      return text;
    }
  }
}
