/*
 * Exercises the content provider and DatabaseHelper through the application's ContentResolver,
 * without starting any activity. The first provider call is expected to leave a database file of
 * at least 100000 bytes. DatabaseHelper.ensureDatabase is expected to replace any smaller file.
 * The tests cover insert, query in the default order, update, raw SQL through historySumUri,
 * delete by id, and failure on an unknown path.
 */
package lt.jalvazo.gpstats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.stats.DatabaseHelper;
import lt.jalvazo.gpstats.db.DbContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Robolectric's application context, so the database lives in that application's database
     * directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Test
    public void providerCopiesTheAssetDatabaseAndServesTableRows() {
        ContentValues race = new ContentValues();
        race.put("season", 2024);
        race.put("nr", 2);
        race.put("country", "SAUDI ARABIA");
        // The same ContentValues is reused; the second insert overwrites only nr and country and
        // keeps season 2024.
        resolver.insert(DbContract.racesUri, race);
        race.put("nr", 1);
        race.put("country", "BAHRAIN");
        resolver.insert(DbContract.racesUri, race);

        // After the provider's first use, the database file must exist at full size.
        assertTrue(context.getDatabasePath("gpstats505.db").length() >= 100000);
        try (Cursor c = resolver.query(DbContract.racesUri, new String[]{"country"}, "season=?",
                new String[]{"2024"}, null)) {
            // Both rows match season 2024; nr 2 was inserted first, yet nr 1 is read first.
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("BAHRAIN", c.getString(0)); // the provider's default order is nr
        }
    }

    @Test
    public void newsUpsertByLinkKeepsOneRowPerLink() {
        for (String header : new String[]{"First", "Second"}) {
            ContentValues values = new ContentValues();
            values.put("link", "https://news.test/1");
            values.put("header", header);
            // update returns the rows changed. Zero means no row has this link yet, so the first
            // pass inserts First and the second updates it to Second.
            if (resolver.update(DbContract.newsUri, values, "link=?", new String[]{"https://news.test/1"}) == 0) {
                resolver.insert(DbContract.newsUri, values);
            }
        }
        try (Cursor c = resolver.query(DbContract.newsUri, new String[]{"header"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Second", c.getString(0));
        }
    }

    @Test
    public void historySumRunsRawSqlWithArguments() {
        TestData.insert("History", "season", 2010, "country", "Monaco", "hist_type", 1, "driver", "A B");
        TestData.insert("History", "season", 2011, "country", "Monaco", "hist_type", 1, "driver", "A B");
        TestData.insert("History", "season", 2011, "country", "Monaco", "hist_type", 2, "driver", "A B");
        try (Cursor c = resolver.query(DbContract.historySumUri, null,
                "select driver, count(*) from History where hist_type=? group by driver", new String[]{"1"}, null)) {
            c.moveToFirst();
            assertEquals(2, c.getInt(1));
        }
    }

    @Test
    public void deletingARaceByIdRemovesThatRaceAndNoResult() {
        long race = TestData.insert("Races", "season", 2024, "nr", 1, "country", "BAHRAIN");
        // A Results row whose _id equals the race's id but whose id_race is 99. The delete must
        // leave it in place.
        TestData.insert("Results", "_id", race, "id_race", 99);
        // Deleting by appended id removes exactly one row.
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(DbContract.racesUri, race), null, null));
        try (Cursor races = resolver.query(DbContract.racesUri, null, null, null, null);
             Cursor results = resolver.query(DbContract.resultsUri, null, null, null, null)) {
            assertEquals(0, races.getCount());
            assertEquals(1, results.getCount());
        }
    }

    @Test(expected = SQLException.class)
    public void unsupportedUriFails() {
        // The path names no table the provider handles.
        resolver.query(Uri.parse("content://lt.jalvazo.f1results/Nothing"), null, null, null, null);
    }

    @Test
    public void aFileUnder100000BytesIsCopiedAgain() throws Exception {
        File db = context.getDatabasePath("gpstats505.db");
        // The databases directory may not exist before any database is opened, so it is created
        // before the stub file is written.
        db.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(db)) {
            // 10 bytes is far below the 100000-byte threshold, so ensureDatabase is expected to
            // copy over this file.
            out.write(new byte[10]);
        }
        new DatabaseHelper(context).ensureDatabase();
        assertTrue(db.length() >= 100000);
    }
}
