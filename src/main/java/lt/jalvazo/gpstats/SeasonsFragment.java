/*
 * Lists the seasons stored in the history database with per-season counts from several tables, and
 * tells the host which season the user taps. onCreate sets an adapter with no cursor and starts
 * loader 3. onCreateLoader builds the query, onLoadFinished swaps its cursor into SeasonsAdapter,
 * and onResume restarts the loader so the list is queried again on each resume. Row binding copies
 * the season's notes and count into a SeasonHolder, which the row's click listener reads when it
 * fires.
 */
package lt.jalvazo.gpstats;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;

import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;

/**
 * SeasonsFragment
 *  
 * Displays all list of seasons in database
 */
public class SeasonsFragment extends ListFragment 
    implements LoaderManager.LoaderCallbacks {

    SeasonsAdapter adapter;
    /**
     * Base for the loader id; onCreate and onResume both use loaderId + 3, so both calls refer to
     * the same loader.
     */
    int loaderId = 0;
    OnSeasonSelectedListener listener;
    /**
     * Created over the fragment view in onActivityCreated; getView sets row text through it.
     */
    AQuery viewHelper;

    public interface OnSeasonSelectedListener {
        public void onSeasonSelected(String season, int gpCount, 
            String noteC, String noteD, String noteT);
    }

    /**
     * Besides the row's two views, keeps the values the click listener passes to onSeasonSelected.
     */
    private static class SeasonHolder {
        TextView seasonView;
        TextView countView;
        int gpCount;
        String noteC;
        String noteD;
        String noteT;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewHelper = new AQuery(getActivity(),getView());
    }

    /**
     * SeasonsAdapter
     * 
     * Prepares view for listview
     */
    private class SeasonsAdapter extends SimpleCursorAdapter {

        public SeasonsAdapter(Context context, int layout, Cursor c,
            String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            SeasonHolder holder;
            final Cursor cursor = getCursor();
            // Every row reads from the adapter's one cursor, so it is moved to this row before any
            // column is read.
            cursor.moveToPosition(position);
            
            if(convertView != null && convertView.getTag() != null) {
                holder = (SeasonHolder) convertView.getTag();
            } else {
                holder = new SeasonHolder();
                convertView = super.getView(position, convertView, parent);
                holder.seasonView = 
                    (TextView) convertView.findViewById(R.id.oy_season_textView);
                holder.countView = 
                    (TextView) convertView.findViewById(R.id.oy_count_textView);
            
                // Set only when a new holder is made; the listener reads the holder's fields when
                // clicked, so it passes the values from the latest bind of this view.
                convertView.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            listener.onSeasonSelected(
                                String.valueOf(holder.seasonView.getText()),
                                    holder.gpCount, holder.noteC, 
                                        holder.noteD, holder.noteT);
                        }
                    });
            }
            
            // Stored on every bind, including reuse, so a click reports the notes of the row
            // currently shown.
            holder.noteC = cursor.getString(cursor.getColumnIndex("note_c"));
            holder.noteD = cursor.getString(cursor.getColumnIndex("note_d"));
            holder.noteT = cursor.getString(cursor.getColumnIndex("note_t"));
            
            (viewHelper.id(holder.seasonView))
                    .text(cursor.getString(cursor.getColumnIndex("season")));
            
            // count2 is the number of OCal rows for the season; it also decides whether the count
            // line is shown.
            holder.gpCount = cursor.getInt(cursor.getColumnIndex("count2"));
            
            // For count2 12, count3 10, count4 20 and count5 10 the line reads "GP counts: 12, 10,
            // 20, 10"; a season with no OCal rows gets an empty line.
            if(holder.gpCount > 0) {
                (viewHelper.id(holder.countView))
                        .text("GP counts: " + String.valueOf(holder.gpCount) 
                                            + ", "
                                            + cursor.getString(
                                                cursor.getColumnIndex("count3"))
                                            + ", "        
                                            + cursor.getString(
                                                cursor.getColumnIndex("count4"))
                                            + ", "
                                            + cursor.getString(
                                                cursor.getColumnIndex("count5")));
            } else {
                (viewHelper.id(holder.countView))
                        .text("");
            }
              
            return convertView;
        }
    }
    
    public void swapResults(Loader loader,  Cursor data) {
        adapter.swapCursor(data);
    }
    
    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        // One row per osea season, sorted by the first column, season; the subqueries count the
        // season's OCal rows, its distinct id_ocal values in ORes, and its OChamp rows of type 1
        // and of type 2. The statement is the selection, with no arguments.
        String qry = "select season, " +
            "_id, " + 
            " (select count(nr) from OCal where season = osea.season) as count2, " + 
            " note_c, note_d, note_t, " + 
            " (select count(distinct id_ocal) from ORes where season = osea.season) as count3, " +
            " (select count(_id) from OChamp where season = osea.season " +
                "and type = 1) as count4, "+
            " (select count(_id) from OChamp where season = osea.season " +
                "and type = 2) as count5 " +
            " from osea " + 
                " order by 1 "; 
        
        CursorLoader cursorLoader;
        cursorLoader =
            new CursorLoader(getActivity(),
                DbContract.historySumUri, null, qry, null, null);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        swapResults(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Detaches the cursor the loader is releasing so the adapter no longer reads it.
        adapter.swapCursor(null);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // A host that doesn't implement OnSeasonSelectedListener fails here when attaching.
            listener = (OnSeasonSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSelectedListener");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with no cursor; the list fills when onLoadFinished swaps one in.
        adapter = new SeasonsAdapter(getActivity(),  
            R.layout.fragment_oyears, null, new String[] { "_id" },
                new int[] { R.id.oy_season_textView }, Adapter.NO_SELECTION);
        
        setListAdapter(adapter);

        LoaderManager.getInstance(this).initLoader(
            loaderId + 3, null, this);    
    }

    /**
     * Left empty; taps are handled by the listener set on each row.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {}
 
    @Override
    public void onResume() {
        super.onResume();
        // restartLoader drops the current data and runs the query again, so seasons changed while
        // the fragment was paused appear on return.
        LoaderManager.getInstance(this).restartLoader(
            loaderId + 3, null, this);        
    }
}
