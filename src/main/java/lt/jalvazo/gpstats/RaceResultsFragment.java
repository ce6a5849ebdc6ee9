/*
 * Shows one Grand Prix's results as a list whose rows come from a CursorLoader and are bound by
 * ResultsAdapter. onCreate reads GP_ID and RES_TYPE from the arguments, sets the adapter and
 * starts the loader under the RES_TYPE id. onCreateLoader queries the results for that Grand Prix,
 * and onLoadFinished hands the cursor to the adapter. Each bound row formats position, places
 * gained from the grid, points, laps and lap times. Rows that have a driver nationality and photo
 * URL also get a photo, a flag and a click that reports the driver name to the host activity.
 */
package lt.jalvazo.gpstats;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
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
import app.util.FormatUtils;
import app.util.ImageUrls;

/**
 * RaceResultsFragment
 * 
 * Displays race results for selected Grand Prix
 */
public class RaceResultsFragment extends ListFragment implements LoaderManager.LoaderCallbacks {

	/**
	 * Grand Prix id bound to the query's single parameter; 0 when GP_ID is absent from the
	 * arguments.
	 */
	long gpId;
	ResultsAdapter adapter;
	/**
	 * Used as the loader id; defaults to 1.
	 */
	int resType;
	
	/**
	 * Host activity cast in onAttach; receives the driver name when a row showing a photo is
	 * clicked.
	 */
	OnSelectedListener listener;
	/**
	 * AQuery over the fragment's root view, created in onActivityCreated; getView does all its
	 * binding through it, so it has to exist before the first row is bound.
	 */
	AQuery viewHelper;

	public interface OnSelectedListener {
		public void onDriverSelected(String driver);
	}
	
	/**
	 * Keeps a row's looked-up views together so their contents can be set without searching the
	 * row again.
	 */
	private static class ViewHolder {
		TextView positionView;
		TextView progressView;
		TextView nameView;
		TextView teamView;
		TextView timeView;
		TextView lapsView;
		TextView poleLapView;
		TextView fastestLapView;
		TextView sharedView;
		TextView pointsView;
		ImageView photoView;
		ImageView flagView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
    	viewHelper = new AQuery(getActivity(),getView());
	}

/**
 * ResultsAdapter
 * 
 * Prepares view in listview
 */
	private class ResultsAdapter extends SimpleCursorAdapter {

		AssetManager assets;
		
		public ResultsAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
			// Passed to ImageUrls.driverPhotoUrl when a row builds its photo URL.
			assets = RaceResultsFragment.this.getResources().getAssets();
		}

		/**
		 * Reads columns by name from the adapter's cursor and sets every field itself; the from/to
		 * mapping only matters for the row that super.getView creates.
		 */
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	      ViewHolder holder;
          final Cursor cursor = getCursor();
	      // The cursor is shared by all rows, so it is positioned for this row before any column
	      // is read.
	      cursor.moveToPosition(position);
	      
	      // A view carrying a holder in its tag reuses it; otherwise the superclass creates or
	      // rebinds the row and its views are looked up once.
	      if(convertView != null && convertView.getTag() != null) {
	    	 holder = (ViewHolder) convertView.getTag();
	      } else {
	    	 holder = new ViewHolder();
	         convertView = super.getView(position, convertView, parent);
	         holder.positionView = (TextView) convertView.findViewById(R.id.gpr_pos_textView);
	         holder.progressView = (TextView) convertView.findViewById(R.id.gpr_prog_textView);
	         holder.nameView = (TextView) convertView.findViewById(R.id.gpr_name_textView);
	         holder.teamView = (TextView) convertView.findViewById(R.id.gpr_team_textView);
	         holder.timeView = (TextView) convertView.findViewById(R.id.gpr_time_textView);
	         holder.lapsView = (TextView) convertView.findViewById(R.id.gpr_lap_textView);
	         holder.poleLapView = (TextView) convertView.findViewById(R.id.gpr_plap_textView);
	         holder.fastestLapView = (TextView) convertView.findViewById(R.id.gpr_flap_textView);
	         holder.photoView = (ImageView) convertView.findViewById(R.id.gpr_foto_imageView);
	         holder.flagView = (ImageView) convertView.findViewById(R.id.gpr_flag_imageView);
	         holder.sharedView = (TextView) convertView.findViewById(R.id.gpr_shared_textView);
	         holder.pointsView = (TextView) convertView.findViewById(R.id.gpr_points_textView);
	      }
	      
