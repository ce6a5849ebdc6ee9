/*
 * Shows one season's driver championship table as a list under a clickable chart header. onCreate
 * reads the season from the arguments. onActivityCreated adds the header, installs the adapter and
 * starts loader 2. onCreateLoader queries the season's type-1 ochamp rows, each joined to the
 * driver's nation. Each finished load goes through showCursor, which reports an empty result to
 * the host activity and swaps the cursor into the adapter, whose getView fills each row. Header
 * clicks and clicks on rows with a photo reach the activity through StandingsListener, which
 * onAttach requires the activity to implement.
 */
package lt.jalvazo.gpstats;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;

import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;
import app.util.ImageUrls;

public class DriverStandingsFragment2 extends ListFragment implements LoaderManager.LoaderCallbacks {
	
	/**
	 * Created in onActivityCreated with no cursor; rows appear only after showCursor swaps one in.
	 */
	DriverStandingsAdapter adapter;
	AQuery imageLoader;
		
	/**
	 * The host activity, set in onAttach; header clicks, row clicks and showCursor all call it.
	 */
	StandingsListener listener;
	
	String season;
	/**
	 * Row count of the last loaded cursor; stays -1 until the first load finishes.
	 */
	int count = -1;
	/**
	 * Copied from OCalActivity.collapsed at construction, so later changes need a new
	 * instance.
	 */
	boolean showPointsOnly = OCalActivity.collapsed;
	
	private class DriverStandingsAdapter extends SimpleCursorAdapter
	{	
		AssetManager assets;
		
		public DriverStandingsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
			
			assets = DriverStandingsFragment2.this.getResources().getAssets();
		}

