/*
 * Lists one season's type-2 entries from otherChampionshipUri, one row per entry showing position,
 * team, points and a results summary. onCreate reads the season from the arguments.
 * onActivityCreated adds a two-option graph header, sets the adapter and starts loader 3, whose
 * results reach the adapter through showCursor. The first row also shows a season image that opens
 * the season. Each row sends its driver, the season and its team to the activity through
 * StatsListener.
 */
package lt.jalvazo.gpstats;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class DriverStatsFragment extends ListFragment implements LoaderManager.LoaderCallbacks {
	
	DriverStatsAdapter adapter;
	AQuery imageLoader;
		
	StatsListener listener;
	
	String season;
	/**
	 * Holds the row count of the first load only; it stays -1 until that load arrives.
	 */
	int count = -1;
	/**
	 * Set by the first finished load so later loads do not report an empty list again.
	 */
	boolean loaded = false;
	/**
	 * Copied from the static once, when the fragment is constructed. A later change to
	 * OCalActivity.collapsed only takes effect in a new instance.
	 */
	boolean pointsOnly = OCalActivity.collapsed;
	
	private class DriverStatsAdapter extends SimpleCursorAdapter
	{
		AssetManager assets;
		
	
		public DriverStatsAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
			
			assets = DriverStatsFragment.this.getResources().getAssets();
		}

		@Override 
		public View getView(int position, View convertView, ViewGroup parent) {
		    Cursor cursor = getCursor();
		    cursor.moveToPosition(position);		   
		    
		    final DriverStatsHolder holder;
		    
		    if(convertView == null || convertView.getTag() == null)
		    {
		    	holder = new DriverStatsHolder();
		    	convertView = super.getView(position, convertView, parent);

		    	holder.nameView = (TextView)convertView.findViewById(R.id.drs_name_textView);
				holder.statsView = (TextView)convertView.findViewById(R.id.drs_stats_textView);
				holder.pointsView = (TextView)convertView.findViewById(R.id.drs_points_textView);
				holder.photoView = (ImageView)convertView.findViewById(R.id.drs_foto_imageView);
		    
				// The listener captures this holder and reads driverName and teamName at click
				// time, so it sends the values of the row last bound to the view.
				convertView.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						listener.onDriverPairSelected(holder.driverName, season, holder.teamName);
					}});
				
		    }
		    else 
		    {
				holder = (DriverStatsHolder)convertView.getTag();
		    }
			
			
		    holder.driverName = cursor.getString(cursor.getColumnIndex("driver"));
		    // team_f is both shown after the position and sent as the team on click.
		    holder.teamName = cursor.getString(cursor.getColumnIndex("team_f"));
		    
		    imageLoader.id(holder.nameView).text(cursor.getString(cursor.getColumnIndex("pos")) + ". " + cursor.getString(cursor.getColumnIndex("team_f")));	
		
			imageLoader.id(holder.pointsView).text(cursor.getString(cursor.getColumnIndex("points")));
						
			// Same summary as the standings rows, with ot_win appended after the vv_12_finish
			// label. For example, wins 0, poles 1, podiums 2 and ot_win 4 give "P1, Pd2, "
			// followed by the label and " 4".
			String stats = "";
			int stat = 0;
			stat = cursor.getInt(cursor.getColumnIndex("wins"));
			
			if(stat > 0)
				stats += "W" + String.valueOf(stat);
			
			stat = cursor.getInt(cursor.getColumnIndex("poles"));
			if(stat > 0){
				if(stats.length() > 0)
					stats += ", ";
				
				stats += "P" + String.valueOf(stat);
			}
				
			stat = cursor.getInt(cursor.getColumnIndex("flaps"));
			if(stat > 0){
				if(stats.length() > 0)
					stats += ", ";
				
				stats += "L" + String.valueOf(stat);
			}
			
			stat = cursor.getInt(cursor.getColumnIndex("podiums"));
			if(stat > 0){
				if(stats.length() > 0)
					stats += ", ";
				
				stats += "Pd" + String.valueOf(stat);
			}
			
			stat = cursor.getInt(cursor.getColumnIndex("ot_win"));
			if(stat > 0){
				if(stats.length() > 0)
					stats += ", ";
				
				stats += DriverStatsFragment.this.getString(R.string.vv_12_finish) + " " + String.valueOf(stat);
			}
			
			if(stats.length() > 0){
				imageLoader.id(holder.statsView).text(stats).visible();
			}
			else {
				imageLoader.id(holder.statsView).gone();
			}
			
			// Only adapter position 0, the first data row (headers are not counted), shows the
			// 80x60 season image built from the season. It uses no_model as fallback and preset,
			// and it gives the name a larger top margin.
			if(position == 0){
				Bitmap bmp = imageLoader.getCachedImage(R.drawable.no_model);
				imageLoader.id(holder.photoView)
					.width(80)
					.height(60)
					.image("https://files.example/F1/Models/small/" + season + ".jpg", true, true, 0, R.drawable.no_model, bmp, AQuery.FADE_IN_NETWORK);
				
				imageLoader.id(holder.nameView).margin(0, 10, 0, 0);
				
				holder.photoView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A click on the image sends the season to onSeasonSelected as a number.
						listener.onSeasonSelected(FormatUtils.toIntOrZero(String.valueOf(season)));
					}
				});
			}
			else {
				// Other rows shrink the image to zero and reset the margin, because a reused view
				// may come from the first row.
				imageLoader.id(holder.photoView)
					.width(0)
					.height(0);
				
				imageLoader.id(holder.nameView).margin(0, 5, 0, 0);
			}

		    return convertView;
		}
	}
	
	private static class DriverStatsHolder{
		TextView nameView;
		TextView pointsView;
		TextView statsView;
		ImageView photoView;
		String driverName;
		String teamName;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		imageLoader = new AQuery(getActivity(), getView());
		
		setListAdapter(null);
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// graph_header_t's ll1 selects graph type 1 and ll2 selects type 2.
		View headerView =  inflater.inflate(R.layout.graph_header_t, null);
		
		((LinearLayout)headerView.findViewById(R.id.graph_head_ll1))
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onGraphTypeSelected(1);	
			}});
		
		((LinearLayout)headerView.findViewById(R.id.graph_head_ll2))
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onGraphTypeSelected(2);	
			}});
		
		// Added before the adapter is set, for the same reason as in the standings list.
		getListView().addHeaderView(headerView);
                   
        adapter = new DriverStatsAdapter(getActivity(), R.layout.fragment_ocon, null,
				new String[]{"_id"}, new int[]{R.id.drs_pos_textView}, Integer.MIN_VALUE);
        
        setListAdapter(adapter);
        
        // Loader id 3 must match reload() and the id passed to onEmptyList.
        LoaderManager.getInstance(this).initLoader(3, null, this);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		adapter.swapCursor(null);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Selects all columns of the season's type-2 entries, ordered by pos; pointsOnly adds the
		// points > 0 filter.
		String[] proj = new String[] { "*" };
		
		String where = "season=? and type=2";
		
		if(pointsOnly)
			where += " and points>0";
		
		String[] whereArgs = new String[]{ season };		
		
		return new CursorLoader(getActivity(), DbContract.otherChampionshipUri, proj, where, whereArgs, "pos");
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		try {
			// Fails at attach time when the activity does not implement StatsListener.
			listener = (StatsListener) activity;
		} catch (ClassCastException e) {
		    throw new ClassCastException(activity.toString() + " must implement OnSelectedListener");
		}
		
	
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		showCursor(loader, (Cursor)data);
	}
	
	public void showCursor(Loader loader, Cursor c) {
		for(int col = 0; col < c.getColumnCount(); col++){
		}
				
		// only the first load reports empty results
		if(!loaded)
		{
			loaded = true;
			count = c.getCount();
			if(count == 0)
				listener.onEmptyList(3);
		}
			
		// The cursor is swapped in on every load, so a reload refreshes the rows even though it
		// never reports emptiness.
		adapter.swapCursor(c);	
	}
	
	public void reload()
	{
		// Reruns the query with the same season and filter; pointsOnly is not re-read.
		LoaderManager.getInstance(this).restartLoader(3, null, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getArguments();		
		
		// Arguments must be set; a missing SEASON key leaves season null for both the query and
		// the season image.
		season = extras.getString("SEASON");
	}
	
	public interface StatsListener{	
		public void onDriverPairSelected(String driver, String season, String team);
		public void onGraphTypeSelected(int type);
		public void onSeasonSelected(int seasonYear);
		void onEmptyList(int loaderId);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	}


}
