/*
 * Refreshes stored news from one of several online feeds and builds label arrays for lists.
 * updateNews reads from shared preferences which source the user picked for a numbered feed slot,
 * and getFeedUrl maps that source id to a URL. The feed is parsed with the RSS parser, or with the
 * Circus parser for circusF1Id, and parseRssItem or parseCircusItem turns each item into link,
 * header, date, text and image fields. Each item is written through the news content URI, updating
 * the row with the same link or else inserting one. A run that completes stores its time under
 * NEWS_LAST_UPDATE, and isNewsFresh checks that time against a two-hour window.
 */
package lt.jalvazo.gpstats;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;

import feed.CircusArticle;
import feed.CircusFeedParser;
import feed.RssFeedParser;
import html.TextSanitizer;
import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;
import app.stats.ExtendedStats;
import app.stats.StatsRecord;
import app.util.DateUtils;
import app.util.ErrorUtils;
import app.util.FormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Fetches and parses F1 news from RSS feeds and custom sources.
 */
public class NewsUpdater {

    /**
     * The field initializers read this when each instance is built, so a change affects only
     * instances created afterwards.
     */
    public static String SEASON_YEAR = "2024";

    final String baseUrl = "https://www.formula1.com";
    final String raceDetailPath = "/races/in_detail/";
    final String timetablePath = "/event_timetable.html";
    final String resultsPath = "/results";
    final String archivePath = "/en/results.html/2024/races/";

    final String f1dbSeasonUrl = "http://f1db.de/database/season/";
    final String resultsPagePath = "/results.html";
    final String qualifyingPagePath = "/qualifies.html";

    final String scoresProUrl = "https://www.scorespro.com/formula1/";

    /**
     * Built from SEASON_YEAR when the instance is constructed; calendarUrl extends it with the
     * calendar page name.
     */
    final String seasonFeedUrl = "https://files.example/data/F1/" + SEASON_YEAR + "/" + SEASON_YEAR + "-";
    final String calendarUrl = seasonFeedUrl + "calendar.htm";

    // News source codes (RSS and custom)
    final int noFeedChoice = 0;
    /**
     * updateNews maps slots 1 to 3 to their preference keys; any other slot, including 4, leaves
     * the source id at 0.
     */
    final int feedChoice1 = 1;
    final int feedChoice2 = 2;
    final int feedChoice3 = 3;
    final int feedChoice4 = 4;

    /**
     * Source ids shared by getFeedUrl and the two item parsers; preferences hold them as numeric
     * strings.
     */
    final int bbcSourceId = 100;
    final int autosportId = 110;
    final int crashNetId = 200;
    final int planetF1Id = 300;
    final int racerId = 310;
    final int raceFansId = 320;
    final int theRaceId = 330;
    final int f1iId = 500;
    final int circusF1Id = 600;
    final int wtf1Id = 610;
    final int motorsportEnId = 710;
    final int motorsportDeId = 711;
    final int motorsportFrId = 712;
    final int motorsportItId = 713;
    final int motorsportEsId = 714;
    final int motorsportRuId = 715;
    final int motorsportPlId = 716;
    final int f1InGeneraleId = 800;

    /**
     * This id's URL comes from the pref_news_feed_custom preference rather than a fixed address.
     */
    final int customFeedId = 999;

    /**
     * One sanitizer instance serves both item parsers.
     */
    final TextSanitizer sanitizer = new TextSanitizer();

    /**
     * standingRows and calendarRows are left null, so buildStandingIndexes and
     * buildCalendarIndexes need them assigned first. A null filterKeywords only makes
     * matchesFilter return false.
     */
    public NewsUpdater() {
        newsItems = new ArrayList<>();
        pendingItems = new ArrayList<>();
        driverWebSiteUrl = "";
        driverTwitterUrl = "";
    }

    List standingRows;
    List calendarRows;

    int pageSize = 11;
    boolean refreshing = false;

    List newsItems;
    List pendingItems;

    String driverWebSiteUrl;
    String driverTwitterUrl;
    String[] filterKeywords;