		/**
		 * Reads every column from the shared cursor after moving it, so a row must exist at this
		 * position.
		 */
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) {
		    Cursor cursor = getCursor();
		    cursor.moveToPosition(position);		   
		    
		    final DriverStandingsHolder holder;
		    
		    // With no view, or a view without a tag, a fresh holder is built and super.getView
		    // inflates or reuses the row before the child views are looked up.
		    if(convertView == null || convertView.getTag() == null)
		    {
		    	holder = new DriverStandingsHolder();
		    	convertView = super.getView(position, convertView, parent);

		    	holder.posView = (TextView)convertView.findViewById(R.id.drs_pos_textView);
		    	holder.nameView = (TextView)convertView.findViewById(R.id.drs_name_textView);
		    	holder.teamView = (TextView)convertView.findViewById(R.id.drs_team_textView);
		    	holder.pointsView = (TextView)convertView.findViewById(R.id.drs_points_textView);
		    	holder.statsView = (TextView)convertView.findViewById(R.id.drs_stats_textView);
		    	holder.flagView = (ImageView)convertView.findViewById(R.id.drs_flag_imageView);
		    	holder.photoView = (ImageView)convertView.findViewById(R.id.drs_foto_imageView);
		    	
		    	holder.rowView = (RelativeLayout)convertView.findViewById(R.id.drs_rl);
		    }
		    else
		    {
				holder = (DriverStandingsHolder)convertView.getTag();
		    }
		    
		    // Stored in the holder because the row click listener reads it at click time, not at
		    // bind time.
		    holder.driver = cursor.getString(cursor.getColumnIndex("driver"));
		    
		    imageLoader.id(holder.posView).text(DriverStandingsFragment2.this.getString(R.string.vv_pos) + ". " + cursor.getString(cursor.getColumnIndex("pos")));	
	    		    		
		    // For example, pos "3" and driver "Name" show as "3. Name".
		    imageLoader.id(holder.nameView).text(cursor.getString(cursor.getColumnIndex("pos")) + ". " + holder.driver);	
		    
		    imageLoader.id(holder.teamView).text(cursor.getString(cursor.getColumnIndex("teams")));	
			
			imageLoader.id(holder.pointsView).text(cursor.getString(cursor.getColumnIndex("points")));			
			
			// Joins the non-zero counts of wins, poles, flaps and podiums, each with its prefix.
			// For example, wins 3, poles 0, flaps 2 and podiums 5 give "W3, L2, Pd5".
			String stats = "";
			int stat = 0;
			stat = cursor.getInt(cursor.getColumnIndex("wins"));
			
			if(stat > 0)
				stats += "W" + String.valueOf(stat);
			
			stat = cursor.getInt(cursor.getColumnIndex("poles"));
			if(stat > 0){
				// The separator is added only when the string already has content, so the first
				// non-zero count gets no leading comma.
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
			
			// visible() is needed because a reused view may have been hidden for an earlier
			// all-zero row.
			if(stats.length() > 0){
				imageLoader.id(holder.statsView).text(stats).visible();
			}
			else {
				imageLoader.id(holder.statsView).gone();
			}
			
			// nation is null when no drs row matches the driver's name; the photo URL lookup is
			// then skipped.
			String nation = cursor.getString(cursor.getColumnIndex("nation"));
			String url = null;
			if(nation != null){
				url = ImageUrls.driverPhotoUrl(holder.driver, assets, DriverStandingsFragment2.this.getActivity(), true);			
			}
			
			// Only rows with both a nation and a photo URL get the 60x60 photo, the flag and a
			// click listener. no_photo serves as both the fallback and the preset image.
			if(nation != null && url != null){
				Bitmap noPhoto = imageLoader.getCachedImage(R.drawable.no_photo);
				imageLoader.id(holder.photoView)
					.image(url, true, true, 0, R.drawable.no_photo, noPhoto, AQuery.FADE_IN_NETWORK)
					.width(60)
					.height(60);

				imageLoader.id(holder.flagView)
					.image(ImageUrls.flagDrawable(nation, assets, DriverStandingsFragment2.this.getActivity())).height(18);
				
				holder.rowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onDriverNameSelected(String.valueOf(holder.driver));
					}
				});
			} else {
				// Zero sizes and a null listener are needed because a reused view may still show
				// the photo, flag and listener of a driver bound earlier.
				imageLoader.id(holder.photoView).width(0).height(0);

				imageLoader.id(holder.flagView).height(0);
				
				holder.rowView.setOnClickListener(null);
			}
		    return convertView;
		}
	}
	
	private static class DriverStandingsHolder {
		TextView posView;
		TextView nameView;
		TextView teamView;
		TextView pointsView;
		TextView statsView;
		ImageView flagView;
		ImageView photoView;
		RelativeLayout rowView;
		String driver;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		imageLoader = new AQuery(getActivity(), getView());
		
		// The header is added while no real adapter is set, because older ListView versions accept
		// headers only before an adapter is attached.
		setListAdapter(null);
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The header's ll1 area asks the activity for chart type 1, and ll2 asks for type 2.
		View headerView =  inflater.inflate(R.layout.graph_header, null);
		
		((LinearLayout)headerView.findViewById(R.id.graph_head_ll1))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onChartTypeSelected(1);	
			}});
		
		((LinearLayout)headerView.findViewById(R.id.graph_head_ll2))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onChartTypeSelected(2);	
			}});
		
		getListView().addHeaderView(headerView);
                   
        adapter = new DriverStandingsAdapter(getActivity(), R.layout.fragment_odrs, null, 
        		new String[]{"_id"}, new int[]{R.id.drs_pos_textView}, Integer.MIN_VALUE);
        
        setListAdapter(adapter);
        
        // Loader id 2 is also used by reload() and passed to onEmptyResults, so all three must
        // match.
        LoaderManager.getInstance(this).initLoader(2, null, this);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the adapter's reference to the cursor that the loader is about to release.
		adapter.swapCursor(null);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Fails at attach time when the activity does not implement StandingsListener.
			listener = (StandingsListener) activity;
		} catch (ClassCastException e) {
		    throw new ClassCastException(activity.toString() + " must implement OnSelectedListener");
		}
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// The loader id and args are ignored; the query depends only on season and showPointsOnly.
		String[] selectionArgs = new String[]{ season };				
		
		// The whole select is passed as the selection string to historySumUri. season is bound to
		// the single ?, and pos is the sort order.
		String sql = "select ochamp.*, " + 
			" (select nation from drs where drs.name = ochamp.driver) as nation " +
			" from ochamp where season=? and type=1";
		
		if(showPointsOnly)
			sql += " and points>0";

		return new CursorLoader(getActivity(), DbContract.historySumUri, null,
				sql, selectionArgs, "pos");
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		showCursor(loader, (Cursor)data);
	}
	
	public void showCursor(Loader loader, Cursor cursor) {
		for(int col = 0; col < cursor.getColumnCount(); col++){
		}
		
		// Every load, including a restart from reload(), calls onEmptyResults(2) when no rows came
		// back; the empty cursor is still swapped in.
		count = cursor.getCount();
		if(count == 0)
			listener.onEmptyResults(2);
		
		adapter.swapCursor(cursor);	
	}
	
	public void reload()
	{
		LoaderManager.getInstance(this).restartLoader(2, null, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getArguments();	
		
		// Arguments must be set; a missing SEASON key leaves season null for the query.
		season = extras.getString("SEASON");
	}
	
	public interface StandingsListener{	
		public void onDriverNameSelected(String driver);
		public void onChartTypeSelected(int type);
		void onEmptyResults(int loaderId);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
	}

}
