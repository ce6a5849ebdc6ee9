/*
 * Shows one car model. onActivityCreated reads MOD_ID, works out the photo size from the screen
 * width and starts ModelLoadTask. The task queries the models provider by _id on a background
 * thread and keeps the cursor in a field. Back on the main thread it either fills the views
 * through viewBinder or, when cancelled, just closes the cursor. detached, set in onPause and
 * onDestroy, is the only thing that stops a late result from touching the views. The cursor is
 * closed on every path through showModel or onCancelled.
 */
package lt.jalvazo.gpstats;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;
import app.ui2.SimpleViewBuilder;

/**
 * Shows one model's photo and stats, loaded by MOD_ID in the background. The host must implement
 * ModelListener, an empty interface used only as a type check.
 */
public class ModelPageFragment extends Fragment {
    
    /**
     * The interface has no methods, so this reference is never called.
     */
    ModelListener listener;
    long modId;
    SimpleViewBuilder viewBinder;
    ModelLoadTask loadTask;
    int screenWidth;
    int imageHeight;
    /**
     * Only ever set to true here; showModel reads it on the main thread.
     */
    boolean detached = false;
    
    public interface ModelListener {
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement ModelListener makes attach throw ClassCastException.
            listener = (ModelListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                        + " must implement OnSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_models, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments must be non-null, so the fragment has to be created with an arguments
        // Bundle.
        modId = getArguments().getLong("MOD_ID", 0);
        // Width in pixels of the default display, not of this view.
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // Integer 16:9 height. A 1080 px width gives 1080 * 9 / 16 = 607.
        imageHeight = screenWidth * 9 / 16;
        // A MOD_ID of 0 or missing loads nothing and leaves viewBinder null.
        if (modId > 0) {
            viewBinder = new SimpleViewBuilder(getActivity(), this.getView());
            loadModel();
        }
    }


    @Override
    public void onDestroy() {
    	// Once set, showModel leaves the views alone even if the task finishes later.
    	detached = true;
    	super.onDestroy();
    }

    @Override
    public void onPause() {
    	detached = true;
    	// Cancelling also interrupts a running query. A cancelled AsyncTask does not call
    	// onPostExecute.
    	if (loadTask != null) {
    		loadTask.cancel(true);
    	}
    	super.onPause();
    }

    // Model loading
    
    public void loadModel() {
        // Needs viewBinder and modId set, which onActivityCreated does first; each call makes a
        // new task because an AsyncTask executes only once.
        loadTask = new ModelLoadTask(getActivity());
		loadTask.execute(modId);
    }

    private class ModelLoadTask extends AsyncTask<Long, Void, Boolean> {
    	
    	Context context;
        Cursor cursor;
        
        public ModelLoadTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            // Runs on the background thread; the cursor it leaves in the field is read on the main
            // thread afterwards.
            return queryModel(params);
        }

        @Override
        protected void onPostExecute(Boolean success) {
        	showModel(success);
        }

        /**
         * Looks up one row by bound _id and keeps the cursor for showModel. Returns false on a
         * null cursor or no matching row.
         */
        protected Boolean queryModel(Long... params) {
            // The id is bound as a selection argument, so modId 42 becomes "42", and all columns
            // are requested.
            Cursor c = context.getContentResolver().query(DbContract.modelsUri,
                    new String[]{"*"}, "_id = ?",
                    new String[]{String.valueOf(params[0])}, null);
            cursor = c;
            return c!=null ? c.moveToFirst() : false;
        }

        protected void showModel(Boolean success) {
            // A detached page or a failed query skips every view update but still closes any
            // cursor.
            if (!detached && success) {
                // Any exception from the photo step is ignored, so the text fields below still get
                // filled.
                try {
                	// The URL is a fixed base followed by the foto column and .jpg; the image is
                	// scaled to the full screen width and the 16:9 height from onActivityCreated.
                	viewBinder.into(R.id.drv_foto_imageView)
                		.placeholder(R.id.drv_progress)
	                    .load("https://files.example/F1/Models/" +
                    			cursor.getString(cursor.getColumnIndex("foto")) + ".jpg",
	                            		true, true, 0, 0, null, -2)
	                    .widthWithRescale(screenWidth, false)
	                    .heightWithRescale(imageHeight, false)
	                    .visible();
                } catch (Exception e) {}
                // Landscape shows "year, model" in one line and hides the header. Portrait shows
                // the header with the model name only.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    viewBinder.into( R.id.drv_model_textView)
                		.text(cursor.getString(cursor.getColumnIndex("year")) + ", " +
            				cursor.getString(cursor.getColumnIndex("model")))
                		.visible();
                    viewBinder.into( R.id.drv_stat_head_ll).gone();
                } else {
                	viewBinder.into( R.id.drv_model_textView).gone();
                	viewBinder.into( R.id.drv_stat_head_ll).visible();
                	viewBinder.into( R.id.drv_stat_head_textView)
                		.text(cursor.getString(cursor.getColumnIndex("model")));
                }
                // Each stat view gets its column's text as stored, read from the row that
                // moveToFirst selected.
                viewBinder.into( R.id.drv_wc_d_textView).text(cursor.getString(cursor.getColumnIndex("engine")));
                viewBinder.into( R.id.drv_gp_d_textView).text(cursor.getString(cursor.getColumnIndex("gp")));
                viewBinder.into( R.id.drv_wins_d_textView).text(cursor.getString(cursor.getColumnIndex("wins")));
                viewBinder.into( R.id.drv_poles_d_textView).text(cursor.getString(cursor.getColumnIndex("poles")));
                viewBinder.into( R.id.drv_laps_d_textView).text(cursor.getString(cursor.getColumnIndex("laps")));
                viewBinder.into( R.id.drv_pods_d_textView).text(cursor.getString(cursor.getColumnIndex("podiums")));
                viewBinder.into( R.id.drv_otfin_d_textView).text(cursor.getString(cursor.getColumnIndex("ot_fin")));
                viewBinder.into( R.id.drv_frow_d_textView).text(cursor.getString(cursor.getColumnIndex("f_row")));
                // Closing must come after the last column read above.
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }

        // A task cancelled in onPause skips showModel, so its cursor is closed here.
        @Override
        protected void onCancelled(Boolean success) {
            if (cursor != null) {
                cursor.close();
            }
        }

    }
}