    /**
     * Returns true if the news was last updated less than two hours ago.
     */
    public boolean isNewsFresh(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key defaults to "0", and a last update of 0 puts the deadline in the distant
        // past, so the news reads as stale.
        long lastUpdate = FormatUtils.toLongOrZero(settings.getString("NEWS_LAST_UPDATE", "0"));
        // Two hours is 7,200,000 ms. With a last update at T and the current time T + 90 minutes,
        // diff is 30 minutes and the method returns true; at exactly two hours diff is 0 and the
        // result is still true.
        long deadline = lastUpdate + 1000 * 60 * 60 * 2; // 2 hours
        long diff = deadline - Calendar.getInstance().getTimeInMillis();
        return diff >= 0;
    }

    /**
     * Returns true if the text contains any of the filter keywords.
     */
    public boolean matchesFilter(String text) {
        try {
            if (filterKeywords != null) {
                for (int i = 0; i < filterKeywords.length; i++) {
                    // Case-sensitive substring match that returns true on the first hit; a null
                    // text throws inside the try and yields false.
                    if (text.contains(filterKeywords[i])) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    /**
     * Fetches news items from the selected feed and stores them through the content provider.
     */
    public void updateNews(Context context, String ignoredLocaleCode, int requestedFeedId) {
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults to true; when on, the parsers prepend a grey source tag to the text.
            boolean showSource = settings.getBoolean("pref_news_show_source", true);
            String cacheKey = "";
            // Stays 0 for slots other than 1 to 3; the RSS branch then gets an empty URL and
            // parses nothing.
            int feedId = 0;

            switch (requestedFeedId) {
            case feedChoice1:
                cacheKey = settings.getString("pref_news_feed", context.getString(R.string.pref_news_feed_default));
                // cacheKey holds the raw preference string, and the numeric source id is parsed
                // from it.
                feedId = FormatUtils.toIntOrZero(cacheKey);
                break;
            case feedChoice2:
                cacheKey = settings.getString("pref_news_feed2", context.getString(R.string.pref_news_feed2_default));
                feedId = FormatUtils.toIntOrZero(cacheKey);
                break;
            case feedChoice3:
                cacheKey = settings.getString("pref_news_feed3", context.getString(R.string.pref_news_feed3_default));
                feedId = FormatUtils.toIntOrZero(cacheKey);
                break;
            }

            // Every id except circusF1Id takes the RSS path, including 0 and the custom feed id.
            if (feedId != circusF1Id) {
                String feedUrl = getFeedUrl(context, feedId);
                List feedItems = null;

                // An empty URL, from an unknown id or an unusable custom URL, skips parsing and
                // leaves feedItems null.
                if (feedUrl != null && feedUrl.length() > 0) {
                    RssFeedParser parser = new RssFeedParser(feedUrl);
                    feedItems = parser.parse();
                }

                // Logs the chosen id and URL even when nothing was parsed.
                Log.i("gpstats.data_updates", "rss_id = " + String.valueOf(feedId) + ", url = " + feedUrl);

                if (feedItems != null) {
                    // Items are stored from last to first, so the feed's first item is the last
                    // one written.
                    for (int i = feedItems.size() - 1; i >= 0; --i) {
                        ContentValues values = new ContentValues();
                        // Each item is cast to ExtendedStats; any other type throws and ends the
                        // run through the outer catch.
                        String[] fields = parseRssItem((ExtendedStats) feedItems.get(i), feedId, showSource);

                        values.put("link", fields[0]);
                        values.put("header", fields[1]);
                        values.put("date", fields[2]);
                        values.put("text", fields[3]);
                        values.put("foto", fields[4]);

                        // Upsert keyed on link: rows with this link are updated, and a new row is
                        // inserted only when none matched. A link repeated within one feed
                        // therefore ends up as one row holding the values written later.
                        int affected = context.getContentResolver().update(
                                DbContract.newsUri, values, "link=?",
                                new String[]{fields[0]}
                        );
                        if (affected == 0) {
                            context.getContentResolver().insert(DbContract.newsUri, values);
                        }
                    }
                }

            } else if (feedId > 0) {
                // Reached only for circusF1Id, whose id is positive; its URL goes to the parser
                // without the empty check used on the RSS path.
                String feedUrl = getFeedUrl(context, feedId);
                CircusFeedParser parser = new CircusFeedParser(feedUrl);
                List circusItems = parser.parse();

                // If parse returns null, this call throws and the outer catch handles it, so the
                // timestamp is not written.
                for (Iterator it = circusItems.iterator(); it.hasNext(); ) {
                    CircusArticle article = (CircusArticle) it.next();
                    ContentValues values = new ContentValues();
                    String[] fields = parseCircusItem(article, feedId, showSource);

                    values.put("link", fields[0]);
                    values.put("header", fields[1]);
                    values.put("date", fields[2]);
                    values.put("text", fields[3]);
                    values.put("foto", fields[4]);

                    int affected = context.getContentResolver().update(
                            DbContract.newsUri, values, "link=?",
                            new String[]{fields[0]}
                    );
                    if (affected == 0) {
                        context.getContentResolver().insert(DbContract.newsUri, values);
                    }
                }
            }

            // Written on every run that reaches this point, including runs that stored nothing, so
            // isNewsFresh reports true for the next two hours. commit() writes synchronously.
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("NEWS_LAST_UPDATE", String.valueOf(Calendar.getInstance().getTimeInMillis()));
            editor.commit();

        } catch (Exception e) {
            // Any failure, whether from parsing or from the content resolver, is logged and skips
            // the NEWS_LAST_UPDATE write, so the stored time remains that of the last run that
            // completed.
            Log.e("gpstats.data_updates", ErrorUtils.stackTraceString(e));
        }
    }

    /**
     * Turns one RSS entry into {link, header, date, text, foto}: getLink fills the link slot,
     * getTitle the header, getPubDate the date and getDescription the text. On any exception the
     * slots set so far are kept and the rest stay "", so a partly filled array can be returned.
     */
    public String[] parseRssItem(ExtendedStats entry, int sourceId, boolean showSource) {
        // Five slots in the fixed order that updateNews stores: link, header, date, text, foto.
        String[] result = {"", "", "", "", ""};

        if (entry != null) {
            try {
                result[0] = entry.getLink().trim();
                // HTML entities are decoded to plain text, e.g. "A &amp; B" becomes "A & B".
                result[1] = Html.fromHtml(entry.getTitle().trim()).toString().trim();
                result[2] = DateUtils.convertHttpDate(entry.getPubDate().trim(), null, null);
                // The description is sanitized first, then its HTML is decoded to plain text, with
                // a trim on each pass.
                result[3] = Html.fromHtml(sanitizer.sanitize(
                        entry.getDescription()).getText().toString().trim()).toString().trim();

                // Source tags are prepended after sanitizing, so the colorText markup is stored as
                // produced. Each source takes its image from either the thumbnail or the enclosure.
                switch (sourceId) {
                // An id with no case here leaves foto as "" and adds no source tag.
                case bbcSourceId:
                    result[4] = entry.getThumbnailUrl();
                    if (showSource) {
                        result[3] = FormatUtils.colorText("[BBC Sport] ", "GREY") + result[3];
                    }
                    break;

                case planetF1Id:
                    result[4] = entry.getThumbnailUrl();
                    if (showSource) {
                        result[3] = FormatUtils.colorText("[PlanetF1] ", "GREY") + result[3];
                    }
                    break;

                case autosportId:
                    result[4] = entry.getEnclosureUrl();
                    if (showSource) {
                        result[3] = FormatUtils.colorText("[Autosport] ", "GREY") + result[3];
                    }
                    break;

                case crashNetId:
                    result[4] = entry.getEnclosureUrl();
                    if (showSource) {
                        result[3] = FormatUtils.colorText("[Crash.net] ", "GREY") + result[3];
                    }
                    break;

                case theRaceId:
                    result[4] = entry.getThumbnailUrl();
                    if (showSource) {
                        result[3] = FormatUtils.colorText("[TheRace] ", "GREY") + result[3];
                    }
                    break;

                case wtf1Id:
                    result[4] = entry.getThumbnailUrl();
                    if (showSource) {
                        result[3] = FormatUtils.colorText("[WTF1] ", "GREY") + result[3];
                    }
                    break;

                // This source keeps no image: foto stays "", and the link is replaced by the
                // untrimmed getLink value.
                case f1iId:
                    result[0] = entry.getLink();
                    if (showSource) {
                        result[3] = FormatUtils.colorText("[F1i.com] ", "GREY") + result[3];
                    }
                    break;

                case raceFansId:
                    result[4] = entry.getThumbnailUrl();
                    if (showSource) {
                        result[3] = FormatUtils.colorText("[RaceFans] ", "GREY") + result[3];
                    }
                    break;

                case racerId:
                    result[4] = entry.getThumbnailUrl();
                    if (showSource) {
                        result[3] = FormatUtils.colorText("[Racer] ", "GREY") + result[3];
                    }
                    break;

                // All the Motorsport language editions take the enclosure as the image and use the
                // same tag.
                case motorsportEnId:
                    result[4] = entry.getEnclosureUrl();
                    if (showSource) {
                        result[3] = FormatUtils.colorText("[Motorsport] ", "GREY") + result[3];
                    }
                    break;

                case motorsportDeId:
                    result[4] = entry.getEnclosureUrl();
                    if (showSource) {
                        result[3] = FormatUtils.colorText("[Motorsport] ", "GREY") + result[3];
                    }
                    break;

                case motorsportFrId:
                    result[4] = entry.getEnclosureUrl();
                    if (showSource) {
                        result[3] = FormatUtils.colorText("[Motorsport] ", "GREY") + result[3];
                    }
                    break;

                case motorsportItId:
                    result[4] = entry.getEnclosureUrl();
                    if (showSource) {
                        result[3] = FormatUtils.colorText("[Motorsport] ", "GREY") + result[3];
                    }
                    break;

                case motorsportEsId:
                    result[4] = entry.getEnclosureUrl();
                    if (showSource) {
                        result[3] = FormatUtils.colorText("[Motorsport] ", "GREY") + result[3];
                    }
                    break;

                case motorsportRuId:
                    result[4] = entry.getEnclosureUrl();
                    if (showSource) {
                        result[3] = FormatUtils.colorText("[Motorsport] ", "GREY") + result[3];
                    }
                    break;

                case motorsportPlId:
                    result[4] = entry.getEnclosureUrl();
                    if (showSource) {
                        result[3] = FormatUtils.colorText("[Motorsport] ", "GREY") + result[3];
                    }
                    break;

                case f1InGeneraleId:
                    result[4] = entry.getEnclosureUrl();
                    if (showSource) {
                        result[3] = FormatUtils.colorText("[F1InGenerale] ", "GREY") + result[3];
                    }
                    break;

                // The custom feed gets no source tag. The enclosure is preferred for the image, with
                // the thumbnail as the fallback, and the chosen value must contain "http" or foto
                // stays "".
                case customFeedId:
                    if (entry.getEnclosureUrl() != null && entry.getEnclosureUrl().length() > 0
                            && entry.getEnclosureUrl().contains("http")) {
                        result[4] = entry.getEnclosureUrl();
                    } else if (entry.getThumbnailUrl() != null && entry.getThumbnailUrl().length() > 0
                            && entry.getThumbnailUrl().contains("http")) {
                        result[4] = entry.getThumbnailUrl();
                    }
                    break;
                }
            } catch (Exception e) {
                // skip malformed entries
            }
        }
        return result;
    }

    /**
     * Turns one article from the Circus parser into the same five slots as parseRssItem, taking
     * the image from getImageUrl for circusF1Id and the custom feed. On an exception, the slots
     * set so far are kept and the rest stay "".
     */
    public String[] parseCircusItem(CircusArticle article, int sourceId, boolean showSource) {
        String[] result = {"", "", "", "", ""};

        if (article != null) {
            try {
                result[0] = article.getLink().trim();
                result[1] = Html.fromHtml(article.getTitle().trim()).toString().trim();
                result[2] = DateUtils.convertHttpDate(article.getDate().trim(), null, null);
                result[3] = Html.fromHtml(sanitizer.sanitize(article.getDescription()).getText().toString().trim()).toString().trim();

                switch (sourceId) {
                case circusF1Id:
                    result[4] = article.getImageUrl();
                    // Cut the trailing summary notice from CircusF1 descriptions
                    String[] parts = result[3].split("Questo è solo il sommario");
                    if (parts != null || parts.length == 2) {
                        result[3] = parts[0];
                    }
                    // The tag is added after the cut, so the split never sees it.
                    if (showSource) {
                        result[3] = FormatUtils.colorText("[CircusF1] ", "GREY") + result[3];
                    }
                    break;

                case customFeedId:
                    // The custom feed gets the image but no source tag.
                    result[4] = article.getImageUrl();
                    break;
                }
            } catch (Exception e) {
                // skip malformed entries
            }
        }
        return result;
    }

    /**
     * Maps a feed source ID to its RSS URL.
     */
    public String getFeedUrl(Context context, int feedId) {
        // Unknown ids, including 0, reach the final return of "".
        switch (feedId) {
        case bbcSourceId:
            return "https://feeds.bbci.co.uk/sport/formula1/rss.xml";
        case autosportId:
            return "https://www.autosport.com/rss/feed/f1";
        case crashNetId:
            return "https://www.crash.net/rss/f1";
        case planetF1Id:
            return "https://www.planetf1.com/feed";
        case racerId:
            return "https://racer.com/category/f1/rss";
        case raceFansId:
            return "https://www.racefans.net/feed";
        case theRaceId:
            return "https://the-race.com/category/formula-1/rss";
        case circusF1Id:
            return "https://feeds.feedburner.com/CircusFormula1";
        case wtf1Id:
            return "https://wtf1.com/rss/";
        case f1iId:
            return "https://en.f1i.com/feed";
        case f1InGeneraleId:
            return "https://f1ingenerale.com/feed/";
        case motorsportEnId:
            return "https://www.motorsport.com/rss/f1/news/";
        case motorsportDeId:
            return "https://de.motorsport.com/rss/f1/news/";
        case motorsportFrId:
            return "https://fr.motorsport.com/rss/f1/news/";
        case motorsportItId:
            return "https://it.motorsport.com/rss/f1/news/";
        case motorsportEsId:
            return "https://es.motorsport.com/rss/f1/news/";
        case motorsportRuId:
            return "https://ru.motorsport.com/rss/f1/news/";
        case motorsportPlId:
            return "https://pl.motorsport.com/rss/f1/news/";
        case customFeedId:
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            String customUrl = settings.getString("pref_news_feed_custom", "");
            // Accepted only when non-empty and containing "http"; otherwise "" is returned, which
            // makes updateNews skip parsing on the RSS path.
            if (customUrl != null && customUrl.length() > 0 && customUrl.contains("http")) {
                return customUrl;
            }
            return "";
        }
        return "";
    }

    public String[] buildNewsLabels() {
        String[] labels;

        if (newsItems.size() > 0) {
            labels = new String[newsItems.size()];
            for (int i = 0; i < newsItems.size(); i++) {
                // A four-digit zero-padded index prefixes each key, so index 7 with key "abc"
                // gives "0007abc". Each element must be a StatsRecord, or the cast throws.
                labels[i] = String.format("%04d", i) +
                        ((StatsRecord) newsItems.get(i)).getKey();
            }
        } else {
            // An empty list still yields one label, "0000 ", so callers never get a zero-length
            // array.
            labels = new String[]{String.format("%04d", 0) + " "};
        }

        return labels;
    }

    /**
     * Builds index labels for the standings list.
     */
    public String[] buildStandingIndexes() {
        String[] labels;

        // Labels are the indexes "0" to "n-1"; an empty list gives the single label " " instead of
        // an empty array.
        if (standingRows.size() > 0) {
            labels = new String[standingRows.size()];
            for (int i = 0; i < standingRows.size(); i++) {
                labels[i] = String.valueOf(i);
            }
        } else {
            labels = new String[]{" "};
        }

        return labels;
    }

    /**
     * Builds index labels for the calendar list.
     */
    public String[] buildCalendarIndexes() {
        String[] labels;

        // Same scheme as buildStandingIndexes, applied to calendarRows.
        if (calendarRows.size() > 0) {
            labels = new String[calendarRows.size()];
            for (int i = 0; i < calendarRows.size(); i++) {
                labels[i] = String.valueOf(i);
            }
        } else {
            labels = new String[]{" "};
        }

        return labels;
    }

}
