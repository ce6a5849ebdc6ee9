/*
 * Mutable record of a URL, package name, label, summary, key and version. String fields default to
 * "" and version to 0.
 */
package app.stats;

public class StatsRecord {

  private String url = "";
  private String packageName = "";
  private String label = "";
  private String summary = "";
  private String key = "";
  private int version = 0;

  public String getUrl() {
    return url;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getKey() {
    return key;
  }

  public String getLabel() {
    return label;
  }

  public String getSummary() {
    return summary;
  }

  /**
   * Setters store values as given, so null overwrites the empty-string defaults.
   */
  public void setUrl(String url) {
    this.url = url;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }


}
