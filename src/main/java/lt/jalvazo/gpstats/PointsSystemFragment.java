/*
 * Builds a points-system table from rows queried off the main thread and appends them to the
 * fragment's layout. Once the activity exists, onActivityCreated starts LoadPointsTask. Its
 * background step fetches a cursor from the history provider. Its main-thread step either closes
 * that cursor (fragment detached) or hands it to populateTable. populateTable appends rows into
 * the container found through viewHelper, so onCreateView has to have run first, which the
 * fragment lifecycle ensures before onActivityCreated. The host activity must implement
 * OnPointsSystemListener or attaching fails.
 */
package lt.jalvazo.gpstats;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;

import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;
import app.util.FormatUtils;

public class PointsSystemFragment extends Fragment {
    /**
     * Host activity cast in onAttach; the interface declares no methods, so the cast only checks
     * the host's type.
     */
    OnPointsSystemListener listener;
    /**
     * Wraps the inflated fragment view; set in onCreateView and used later by populateTable to
     * find the table container.
     */
    AQuery viewHelper;
    
    public interface OnPointsSystemListener {
        
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so viewHelper and the table container already exist when the
        // task's result is posted; the activity serves as the context for the content resolver.
        new LoadPointsTask(getActivity()).execute();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that doesn't implement the interface fails here with a ClassCastException
            // instead of at some later use.
            listener = (OnPointsSystemListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSelectedListener");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        final View pointsView = inflater.inflate(R.layout.fragment_pts_sys,
            container, false);
        viewHelper = new AQuery(getActivity(), pointsView);
        return pointsView;
    }
    
    /**
     * Queries in doInBackground and builds views in onPostExecute; mCursor carries the cursor
     * between the two, and AsyncTask makes the value written on the worker thread visible on the
     * main thread.
     */
    private class LoadPointsTask extends AsyncTask<String, Void, Boolean> {
        Context context;
        /**
         * Owned by the task: closed in onPostExecute when the fragment is no longer added,
         * otherwise at the end of populateTable.
         */
        Cursor mCursor;
        
        public LoadPointsTask(Context c) {
            super();
            context = c;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            // A fragment that left its activity before the query ended only closes the cursor.
            if (!isAdded()) {
                if (mCursor != null)
                    mCursor.close();
                return;
            }
            populateTable(result);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return queryPoints(params);
        }
        
        protected Boolean queryPoints(String... params)  {
            // Ordering by count then _id puts every count 1 row before every count 2 row, which
            // lets populateTable add each section header once, at the first row of its group.
            String sel = "select * from dstats " +
                    "where type=10 " +
                    " order by count, _id";
            // The whole statement goes in the selection argument, with null projection, selection
            // arguments and sort order; a null cursor is handled by the check in populateTable.
            mCursor = context.getContentResolver().query( DbContract.historySumUri,
                null, sel, null, null);
            
            return false;
            
        }
            
        protected void populateTable(Boolean result) {
            
            // Each flag keeps the header and caption row for its group to at most one, added at
            // the first row with that count value.
            boolean driversHeaderAdded = false;
            boolean constructorsHeaderAdded = false;
            
            // Header, caption and data rows are all appended to this one container in cursor
            // order.
            ViewGroup table = ((ViewGroup)viewHelper.id(R.id.p_s_main_ll).getView());
            if(mCursor!=null) {
                while(mCursor.moveToNext()) {
                    
                    // For the first count 1 row, a drivers header and an italic caption row are
                    // added before that row's own data row.
                    if(!driversHeaderAdded && mCursor.getInt(mCursor.getColumnIndex("count"))==1) {
                        // With a parent given, inflate attaches the layout and returns the parent,
                        // so findViewById searches the whole table and returns the first match;
                        // setting the id to 0 afterwards keeps a later lookup from hitting this
                        // header again.
                        TextView header = (TextView)getActivity().getLayoutInflater().
                            inflate(R.layout.table_header, table).
                             findViewById(R.id.table_head_textView);
                        header.setText(getString(R.string.vv_pts_sys_d));
                        header.setId(0); 
                    
                        View root = getActivity().getLayoutInflater().
                            inflate(R.layout.table_row_pts_sys, table);
                        TextView r1 = (TextView)root.findViewById(R.id.table_row_ps1_textView); 
                        r1.setText(
                            Html.fromHtml(
                              FormatUtils.italic(getString(R.string.vv_pts_sys_c1))));
                        r1.setId(0);
                        TextView r2 = (TextView)root.findViewById(R.id.table_row_ps2_textView); 
                        r2.setText(
                            Html.fromHtml(
                              FormatUtils.italic(getString(R.string.vv_pts_sys_c2))));
                        r2.setId(0);
                        TextView r3 = (TextView)root.findViewById(R.id.table_row_ps3_textView); 
                        r3.setText(
                            Html.fromHtml(
                              FormatUtils.italic(getString(R.string.vv_pts_sys_c3))));
                        r3.setId(0);
                        driversHeaderAdded = true;
                    } else if(!constructorsHeaderAdded && mCursor.getInt(mCursor.getColumnIndex("count"))==2) {
                        TextView header = (TextView)getActivity().getLayoutInflater().
                            inflate(R.layout.table_header, table).
                             findViewById(R.id.table_head_textView);
                        header.setText(getString(R.string.vv_pts_sys_t));
                        header.setId(0); 
                        
                        View root = getActivity().getLayoutInflater().
                            inflate(R.layout.table_row_pts_sys, table);
                        TextView r1 = (TextView)root.findViewById(R.id.table_row_ps1_textView); 
                        r1.setText(
                            Html.fromHtml(
                              FormatUtils.italic(getString(R.string.vv_pts_sys_c1))));
                        r1.setId(0);
                        TextView r2 = (TextView)root.findViewById(R.id.table_row_ps2_textView); 
                        r2.setText(
                            Html.fromHtml(
                              FormatUtils.italic(getString(R.string.vv_pts_sys_c2))));
                        r2.setId(0);
                        TextView r3 = (TextView)root.findViewById(R.id.table_row_ps3_textView); 
                        r3.setText(
                            Html.fromHtml(
                              FormatUtils.italic(getString(R.string.vv_pts_sys_c3))));
                        r3.setId(0);
                        constructorsHeaderAdded = true;
                    }
                    
                    // Rows are inflated into the shared container, so ids are cleared
                    // after use to let the next lookup find the newly added row
                    View root = getActivity().getLayoutInflater().
                        inflate(R.layout.table_row_pts_sys, table);
                    TextView r1 = (TextView)root.findViewById(R.id.table_row_ps1_textView); 
                    r1.setText(
                        Html.fromHtml(mCursor.getString(mCursor.getColumnIndex("name"))));
                    r1.setId(0);
                    
                    TextView r2 = (TextView)root.findViewById(R.id.table_row_ps2_textView); 
                    r2.setText(mCursor.getString(mCursor.getColumnIndex("country")));
                    r2.setId(0);
                    
                    TextView r3 = (TextView)root.findViewById(R.id.table_row_ps3_textView); 
                    r3.setText(mCursor.getString(mCursor.getColumnIndex("note")));
                    r3.setId(0);
                }
                // Closed once every row is added; when the query returned null there is nothing to
                // close and the table stays empty.
                mCursor.close();
            }
        }
    }
}