	      // Any exception while binding is caught and dropped, and the row is returned with
	      // whatever was set before it.
	      try {
           String drv = cursor.getString(cursor.getColumnIndex("driver"));
           String pos = cursor.getString(cursor.getColumnIndex("pos"));
           
           viewHelper.id(holder.nameView).text(drv);
           // Numeric positions get the localized label, so "3" becomes the vv_pos text followed by
           // ". 3"; a value that isn't a positive integer, such as a status word, is shown as it
           // is.
           if(FormatUtils.toIntOrZero(pos) > 0) {
               (viewHelper.id(holder.positionView)).text(
                       (RaceResultsFragment.this.getString(R.string.vv_pos)) + ". " + pos);
           } else {
               (viewHelper.id(holder.positionView)).text(pos);
           }
           
           String team = cursor.getString(cursor.getColumnIndex("team_f"));
           String shared = cursor.getString(cursor.getColumnIndex("shared_dr"));
           
           // A null column counts as empty, so the length check below hides the shared-drive line.
           if(shared == null) shared= "";
           
           if(shared.length() > 0) {
               viewHelper.id(holder.sharedView)
                       .text(RaceResultsFragment.this.getString(R.string.vv_shared) + " " +shared)
                               .visible();
           } else {
               viewHelper.id(holder.sharedView)
                       .gone();
           }
           
           (viewHelper.id(holder.teamView)).text(team);
           (viewHelper.id(holder.progressView)).gone();
           
           // Places gained or lost compared to the grid position
           int grid = FormatUtils.toIntOrZero(cursor.getString(cursor.getColumnIndex("grid")));
           // Positive when places were gained: grid 8 and pos_i 3 give +3, drawn green as "(+3)";
           // grid 2 and pos_i 6 give -4, drawn red as "(-4)".
           int prog = grid - cursor.getInt(cursor.getColumnIndex("pos_i"));
           
           // Hidden for rows with no numeric finishing position, no grid slot (0 after parsing) or
           // no change.
           if(FormatUtils.toIntOrZero(pos) > 0 && grid > 0 && prog != 0) {
               if(prog < 0) {
                   (viewHelper.id(holder.progressView))
                           .text("(" + String.valueOf(prog) + ")")
                           .textColor(Color.RED);
               } else {
                   (viewHelper.id(holder.progressView))
                           .text("(+" + String.valueOf(prog) + ")")
                           .textColor(RaceResultsFragment.this.getResources().getColor(R.color.ForestGreen));
               }
               (viewHelper.id(holder.progressView)).visible();
           } else {
               (viewHelper.id(holder.progressView)).gone();
           }

           (viewHelper.id(holder.timeView))
                   .text(cursor.getString(cursor.getColumnIndex("time")));
           String points = cursor.getString(cursor.getColumnIndex("points"));
           if(points == null) points = "";
        
           // Shown only when the value parses above zero, so "0" or non-numeric text gives no line
           // and "4.5" gives "Points: 4.5".
           if(FormatUtils.toFloatOrZero(points) > 0) {
               (viewHelper.id(holder.pointsView))
                       .text("Points: " + points)
                               .visible();
           } else {
               (viewHelper.id(holder.pointsView))
                       .gone();
           }
           
           String lap = cursor.getString(cursor.getColumnIndex("laps"));      
           if(lap == null) lap = "";
           if(lap.length() > 0) {
               // A count of exactly "1" uses the singular lap string; any other non-empty value
               // uses the plural.
               if(lap.equalsIgnoreCase("1")) {
                   (viewHelper.id(holder.lapsView)) 
                           .text(lap + " " + RaceResultsFragment.this.getString(R.string.vv_xlap));
               } else {
                   (viewHelper.id(holder.lapsView)) 
                           .text(lap +" " + RaceResultsFragment.this.getString(R.string.vv_xlaps));
               }
               
           } else {
               (viewHelper.id(holder.lapsView)).text("");
           }
           
           String poleTime = cursor.getString(cursor.getColumnIndex("p_time"));     
           if(poleTime == null) poleTime = "";
           if(poleTime.length() > 0) {
               (viewHelper.id(holder.poleLapView))
                       .text("Pole position: " + poleTime) 
                               .visible();
           } else {
               (viewHelper.id(holder.poleLapView)).gone();
           }
           
           String fastestLapTime = cursor.getString(cursor.getColumnIndex("f_time2"));
           if(fastestLapTime == null) fastestLapTime = "";
           if(fastestLapTime.length() > 0) {
              (viewHelper.id(holder.fastestLapView))
                      .text("Fastest lap: " + fastestLapTime) 
                              .visible();
           } else {
              (viewHelper.id(holder.fastestLapView)).gone();
           }
           
           String nation = cursor.getString(cursor.getColumnIndex("nation"));	
           String url = null;
           // Without a nationality no photo URL is requested, and the row is drawn without photo,
           // flag or click handling.
           if(nation != null)
               url = ImageUrls.driverPhotoUrl(drv, assets, RaceResultsFragment.this.getActivity(), true);

           if(nation != null && url != null) {
              
               // Placeholder bitmap taken from AQuery's cache, shown while the photo loads or if
               // loading fails.
               Bitmap noPhotoBitmap = viewHelper.getCachedImage(R.drawable.no_photo);
			   
		       (viewHelper.id(holder.photoView))
			   		   .image(url, true, true, 0, 
			   				   R.drawable.no_photo, noPhotoBitmap, AQuery.FADE_IN_NETWORK)
			   				   .width(60);
		       
		       (viewHelper.id(holder.flagView))
				   	   .image(ImageUrls.flagDrawable(nation, RaceResultsFragment.this.getResources().getAssets(), RaceResultsFragment.this.getActivity()))
				   	   .width(28)
				   	   .visible();
	       
		       (viewHelper.id(holder.positionView))
		       	       .getView()
		       	       .setPadding(5, 0, 0, 0);
		       
		       // Only rows with a photo report clicks; the driver name is read from the name view
		       // when the click happens.
		       convertView.setOnClickListener(
				   new View.OnClickListener() {
					   public void onClick(View v) {
						   listener.onDriverSelected(
							   String.valueOf(holder.nameView.getText()));
					   }
				   });
		       
		       	 
           } else {
        	   (viewHelper.id(holder.photoView))
        	   		   .width(0);
        	   
        	   (viewHelper.id(holder.flagView))
        	   		   .width(0);
               
        	   (viewHelper.id(holder.positionView))
        	   		   .getView()
        	   		   .setPadding(0, 0, 0, 0);

               // Cleared so that a recycled view that last showed a photo row stops reporting
               // clicks.
               convertView.setOnClickListener(null);
           }
	       
		 } catch(Exception e) {}
       
