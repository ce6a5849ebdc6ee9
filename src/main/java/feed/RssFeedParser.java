/*
 * Downloads an RSS document and walks it with a pull parser, filling one ExtendedStats per item
 * element through its setters. parse owns the connection: the stream closes when reading ends, and
 * the connection is disconnected even when parsing throws. readItems keeps one item under
 * construction and adds it only on its closing tag.
 */
package feed;

import android.util.Xml;

import app.stats.ExtendedStats;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches an RSS feed and reads its items. Each item becomes an ExtendedStats in the slots that
 * NewsUpdater.parseRssItem reads: author = link, title = title, url = pubDate, date = description,
 * description = media:thumbnail or media:content url, category = enclosure url.
 */
public class RssFeedParser {

  private final String feedUrl;

  public RssFeedParser(String feedUrl) {
    this.feedUrl = feedUrl;
  }

  /**
   * Fetches and parses the feed; a failed fetch or malformed document throws.
   */
  public List<ExtendedStats> parse() throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
    // Both the connect and read timeouts are 15 seconds, so a stalled server ends in an exception
    // rather than blocking the caller.
    connection.setConnectTimeout(15000);
    connection.setReadTimeout(15000);
    try (InputStream in = connection.getInputStream()) {
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(in, null);
      return readItems(parser);
    } finally {
      connection.disconnect();
    }
  }

  private static List<ExtendedStats> readItems(XmlPullParser parser) throws Exception {
    List<ExtendedStats> items = new ArrayList<>();
    ExtendedStats item = null;
    for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
      // Checked before the START_TAG filter, which would skip end tags; an item still open when
      // the document ends is never added.
      if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
        items.add(item);
        item = null;
      }
      if (event != XmlPullParser.START_TAG) {
        continue;
      }
      String name = parser.getName();
      if ("item".equals(name)) {
        item = new ExtendedStats();
      } else if (item == null) {
        continue;
      } else if ("title".equals(name)) {
        item.setTitle(parser.nextText());
      } else if ("link".equals(name)) {
        item.setLink(parser.nextText());
      } else if ("pubDate".equals(name)) {
        item.setPubDate(parser.nextText());
      } else if ("description".equals(name)) {
        item.setDescription(parser.nextText());
      } else if ("media:thumbnail".equals(name) || "media:content".equals(name)) {
        // A later media tag in the same item overwrites an earlier one, and a missing url
        // attribute stores null.
        item.setThumbnailUrl(parser.getAttributeValue(null, "url"));
      } else if ("enclosure".equals(name)) {
        item.setEnclosureUrl(parser.getAttributeValue(null, "url"));
      }
    }
    return items;
  }
}
