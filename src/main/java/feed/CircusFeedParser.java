/*
 * Turns each parsed RSS item into a CircusArticle and picks one image URL per item. A non-empty
 * enclosure URL wins, otherwise the thumbnail URL is used. Only when that is also empty is the
 * first img src in the description taken.
 */
package feed;

import app.stats.ExtendedStats;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the CircusF1 feed, an RSS feed whose image is the first picture in each item's summary
 * when the item names none of its own.
 */
public class CircusFeedParser {

  private static final Pattern IMAGE = Pattern.compile("<img[^>]+src=[\"']([^\"']+)[\"']");

  private final String feedUrl;

  public CircusFeedParser(String feedUrl) {
    this.feedUrl = feedUrl;
  }

  public List<CircusArticle> parse() throws Exception {
    List<CircusArticle> articles = new ArrayList<>();
    for (ExtendedStats item : new RssFeedParser(feedUrl).parse()) {
      String image = item.getEnclosureUrl().length() > 0 ? item.getEnclosureUrl() : item.getThumbnailUrl();
      Matcher matcher = IMAGE.matcher(item.getDescription());
      // Because of the &&, find runs only when no image was chosen; a description holding <img
      // alt="x" src='a.jpg'> yields a.jpg.
      if (image.length() == 0 && matcher.find()) {
        image = matcher.group(1);
      }
      articles.add(new CircusArticle(item.getLink(), item.getTitle(), item.getPubDate(), item.getDescription(), image));
    }
    return articles;
  }
}
