/*
 * Mutable holder for one entry's title, link, date, description, media URLs and tags. Every field
 * starts as an empty string rather than null, so getters return "" until the matching setter runs.
 */
package app.stats;

public class ExtendedStats {

  private String title = "";
  private String link = "";
  private String pubDate = "";
  private String imageUrl = "";
  private String description = "";
  private String enclosureUrl = "";
  private String thumbnailUrl = "";
  private String tags = "";

  public String getPubDate() {
    return pubDate;
  }

  public String getDescription() {
    return description;
  }

  public String getEnclosureUrl() {
    return enclosureUrl;
  }

  public String getLink() {
    return link;
  }

  public String getThumbnailUrl() {
    return thumbnailUrl;
  }

  public String getTitle() {
    return title;
  }

  /**
   * Setters store the argument as given; passing null replaces the empty default, and the getter
   * then returns null.
   */
  public void setPubDate(String pubDate) {
    this.pubDate = pubDate;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setEnclosureUrl(String enclosureUrl) {
    this.enclosureUrl = enclosureUrl;
  }

  public void setTags(String tags) {
    this.tags = tags;
  }

  public void setLink(String link) {
    this.link = link;
  }

  public void setThumbnailUrl(String thumbnailUrl) {
    this.thumbnailUrl = thumbnailUrl;
  }

  public void setTitle(String title) {
    this.title = title;
  }

}
