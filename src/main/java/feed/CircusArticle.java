/*
 * Immutable value holder for one feed article; each getter returns the field the constructor
 * stored, unchanged.
 */
package feed;

/**
 * One article of the CircusF1 feed.
 */
public class CircusArticle {

  private final String link;
  private final String title;
  private final String date;
  private final String description;
  private final String imageUrl;

  /**
   * All five arguments are Strings, so their order matters: CircusFeedParser passes link, title,
   * pubDate, description, then image.
   */
  public CircusArticle(String link, String title, String date, String description, String imageUrl) {
    this.link = link;
    this.title = title;
    this.date = date;
    this.description = description;
    this.imageUrl = imageUrl;
  }

  public String getLink() {
    return link;
  }

  public String getTitle() {
    return title;
  }

  /** RFC 822 date, as the feed's pubDate gives it. */
  public String getDate() {
    return date;
  }

  /** The article summary as HTML. */
  public String getDescription() {
    return description;
  }

  public String getImageUrl() {
    return imageUrl;
  }
}
