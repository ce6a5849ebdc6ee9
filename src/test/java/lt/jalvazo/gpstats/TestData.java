package lt.jalvazo.gpstats;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Test rows written straight into the database file that DBProvider opened, and a wait for
 * loaders that query on a background thread.
 */
public final class TestData {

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

    public static SQLiteDatabase open() {
        Context context = RuntimeEnvironment.getApplication();
        context.getContentResolver().query(lt.jalvazo.gpstats.db.DbContract.newsUri, null, null, null, null).close();
        return SQLiteDatabase.openDatabase(context.getDatabasePath("gpstats505.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    /** Starts the app's main screen with the news fresh, so that no feed is fetched. */
    public static MainActivity startMain() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("NEWS_LAST_UPDATE", String.valueOf(System.currentTimeMillis())).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds (loaders deliver from a background thread). */
    public static void waitFor(BooleanSupplier condition) {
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
