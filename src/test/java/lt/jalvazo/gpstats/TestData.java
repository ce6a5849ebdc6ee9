/*
 * Gives the tests database rows, a looper wait and screen helpers. insert writes each row straight
 * into the database file the app's content provider opens, after a provider query has made that
 * file exist. waitFor idles the main looper and sleeps in turns until a condition holds or 5
 * seconds pass. The main-screen helpers first mark the news as just updated, then start
 * MainActivity, show a pager page by tag, or report the next started screen and one extra.
 */
package lt.jalvazo.gpstats;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import lt.jalvazo.f1results.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Test rows written straight into the database file that DBProvider opened, a wait for loaders
 * that query on a background thread, and the main screen's pages and the screens it starts.
 */
public final class TestData {

    /**
     * Only static helpers, so no instances.
     */
    private TestData() {
    }

    /** Inserts one row: insert("Drs", "name", "Lewis Hamilton", "surname", "Hamilton L", ...). */
    public static long insert(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            String column = (String) columnsAndValues[i];
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof Integer || value instanceof Long) {
                values.put(column, ((Number) value).longValue());
            } else if (value instanceof Double) {
                values.put(column, (Double) value);
            } else {
                values.put(column, value.toString());
            }
        }
        try (SQLiteDatabase db = open()) {
            return db.insertOrThrow(table, null, values);
        }
    }

    /**
     * The provider query comes first so the app has created the database file; OPEN_READWRITE
     * without the create flag would fail on a missing file. The caller must close the returned
     * database.
     */
    public static SQLiteDatabase open() {
        Context context = RuntimeEnvironment.getApplication();
        context.getContentResolver().query(lt.jalvazo.gpstats.db.DbContract.newsUri, null, null, null, null).close();
        return SQLiteDatabase.openDatabase(context.getDatabasePath("gpstats505.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    /** Starts the app's main screen with the news fresh, so that no feed is fetched. */
    public static MainActivity startMain() {
        return mainScreen().get();
    }

    /** The same start, returning the controller that can leave (destroy) the screen. */
    public static ActivityController<MainActivity> mainScreen() {
        // commit writes at once, so the activity reads this time at create and sees the news as
        // fresh.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("NEWS_LAST_UPDATE", String.valueOf(System.currentTimeMillis())).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Shows the main screen's page and returns its fragment. */
    public static Fragment page(MainActivity main, int position) {
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(position);
        // Idling lets the pager attach the page before the tag lookup, which returns null for a
        // page never instantiated.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":" + position);
    }

    /** The next screen the activity started: its simple class name, then the named extra's value. */
    public static String started(Activity activity, String extra) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The regex strips everything through the last dot, leaving the simple class name; with a
        // null extra only the name is returned, and an absent extra appends "null". The intent is
        // taken off the queue.
        return intent.getComponent().getClassName().replaceAll(".*\\.", "")
                + (extra == null ? "" : " " + intent.getExtras().get(extra));
    }

    /** Runs the main looper until the condition holds (loaders deliver from a background thread). */
    public static void waitFor(BooleanSupplier condition) {
        // Each turn idles the main looper so posted results are delivered, then checks, then
        // sleeps 10 ms for the background thread; a condition already true returns after one idle,
        // and an interrupt becomes an AssertionError.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met within 5 s");
    }
}
