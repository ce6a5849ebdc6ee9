/*
 * Robolectric tests for the news settings, the live and article web pages, and the RSS parsing and
 * update paths of NewsUpdater. A local HTTP server starts before and stops after every test,
 * serving whatever the feed field holds when the request arrives. A test therefore sets feed
 * before triggering a fetch, and points pref_news_feed_custom at feedUrl with feed id 999.
 * parseRssItem and parseCircusItem turn one parsed item into a string array, read by the
 * assertions as link, title, formatted date, text and image URL at indices 0 to 4.
 */
package lt.jalvazo.gpstats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.stats.ExtendedStats;
import feed.CircusFeedParser;
import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;

@RunWith(RobolectricTestRunner.class)
public class NewsSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private HttpServer server;
    /**
     * The handler reads this on every request, so each test sets its body before a fetch; it stays
     * empty until then.
     */
    private String feed = "";

    @Before
    public void serveFeed() throws Exception {
        // Port 0 picks a free port, which feedUrl reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feed", exchange -> {
            byte[] body = feed.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopFeed() {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private String feedUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/feed";
    }

    @Test
    public void settingsShowTheChosenFeedAndEnableTheCustomUrlOnlyFor999() {
        // 999 is the custom feed id, and the custom URL preference is enabled only while it is
        // chosen.
        prefs.edit().putString("pref_news_feed", "999").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference feed1 = (ListPreference) settings.findPreference("pref_news_feed");
        Preference custom = settings.findPreference("pref_news_feed_custom");
        assertEquals("Custom", feed1.getSummary().toString());
        assertTrue(custom.isEnabled());

        feed1.setValue("100");
        // The looper is drained so that any posted preference updates run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BBC Sport", feed1.getSummary().toString());
        assertFalse(custom.isEnabled());

        ((ListPreference) settings.findPreference("pref_circuit_size")).setValue("1");
        assertTrue(GPInfoActivity.needsRefresh);
    }

    @Test
    public void livePageLoadsItsUrlAndKeepsItsSettingsWhenRecreated() {
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class).setup();
        WebView web = controller.get().findViewById(R.id.nz_webView);
        assertEquals("http://www.formula1.com/content/fom-website/en/f1-live.html", shadowOf(web).getLastLoadedUrl());

        // recreate() destroys and rebuilds the activity, so the settings and client checked below
        // belong to the new WebView.
        web = controller.recreate().get().findViewById(R.id.nz_webView);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        assertNotNull(shadowOf(web).getWebViewClient());
    }

    @Test
    public void newsTextLoadsTheItemsLinkAndKeepsItsClientWhenRecreated() {
        Intent intent = new Intent(context, NewsTextActivity.class).putExtra("NEWS_ID", 3L)
                .putExtra("NEWS_DATE", "10:00, Sunday, 3 March 2024").putExtra("NEWS_HEADER", "Header")
                .putExtra("NEWS_FOTO", "").putExtra("NEWS_LINK", "https://news.test/a").putExtra("NEWS_TEXT", "");
        ActivityController<NewsTextActivity> controller = Robolectric.buildActivity(NewsTextActivity.class, intent).setup();
        WebView web = controller.get().findViewById(R.id.nz_webView);
        assertEquals("https://news.test/a", shadowOf(web).getLastLoadedUrl());

        web = controller.recreate().get().findViewById(R.id.nz_webView);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The client returns true for a short video link, so it handles the link itself instead of
        // letting the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://youtu.be/x"));
    }

    @Test
    public void parseRssItemTakesEachSourcesImageAndTag() throws Exception {
        NewsUpdater updater = new NewsUpdater();
        ExtendedStats item = new ExtendedStats();
        item.setLink(" https://news.test/a ");
        item.setTitle("A &amp; B");
        item.setPubDate("Sun, 3 Mar 2024 15:00:00 GMT");
        item.setDescription("Text <img src=\"https://img.test/in.jpg\">");
        item.setThumbnailUrl("https://img.test/thumb.jpg");
        item.setEnclosureUrl("https://img.test/enclosure.jpg");

        // Feed 100 with the flag on: the link is trimmed, entities in the title are decoded and
        // the image comes from the thumbnail.
        String[] bbc = updater.parseRssItem(item, 100, true);
        assertEquals("https://news.test/a", bbc[0]);
        assertEquals("A & B", bbc[1]);
        // The date is written as yyyy-MM-dd HH:mm Z and compared as epoch millis, so the check
        // holds in any time zone; 1709478000000 is the pubDate's instant.
        assertEquals(1709478000000L, new SimpleDateFormat("yyyy-MM-dd HH:mm Z", Locale.ENGLISH).parse(bbc[2]).getTime());
        // The img tag and the space before it are removed, and a grey source tag goes in front.
        assertEquals("<font color=\"GREY\">[BBC Sport] </font>Text", bbc[3]);
        assertEquals("https://img.test/thumb.jpg", bbc[4]);

        // Feed 110 with the flag off gives no tag, and the enclosure wins over the thumbnail.
        String[] autosport = updater.parseRssItem(item, 110, false);
        assertEquals("Text", autosport[3]);
        assertEquals("https://img.test/enclosure.jpg", autosport[4]);

        // Feed 500 keeps the link untrimmed and sets no image at all.
        String[] f1i = updater.parseRssItem(item, 500, true);
        assertEquals(" https://news.test/a ", f1i[0]);
        assertEquals("<font color=\"GREY\">[F1i.com] </font>Text", f1i[3]);
        assertEquals("", f1i[4]);

        // Feed 999 shows no tag even with the flag on. Its image is the enclosure, falling back to
        // the thumbnail once the enclosure is empty.
        String[] custom = updater.parseRssItem(item, 999, true);
        assertEquals("Text", custom[3]);
        assertEquals("https://img.test/enclosure.jpg", custom[4]);
        item.setEnclosureUrl("");
        assertEquals("https://img.test/thumb.jpg", updater.parseRssItem(item, 999, true)[4]);
    }

    @Test
    public void malformedFeedAndUnknownFeedIdLeaveStoredNewsAlone() {
        // A stored row already marked read, which a failed update must leave as it is.
        TestData.insert("News", "link", "https://news.test/old", "header", "Old", "read", 1);
        // The second item is cut off, so the feed cannot be parsed.
        feed = "<rss><channel><item><title>New</title><link>https://news.test/new</link></item>"
                + "<item><title>Broken</channel></rss>";
        prefs.edit().putString("pref_news_feed", "999").putString("pref_news_feed_custom", feedUrl())
                .putString("NEWS_LAST_UPDATE", "5").commit();
        new NewsUpdater().updateNews(context, "", 1);
        // The failed update is not recorded, so NEWS_LAST_UPDATE keeps its old value.
        assertEquals("5", prefs.getString("NEWS_LAST_UPDATE", ""));

        // A feed id with no known source must also leave the table alone.
        prefs.edit().putString("pref_news_feed", "123").commit();
        new NewsUpdater().updateNews(context, "", 1);

        // Still one row, with its header and read flag unchanged.
        try (Cursor c = context.getContentResolver().query(DbContract.newsUri, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Old", c.getString(c.getColumnIndex("header")));
            assertEquals(1, c.getInt(c.getColumnIndex("read")));
        }
    }

    @Test
    public void circusSummaryIsCutAtItsNotice() throws Exception {
        // The description holds escaped HTML: text, an image tag and a trailing notice sentence
        // that the summary must stop before.
        feed = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss><channel><item><title>T</title>"
                + "<link>https://circus.test/1</link><pubDate>Sun, 3 Mar 2024 15:00:00 GMT</pubDate>"
                + "<description>Summary text &lt;img src=\"https://img.test/c.jpg\"&gt; "
                + "Questo \u00e8 solo il sommario. Leggi tutto</description></item></channel></rss>";
        // CircusFeedParser fetches the served feed itself, and its first item goes through
        // parseCircusItem as feed 600.
        String[] fields = new NewsUpdater().parseCircusItem(new CircusFeedParser(feedUrl()).parse().get(0), 600, true);
        assertEquals("https://circus.test/1", fields[0]);
        // The text stops before the notice and loses the image tag but keeps the space before it;
        // the image URL comes from the tag's src.
        assertEquals("<font color=\"GREY\">[CircusF1] </font>Summary text ", fields[3]);
        assertEquals("https://img.test/c.jpg", fields[4]);
    }
}
