/*
 * Routes content URIs under Authority to tables of the database held by DatabaseHelper, exposing
 * query, insert, update and delete through the Android ContentProvider interface. Each method
 * matches the URI against the shared static uriMatcher and maps the match code to a table name.
 * For the "/#" variants it then narrows the rows to the _id taken from the last path segment.
 * onCreate must run first, because every other method reads the dbHelper it sets. Query cursors
 * are registered for change notification on their URI, and insert and update notify that URI. Each
 * operation accepts only its own subset of codes and throws SQLException for the rest.
 */
package lt.jalvazo.gpstats.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import app.stats.DatabaseHelper;

import java.io.IOException;

public class DBProvider extends ContentProvider {
    /**
     * Set in onCreate and null until then; every data method gets its SQLiteDatabase from it.
     */
    private DatabaseHelper dbHelper;
	
	/**
	 * DbContract builds every client URI from this value, so changing it changes all the URIs the
	 * matcher will accept.
	 */
	public final static String Authority = "lt.jalvazo.f1results"; 
	
	// URI match codes
	private static final int RISTA_ALL_RACES = 1;
    private static final int RISTA_RACE_ID = 2;  
    private static final int RISTA_HISTORY = 3;
    private static final int RISTA_HISTORY_SUM = 4;
    private static final int RISTA_DRIVERS_ALL = 5;
    private static final int RISTA_DRIVERS_ID = 6;
    private static final int RISTA_DRS_ALL = 7;
    private static final int RISTA_DRS_ID = 8;
    private static final int RISTA_RESULTS = 9;
    private static final int RISTA_RESULTS_ID = 10;
    private static final int RISTA_TEAMS_ALL = 11;
    private static final int RISTA_TEAMS_ID = 12;
    private static final int RISTA_NEWS = 13;
    private static final int RISTA_NEWS_ID = 14;
    private static final int RISTA_OCAL = 15;
    private static final int RISTA_OCAL_ID = 16;
    private static final int RISTA_OCHAMP = 17;
    private static final int RISTA_OCHAMP_ID = 18;
    private static final int RISTA_ORES = 19;
    private static final int RISTA_ORES_ID = 20;
    private static final int RISTA_MODELS = 21;
    private static final int RISTA_MODELS_ID = 22;
    private static final int RISTA_OSEA = 23;
    private static final int RISTA_OSEA_ID = 24;
	
