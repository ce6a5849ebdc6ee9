/*
 * Shows a range of seasons as a list. Each row holds the season's race count, win and pole
 * leaders, driver and team champions, and an optional note. onCreate reads the result type and
 * year range from the arguments, installs the adapter and starts the loader with the result type
 * as its id. onCreateLoader splits the range and queries osea, looking up champion names in dstats
 * and cstats. Finished loads are swapped into the adapter, whose getView fills each row through
 * the AQuery helper made in onActivityCreated. A row click passes its season and three note fields
 * to the host activity.
 */
package lt.jalvazo.gpstats;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

public class OdecFragment extends ListFragment implements LoaderManager.LoaderCallbacks{
	OdecAdapter adapter;
	/**
	 * Created in onActivityCreated after the view exists; getView relies on it being set.
	 */
	AQuery viewHelper;
		
	OdecCallback callback;
	
	/**
	 * Used only as the loader id; it comes from RES_TYPE, default 1.
	 */
	int resultType;
	/**
	 * A year range written as "from-to", split in onCreateLoader.
	 */
	String years;
	/**
	 * Copied from the static once, at construction, so later changes to ODecActivity.collapsed
	 * need a new instance.
	 */
	boolean hideNotes = ODecActivity.collapsed;
		
	private class OdecAdapter extends SimpleCursorAdapter
	{
		AssetManager assets;
		
		public OdecAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
			
			assets = OdecFragment.this.getResources().getAssets();
		}