        return convertView;
	}
}	
	
	
	/**
	 * The loader argument is not used; the adapter takes the new cursor through swapCursor.
	 */
	public void swapResults(Loader loader,  Cursor data) {
		adapter.swapCursor(data);
	}
	
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader cursorLoader;
        // Selects every ores column for one Grand Prix plus the driver's nation looked up in drs
        // by name, ordered by pos_i; the whole statement is the selection passed to the provider.
        String sel =
			   "select ores.* , " +
                "(select nation from drs where drs.name = ores.driver) as nation " +
                "from ores where id_ocal=? " +
                "order by pos_i ";
        String selectionArgs[] = { String.valueOf(gpId) };
        cursorLoader =
           new CursorLoader(getActivity(),
                DbContract.historySumUri, null, sel, selectionArgs, null);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        swapResults(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Detaches the cursor the loader is releasing so the adapter stops reading from it.
        adapter.swapCursor(null);
    }
	
	
    /*
     * Checks that the host context implements OnSelectedListener
     */
	@Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Cast here so the row click listeners can call it directly; a host that doesn't
            // implement the interface fails when attaching.
            listener = (OnSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnSelectedListener");
        }
    }	
 
	/*
	 * Reads the arguments, sets the list adapter and starts the loader
	 */	
     @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is dereferenced without a check, so the fragment has to be created with an
        // arguments bundle.
        resType = getArguments().getInt("RES_TYPE", 1);
        gpId = getArguments().getLong("GP_ID", 0);
 
        // Starts with no cursor; rows appear once onLoadFinished swaps one in.
        adapter = new ResultsAdapter(getActivity(), R.layout.fragment_ores,
            null, new String[] { "_id" },
            new int[] { R.id.gpr_pos_textView}, Adapter.NO_SELECTION);
 
        setListAdapter(adapter);

        // initLoader reconnects to an existing loader with the same id instead of creating a new
        // one, so a recreated fragment gets the loaded cursor back.
        LoaderManager.getInstance(this).initLoader(resType, null, this);    
    }

    /**
     * Left empty because clicks are handled by the listeners set on each row in getView.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {}
}
