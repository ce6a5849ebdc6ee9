package app.stats;

/**
 * Plain holder for extended details. Every field starts as an empty string, so getters return
 * non-null unless a setter was given null. Setters store values as given, without trimming or
 * checks.
 */
public class ExtendedStats {

  private String title = "";
  private String author = "";
  private String url = "";
  private String imageUrl = "";
  private String date = "";
  private String category = "";
  private String description = "";
  private String tags = "";

  public String getUrl() {
    return url;
  }

  public String getDate() {
    return date;
  }

  public String getCategory() {
    return category;
  }

  public String getAuthor() {
    return author;
  }

  public String getDescription() {
    return description;
  }

  public String getTitle() {
    return title;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public void setTags(String tags) {
    this.tags = tags;
  }

  public void setAuthor(String author) {
    this.author = author;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setTitle(String title) {
    this.title = title;
  }

}