		@Override 
		public View getView(int position, View convertView, ViewGroup parent) {
		   
		    
		    Cursor cursor = getCursor();
		    cursor.moveToPosition(position);		   
		    
		    final OdecHolder holder;		    
		    // The listener reads the holder when clicked, so it sends the season and notes of the
		    // row last bound here. The GP count is always 0.
		    if(convertView == null || convertView.getTag() == null) {
		    	holder = new OdecHolder();
		    	convertView = super.getView(position, convertView, parent);

		    	holder.seasonView = (TextView)convertView.findViewById(R.id.dec_season_textView);
				holder.gpView = (TextView)convertView.findViewById(R.id.dec_gp_textView);
		    
				holder.winDriverView = (TextView)convertView.findViewById(R.id.dec_wind_textView);		
				holder.winConstructorView = (TextView)convertView.findViewById(R.id.dec_winc_textView);
				
				holder.poleDriverView = (TextView)convertView.findViewById(R.id.dec_pold_textView);			
				holder.poleConstructorView = (TextView)convertView.findViewById(R.id.dec_polc_textView);
				
				holder.championDriverView = (TextView)convertView.findViewById(R.id.dec_chad_textView);			
				holder.championTeamView = (TextView)convertView.findViewById(R.id.dec_chac_textView);
				holder.championLabelView = (TextView)convertView.findViewById(R.id.dec_cha_l_textView);
				
				holder.noteView = (TextView)convertView.findViewById(R.id.dec_note_textView);

				convertView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						callback.onYearSelected(holder.season, 0,  holder.noteC, holder.noteD, holder.noteT);
					}});
				
		    } else {
				holder = (OdecHolder)convertView.getTag();
		    }

			// All binding runs inside a catch-all, so an exception stops filling the row at that
			// step and the view is still returned.
			try{
				// The note fields and the season are stored in the holder for the click listener.
				holder.noteC = cursor.getString(cursor.getColumnIndex("note_c"));
				holder.noteD = cursor.getString(cursor.getColumnIndex("note_d"));
				holder.noteT = cursor.getString(cursor.getColumnIndex("note_t"));
		    	holder.season = cursor.getString(cursor.getColumnIndex("season"));
		    	
		    	viewHelper.id(holder.seasonView).text(holder.season);
		    	viewHelper.id(holder.gpView).text(cursor.getString(cursor.getColumnIndex("gp_count")));
		    	
		    	viewHelper.id(holder.winDriverView).text(cursor.getString(cursor.getColumnIndex("win_d")));
		    	viewHelper.id(holder.winConstructorView).text(cursor.getString(cursor.getColumnIndex("win_c")));
		    	
		    	viewHelper.id(holder.poleDriverView).text(cursor.getString(cursor.getColumnIndex("pole_d")));
		    	viewHelper.id(holder.poleConstructorView).text(cursor.getString(cursor.getColumnIndex("pole_c")));
		    
		    	viewHelper.id(holder.championDriverView).text(cursor.getString(cursor.getColumnIndex("driver")));
		    	
		    	// seasons before 1958 show no team champion
		    	if(FormatUtils.toIntOrZero(holder.season) < 1958) {
		    		// For example, "1957" is below 1958, so the team view is hidden and the label
		    		// switches to vv_cha3.
		    		viewHelper.id(holder.championTeamView).gone();
		    		viewHelper.id(holder.championLabelView).text(OdecFragment.this.getString(R.string.vv_cha3));
		    	}
		    	else {
		    		String championTeam = cursor.getString(cursor.getColumnIndex("team"));
		    		// The query builds the team as name || '-' || country, so an empty country
		    		// leaves a trailing dash. For example, "Team-" becomes "Team".
		    		// No team row, or a null country, gives null, which shows as an empty team.
		    		if(championTeam != null && championTeam.substring(championTeam.length() - 1).equalsIgnoreCase("-")){		    	
		    			championTeam = championTeam.substring(0, championTeam.length() - 1);
		    		}
		    		
		    		// visible() restores a team view that was hidden for an earlier pre-1958
		    		// season in a reused row.
		    		viewHelper.id(holder.championTeamView).text(championTeam).visible();
		    		viewHelper.id(holder.championLabelView).text(OdecFragment.this.getString(R.string.vv_cha2));
		    	}
		    	
		    	// A null note becomes empty, so both null and empty hide the note view; hideNotes
		    	// hides it on every row.
		    	String note = cursor.getString(cursor.getColumnIndex("note"));
		    	if(note == null)
		    		note = "";
		    	
		    	if(hideNotes || note.length() == 0)
		    		viewHelper.id(holder.noteView).gone();
		    	else
		    		viewHelper.id(holder.noteView).text(note).visible();
		    }
		    catch(Exception e){
		    }

		    return convertView;
		}
	}
	
	private static class OdecHolder{
		TextView seasonView;
		TextView gpView;
		TextView winDriverView;
		TextView winConstructorView;
		TextView poleDriverView;
		TextView poleConstructorView;
		TextView championDriverView;
		TextView championTeamView;
		TextView championLabelView;
		TextView noteView;
		String season;
		String noteC;
		String noteD;
		String noteT;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		viewHelper = new AQuery(getActivity(), getView());
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the adapter's reference to the cursor that the loader is about to release.
		adapter.swapCursor(null);
	}

	@Override
	public Loader onCreateLoader(int type, Bundle args) {
		// years must contain a dash with a value on each side. For example, "1950 - 1959" trims to
		// 1950 and 1959, which bound season inclusively; without a dash, rangeStr[1] does not
		// exist.
		String[] rangeStr = years.split("-");
		String[] range = new String[]{rangeStr[0].trim(), rangeStr[1].trim()};
		
		// The full select is passed as the selection string, with the two years bound to its ?
		// marks. driver and team come from type-5 rows whose count equals the season, and are null
		// when no such row exists.
		return new CursorLoader(getActivity(), DbContract.historySumUri, null, 
				"select _id, season,  gp_count, " +
				"win_d, win_c, pole_d, pole_c, " +
				" (select name from dstats where type = 5 and count = osea.season) as driver, " +
				" (select name || '-' || country from cstats where type = 5 and count = osea.season) as team, " +
				" note_c, note_d, note_t, note" +
				" from osea " +
				" where season>=? and season<=? " +
				"order by season ", range, null);
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		try {
			// Fails at attach time when the activity does not implement OdecCallback.
			callback = (OdecCallback) activity;
		} catch (ClassCastException e) {
		    throw new ClassCastException(activity.toString() + " must implement OnSelectedListener");
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object oCursor) {
		
		showCursor(loader, (Cursor)oCursor);	
	}
	
	public void showCursor(Loader loader, Cursor data)
	{

		// The list stays empty until the first load delivers a cursor here.
		adapter.swapCursor(data);	
	}
	
	public void forceRefresh(){
		Log.d("gpstats.odec_frag", "odec force update view");
		// This restarts the loader under the same resultType id used when it was first started in
		// onCreate.
		LoaderManager.getInstance(this).restartLoader(resultType, null, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Arguments must be set. RES_TYPE falls back to 1 and becomes the loader id used here and
		// in forceRefresh.
		resultType = getArguments().getInt("RES_TYPE", 1);
		years = getArguments().getString("YEARS");
		
		// The adapter exists before the loader starts so the first result can be swapped in. The
		// parent binds only _id, and getView fills every other field.
		setListAdapter(adapter = new OdecAdapter(getActivity(), R.layout.fragment_odec, null,
				new String[]{"_id"}, new int[]{R.id.gpr_pos_textView}, Integer.MIN_VALUE));
		
		LoaderManager.getInstance(this).initLoader(resultType, null, this);
	}
	
	/**
	 * Implemented by the host activity; gpCount is always passed as 0 by this fragment.
	 */
	public interface OdecCallback{	
		public void onYearSelected(String season, int gpCount, String noteC, String noteD, String noteT);
	}


	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
	}
}
