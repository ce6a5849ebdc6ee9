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
public class ModelFragment extends Fragment {
    
    ModelListener listener;
    long modId;
    SimpleViewBuilder viewBinder;
    ModelLoadTask loadTask;
    int screenWidth;
    int imageHeight;
    boolean detached = false;
    
    public interface ModelListener {
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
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
    public void Y(Bundle savedInstanceState) {
        super.Y(savedInstanceState);
        modId = o().getLong("MOD_ID", 0);
        screenWidth = h().getWindowManager().getDefaultDisplay().getWidth();
        // Integer 16:9 height. A 1080 px width gives 1080 * 9 / 16 = 607.
        imageHeight = screenWidth * 9 / 16;
        // A MOD_ID of 0 or missing loads nothing and leaves viewBinder null.
        if (modId > 0) {
            viewBinder = new SimpleViewBuilder(h(), this.L());
            loadModel();
        }
    }


    @Override
    public void j0() {
    	// Once set, showModel leaves the views alone even if the task finishes later.
    	detached = true;
    	super.j0();
    }

    @Override
    public void u0() {
    	detached = true;
    	// Cancelling also interrupts a running query. A cancelled AsyncTask does not call
    	// onPostExecute.
    	if (loadTask != null) {
    		loadTask.cancel(true);
    	}
    	super.u0();
    }

    // Model loading
    
    public void loadModel() {
        loadTask = new ModelLoadTask(h());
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
            Cursor c = context.getContentResolver().query(DbContract.modelsUri,
                    new String[]{"*"}, "_id = ?",
                    new String[]{String.valueOf(params[0])}, null);
            cursor = c;
            return c!=null ? c.moveToFirst() : false;
        }

        protected void showModel(Boolean success) {
            if (!detached && success) {
                // Any exception from the photo step is ignored, so the text fields below still get
                // filled.
                try {
                	viewBinder.byId(R.id.drv_foto_imageView)
                		.progress(R.id.drv_progress)
	                    .image("https://files.example/F1/Models/" +
                    			cursor.getString(cursor.getColumnIndex("foto")) + ".jpg",
	                            		true, true, 0, 0, null, -2)
	                    .width(screenWidth, false)
	                    .height(imageHeight, false)
	                    .visible();
                } catch (Exception e) {}
                // Landscape shows "year, model" in one line and hides the header. Portrait shows
                // the header with the model name only.
                if (D().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    viewBinder.byId( R.id.drv_model_textView)
                		.text(cursor.getString(cursor.getColumnIndex("year")) + ", " +
            				cursor.getString(cursor.getColumnIndex("model")))
                		.visible();
                    viewBinder.byId( R.id.drv_stat_head_ll).gone();
                } else {
                	viewBinder.byId( R.id.drv_model_textView).gone();
                	viewBinder.byId( R.id.drv_stat_head_ll).visible();
                	viewBinder.byId( R.id.drv_stat_head_textView)
                		.text(cursor.getString(cursor.getColumnIndex("model")));
                }
                viewBinder.byId( R.id.drv_wc_d_textView).text(cursor.getString(cursor.getColumnIndex("engine")));
                viewBinder.byId( R.id.drv_gp_d_textView).text(cursor.getString(cursor.getColumnIndex("gp")));
                viewBinder.byId( R.id.drv_wins_d_textView).text(cursor.getString(cursor.getColumnIndex("wins")));
                viewBinder.byId( R.id.drv_poles_d_textView).text(cursor.getString(cursor.getColumnIndex("poles")));
                viewBinder.byId( R.id.drv_laps_d_textView).text(cursor.getString(cursor.getColumnIndex("laps")));
                viewBinder.byId( R.id.drv_pods_d_textView).text(cursor.getString(cursor.getColumnIndex("podiums")));
                viewBinder.byId( R.id.drv_otfin_d_textView).text(cursor.getString(cursor.getColumnIndex("ot_fin")));
                viewBinder.byId( R.id.drv_frow_d_textView).text(cursor.getString(cursor.getColumnIndex("f_row")));
                cursor.close();
            }
        }

    }
}
