/*
 * Keeps a prebuilt SQLite database, copied from the app assets under the same file name, in the
 * app's databases directory and opens it read-only. ensureDatabase should run before openDatabase:
 * it probes the existing file and copies the asset when the file cannot be opened or is too small.
 * onCreate and onUpgrade are empty, so the tables come only from the copied asset, never from SQL
 * run here.
 */
package app.stats;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

  private String databasePath;
  private static String DB_NAME = "gpstats505.db";
  private final Context context;
  private SQLiteDatabase database;

  public DatabaseHelper(Context c) {
    super(c, DB_NAME, null, 1);
    this.context = c;
    // The path ends with a slash so that DB_NAME can be appended directly.
    this.databasePath = context.getApplicationInfo().dataDir
      + "/databases/";
  }

  private boolean databaseExists() {
    SQLiteDatabase db = null;
    try {
      String databaseFullPath = databasePath + DB_NAME;
      db = SQLiteDatabase.openDatabase(databaseFullPath, null, SQLiteDatabase.OPEN_READONLY);
      File databaseFile = new File(databasePath + DB_NAME);
      // A file this small is treated as an incomplete copy.
      if (databaseFile.length() < 100000) {
        // The handle is closed before the file is deleted, and returning false makes
        // ensureDatabase copy a fresh file.
        db.close();
        databaseFile.delete();
        return false;
      }
    } catch (SQLiteException e) {
      // database doesn't exist yet.
    }
    if (db != null) {
      db.close();
    }
    // True only when the open succeeded and the size check passed; a failed open leaves db null.
    return db != null ? true : false;
  }

  /**
   * Copies the database from assets to the databases dir.
   */
  private void copyDatabase() throws IOException {
    InputStream dbInputStream = context.getAssets().open(DB_NAME);
    String fullDatabaseFile = databasePath + DB_NAME;
    OutputStream dbOutputStream = new FileOutputStream(fullDatabaseFile);
    try {
      // Transfer database from input to output stream.
      byte[] buffer = new byte[1024];
      int length;
      while ((length = dbInputStream.read(buffer)) > 0) {
        dbOutputStream.write(buffer, 0, length);
      }
      dbOutputStream.flush();
    } finally {
      dbOutputStream.close();
      dbInputStream.close();
    }
  }

  public void ensureDatabase() {
    if (!databaseExists()) {
      // The directory is created first because FileOutputStream cannot create a file in a missing
      // directory.
      File file = new File(databasePath);
      if (!file.exists()) {
        file.mkdir();
      }
      try {
        copyDatabase();
      } catch (IOException e) {
        // A copy failure is rethrown as an Error, which handlers that catch only Exception do not
        // intercept.
        throw new Error("Error copying database");
      }
    }
  }

  /**
   * Opens the database read-only.
   */
  public void openDatabase() {
    this.database = SQLiteDatabase.openDatabase(databasePath + DB_NAME, null,
      SQLiteDatabase.OPEN_READONLY);
  }

  @Override
  public synchronized void close() {
    // Closes the handle from openDatabase as well as whatever the base helper holds.
    if (this.database != null) {
      this.database.close();
    }
    super.close();
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