	/**
	 * Filled once in the static block and shared by all instances; match() returns NO_MATCH (-1)
	 * for any path not registered, which reaches each method's default branch and throws
	 * SQLException.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI(Authority, "Races", RISTA_ALL_RACES);
        // "#" matches one segment of digits only, so Races/12 yields RISTA_RACE_ID while Races/abc
        // yields no match.
        uriMatcher.addURI(Authority, "Races" + "/#", RISTA_RACE_ID);
        uriMatcher.addURI(Authority, "History", RISTA_HISTORY);
        // History_SUM has no "/#" form, and query runs it as raw SQL rather than as a table read.
        uriMatcher.addURI(Authority, "History_SUM", RISTA_HISTORY_SUM);
        uriMatcher.addURI(Authority, "Drivers", RISTA_DRIVERS_ALL);
        uriMatcher.addURI(Authority, "Drivers" + "/#", RISTA_DRIVERS_ID);    
        uriMatcher.addURI(Authority, "Drs", RISTA_DRS_ALL);
        uriMatcher.addURI(Authority, "Drs" + "/#", RISTA_DRS_ID);
        uriMatcher.addURI(Authority, "Results", RISTA_RESULTS);
        uriMatcher.addURI(Authority, "Results" + "/#", RISTA_RESULTS_ID);     
        uriMatcher.addURI(Authority, "Teams", RISTA_TEAMS_ALL);
        uriMatcher.addURI(Authority, "Teams" + "/#", RISTA_TEAMS_ID);         
        uriMatcher.addURI(Authority, "News", RISTA_NEWS);
        uriMatcher.addURI(Authority, "News" + "/#", RISTA_NEWS_ID);
        uriMatcher.addURI(Authority, "OSea", RISTA_OSEA);
        uriMatcher.addURI(Authority, "OSea" + "/#", RISTA_OSEA_ID);
        uriMatcher.addURI(Authority, "OCal", RISTA_OCAL);
        uriMatcher.addURI(Authority, "OCal" + "/#", RISTA_OCAL_ID);
        uriMatcher.addURI(Authority, "OChamp", RISTA_OCHAMP);
        uriMatcher.addURI(Authority, "OChamp" + "/#", RISTA_OCHAMP_ID);
        uriMatcher.addURI(Authority, "ORes", RISTA_ORES);
        uriMatcher.addURI(Authority, "ORes" + "/#", RISTA_ORES_ID);
        uriMatcher.addURI(Authority, "Models", RISTA_MODELS);
        uriMatcher.addURI(Authority, "Models" + "/#", RISTA_MODELS_ID);
    }
    
    /**
     * Deletes only from Races, OCal or Results, either by the caller's selection or, for an id
     * URI, by _id combined with it; returns the row count reported by SQLiteDatabase.delete.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;               
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String tableName = "";
        
        // Id URIs of any other table, and every other path, fall to default and throw before the
        // database is touched.
        switch (uriMatcher.match(uri)) {                                  
            case RISTA_ALL_RACES:
            	tableName = "Races";
                break;
                
            case RISTA_OCAL:
            	tableName = "OCal";
                break;
            
            case RISTA_RESULTS:
            	tableName = "Results";
                break;

            case RISTA_RACE_ID:
                tableName = "Races";
                // The id is ANDed with any caller selection, which is wrapped in parentheses so an
                // OR inside it cannot widen the match; e.g. Races/7 with selection "nr>3" becomes
                // _id=7 AND (nr>3), and with an empty selection just _id=7.
                selection = "_id=" + uri.getLastPathSegment() + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ')');
                break;

            case RISTA_RESULTS_ID:
                tableName = "Results";
                selection = "_id=" + uri.getLastPathSegment() + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ')');
                break;
            
            default:
                throw new SQLException("Unsupported URI: " + uri);
        }

		// A null selection makes SQLiteDatabase.delete remove every row, so a whole-table URI with
		// no selection empties that table.
		count = db.delete(tableName, selection, selectionArgs);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    /**
     * Accepts only the whole-table URIs of Races, Results, OCal, OChamp, ORes, News and Drs; the
     * new row id is appended to the request URI, so inserting into News as row 42 returns News/42.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId;
        String tableName = "";
        
        switch (uriMatcher.match(uri)) {
	        case RISTA_ALL_RACES:
	        	tableName = "Races";        	
	            break;
	        
	        case RISTA_RESULTS:
	        	tableName = "Results";        	
	            break;
	        
	        case RISTA_OCAL:
	        	tableName = "OCal";        	
	            break;
	            
	        case RISTA_OCHAMP:
	        	tableName = "OChamp";        	
	            break;
	        
	        case RISTA_ORES:
	        	tableName = "ORes";        	
	            break;
	            
	        case RISTA_NEWS:
	        	tableName = "News";        	
	            break;
	         
	        case RISTA_DRS_ALL:
	        	tableName = "Drs";        	
	            break;
	            
            default:
                throw new SQLException("Unsupported URI: " + uri);
        }
        
        // With a null nullColumnHack an empty ContentValues cannot insert a row; on failure insert
        // returns -1 and the returned URI then ends in /-1.
        rowId = db.insert(tableName, null, values);
        // Sent after the write so cursors that query registered on this URI are told the data
        // changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public boolean onCreate() {
    	// The helper must exist before any data method runs, and ensureDatabase is called before
    	// openDatabase.
    	dbHelper = new DatabaseHelper(getContext());
        try {
            dbHelper.ensureDatabase();
        } catch (Error e) {
            throw new Error("Unable to create database");
        }
        
        dbHelper.openDatabase();      
    	return true;
    }

    /**
     * Builds the SELECT with SQLiteQueryBuilder, passing the caller's projection, selection and
     * arguments through. Whole-table URIs get a per-table default sortOrder only when the caller
     * gives none. Id URIs get an _id condition through appendWhere, which the builder ANDs with
     * the caller's selection.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
    	Cursor c = null;
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    	SQLiteDatabase db = dbHelper.getReadableDatabase();    	
    	
    	switch (uriMatcher.match(uri)) {
    		case RISTA_ALL_RACES:
                qb.setTables("Races");
                if (TextUtils.isEmpty(sortOrder)) {
                    // E.g. racesUri with a null sortOrder is ordered by nr, while any sortOrder
                    // the caller supplies replaces the default entirely.
                    sortOrder = "nr";
                }
            break;
             
            case RISTA_RACE_ID:
                qb.setTables("Races");
                qb.appendWhere("_id = " + uri.getLastPathSegment());
                break;
                
            case RISTA_HISTORY: 
                qb.setTables("History");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "season desc";
                }
                break;
                
            case RISTA_HISTORY_SUM: 
            	// Bypasses the builder: selection must hold a full SQL statement and selectionArgs
            	// its parameters, projection and sortOrder are ignored, and the cursor gets no
            	// notification URI.
            	c = db.rawQuery(selection, selectionArgs);
                return c;
            
            case RISTA_DRS_ALL:
            	qb.setTables("Drs");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "surname";
                }
                break;
                
            case RISTA_DRS_ID:
            	qb.setTables("Drs");
                qb.appendWhere("_id = " + uri.getLastPathSegment());
                break;
                
            case RISTA_DRIVERS_ALL:
            	qb.setTables("Drivers");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "surname";
                }
                break;
                
            case RISTA_DRIVERS_ID:
            	qb.setTables("Drivers");
                qb.appendWhere("_id = " + uri.getLastPathSegment());
                break;
                
            case RISTA_TEAMS_ALL:
            	qb.setTables("Teams");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "name";
                }
                break;
                
            case RISTA_TEAMS_ID:
            	qb.setTables("Teams");
                qb.appendWhere("_id = " + uri.getLastPathSegment());
                break;
                
            case RISTA_RESULTS:
            	qb.setTables("Results");
                if (TextUtils.isEmpty(sortOrder)) {
                    // Rows with equal grid are ordered by _id.
                    sortOrder = "grid, _id"; 
                }
                break;
                
            case RISTA_RESULTS_ID:
            	qb.setTables("Results");
                qb.appendWhere("_id = " + uri.getLastPathSegment());
                break;
                
            case RISTA_NEWS:
            	qb.setTables("News");
                if (TextUtils.isEmpty(sortOrder)) {
                    // Newest first; rows that share a date are ordered by descending _id.
                    sortOrder = "date desc, _id desc"; 
                }
                break;
                
            case RISTA_NEWS_ID:
            	qb.setTables("News");
                qb.appendWhere("_id = " + uri.getLastPathSegment());
                break;
                
            case RISTA_OSEA:
            	qb.setTables("OSea");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "season";
                }
                break;
                
            case RISTA_OSEA_ID:
            	qb.setTables("OSea");
                qb.appendWhere("_id = " + uri.getLastPathSegment());
                break;
                
            case RISTA_OCAL:
            	qb.setTables("OCal");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "nr";
                }
                break;
                
            case RISTA_OCAL_ID:
            	qb.setTables("OCal");
                qb.appendWhere("_id = " + uri.getLastPathSegment());
                break;
                
            case RISTA_OCHAMP:
            	qb.setTables("OChamp");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "pos"; 
                }
                break;
                
            case RISTA_OCHAMP_ID:
            	qb.setTables("OChamp");
                qb.appendWhere("_id = " + uri.getLastPathSegment());
                break;
                
            case RISTA_ORES:
            	qb.setTables("ORes");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "pos_i";
                }
                break;
                
            case RISTA_ORES_ID:
            	qb.setTables("ORes");
                qb.appendWhere("_id = " + uri.getLastPathSegment());
                break;
                
            case RISTA_MODELS:
            	qb.setTables("Models");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id";
                }
                break;
                
            case RISTA_MODELS_ID:
            	qb.setTables("Models");
                qb.appendWhere("_id = " + uri.getLastPathSegment());
                break;
                
            default:
                throw new SQLException("Unsupported URI: " + uri);
		}     
    	try {
    		// groupBy and having are null, so rows come back unaggregated in the sortOrder chosen
    		// above.
    		c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            // Ties the cursor to notifyChange calls on the same URI from insert and update.
            c.setNotificationUri(getContext().getContentResolver(), uri);
    	} catch (SQLException e) {   		
    	}
    	return c;
    }

    /**
     * Updates Races, OCal, Results, OSea, Teams, Drs or News by the caller's selection. Only News
     * also accepts an id URI, whose id is ANDed with the selection as in delete. Returns the
     * affected row count after notifying the request URI.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        SQLiteDatabase db = dbHelper.getWritableDatabase(); 
        String tableName = "";
        
        switch (uriMatcher.match(uri)) {
           case RISTA_ALL_RACES:
                tableName = "Races";        	
            break;
            
           case RISTA_OCAL:
           	tableName = "OCal";       	
            break;
            
            case RISTA_RESULTS:
            	tableName = "Results";
                break;
                
            case RISTA_OSEA:
            	tableName = "OSea";
            	break;
            	
            case RISTA_TEAMS_ALL:
            	tableName = "Teams";
            	break;
            	
            case RISTA_DRS_ALL:
            	tableName = "Drs";
            	break;
            	
            case RISTA_NEWS: 
            	tableName = "News";
            break;
            
            
            case RISTA_NEWS_ID:  
            	tableName = "News";
                selection = "_id=" + uri.getLastPathSegment() + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ')');
            break;
            
            default:
                throw new SQLException("Unsupported URI: " + uri);
        }
		// A null selection updates every row of the table.
		count = db.update(tableName, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }   
}
