/*
 * Mutable holder for a source, click and impression counts, rank, label and content. Strings
 * default to "" and numbers to 0.
 */
package app.stats;

public class StatsSummary {

  private String source = "";
  private int clicks = 0;
  private int impressions = 0;
  private int rank = 0;
  private String label = "";
  private String content = "";

  /**
   * Returns 0 until setRank is called.
   */
  public int getRank() {
    return rank;
  }

  public String getSource() {
    return source;
  }
  
  public int getClicks() {
    return clicks;
  }

  public String getContent() {
    return content;
  }
  
  public String getLabel() {
    return label;
  }
  
  public void setRank(int rank) {
    this.rank = rank;
  }
  
  public void setSource(String source) {
    this.source = source;
  }

  public void setClicks(int clicks) {
    this.clicks = clicks;
  }

  public void setContent(String content) {
    this.content = content;
  }
  
  public void setLabel(String label) {
    this.label = label;
  }

}
