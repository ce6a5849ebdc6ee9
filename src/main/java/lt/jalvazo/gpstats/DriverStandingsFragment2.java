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

import androidx.fragment.app.n0_2;

import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;
import app.util.ImageUrls;

/**
 * Lists one season's type=1 standings from ochamp, each row joined with the driver's nation from
 * drs, with a header holding two graph choices above them.
 */
public class DriverStandingsFragment2 extends n0_2 implements androidx.loader.app.a_2.a_3 {
	
	DriverStandingsAdapter adapter;
	n1.a_2 imageLoader;
		
	StandingsListener listener;
	
	String season;
	int count = -1;
	/**
	 * Copied from OCalActivity.showPointsOnly at construction, so later changes need a new
	 * instance.
	 */
	boolean showPointsOnly = OCalActivity.showPointsOnly;
	
	private class DriverStandingsAdapter extends k0.d_2
	{	
		AssetManager assets;
		
		public DriverStandingsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
			
			assets = DriverStandingsFragment2.this.D().getAssets();
		}

		@Override 
		public View getView(int position, View convertView, ViewGroup parent) {
		    Cursor cursor = b();
		    cursor.moveToPosition(position);		   
		    
		    final DriverStandingsHolder holder;
		    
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
		    
		    holder.driver = cursor.getString(cursor.getColumnIndex("driver"));
		    
		    imageLoader.m(holder.posView).F(DriverStandingsFragment2.this.J(R.string.vv_pos) + ". " + cursor.getString(cursor.getColumnIndex("pos")));	
	    		    		
		    // The position also prefixes the name. For example, pos "1" and driver "X" give "1.
		    // X".
		    imageLoader.m(holder.nameView).F(cursor.getString(cursor.getColumnIndex("pos")) + ". " + holder.driver);	
		    
		    imageLoader.m(holder.teamView).F(cursor.getString(cursor.getColumnIndex("teams")));	
			
			imageLoader.m(holder.pointsView).F(cursor.getString(cursor.getColumnIndex("points")));			
			
			// Same summary as the wins/poles/flaps/podiums part of the stats fragment, e.g. "W3,
			// P1, Pd5", without the finish count.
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
			
			if(stats.length() > 0){
				imageLoader.m(holder.statsView).F(stats).I();
			}
			else {
				imageLoader.m(holder.statsView).i();
			}
			
			String nat = cursor.getString(cursor.getColumnIndex("nation"));
			String url = null;
			// The photo URL is only looked up when the driver's nation is known.
			if(nat != null){
				url = ImageUrls.driverPhotoUrl(holder.driver, assets, DriverStandingsFragment2.this.h(), true);			
			}
			
			// The photo, flag and row click are only set when both the nation and the URL are
			// present. The else branch zeroes the photo and flag and removes the click, so a
			// reused view does not keep the previous driver's photo, flag or click.
			if(nat != null && url != null){
				Bitmap bmp = imageLoader.f(R.drawable.no_photo);
				imageLoader.m(holder.photoView)
					.q(url, true, true, 0, R.drawable.no_photo, bmp, -2)
					.J(60)
					.j(60);

				imageLoader.m(holder.flagView)
					.p(ImageUrls.flagDrawable(nat, assets, DriverStandingsFragment2.this.h())).j(18);
				
				holder.rowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The driver is read when clicked, so it reflects the row last bound here.
						// A null driver is sent as the text "null".
						listener.onDriverSelected(String.valueOf(holder.driver));
					}
				});
			} else {
				imageLoader.m(holder.photoView).J(0).j(0);

				imageLoader.m(holder.flagView).j(0);
				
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
	public void Y(Bundle savedInstanceState) {
		super.Y(savedInstanceState);

		imageLoader = new n1.a_2(h(), L());
		
		y1(null);
		
		LayoutInflater inflater = h().getLayoutInflater();
		View headerView =  inflater.inflate(R.layout.graph_header, null);
		
		((LinearLayout)headerView.findViewById(R.id.graph_head_ll1))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onGraphTypeSelected(1);	
			}});
		
		((LinearLayout)headerView.findViewById(R.id.graph_head_ll2))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onGraphTypeSelected(2);	
			}});
		
		w1().addHeaderView(headerView);
                   
        adapter = new DriverStandingsAdapter(h(), R.layout.fragment_odrs, null, 
        		new String[]{"_id"}, new int[]{R.id.drs_pos_textView}, Integer.MIN_VALUE);
        
        y1(adapter);
        
        // Loader id 2 must match reload() and the id passed to onEmptyResults.
        androidx.loader.app.a_2.b(this).c(2, null, this);
	}

	@Override
	public void a(p0.c_2 loader) {
		adapter.t(null);
	}
	
	@Override
	public void a0(Activity activity) {
		super.a0(activity);

		try {
			// The host must implement StandingsListener. If it does not, attaching fails with a
			// ClassCastException that names the host.
			listener = (StandingsListener) activity;
		} catch (ClassCastException e) {
		    throw new ClassCastException(activity.toString() + " must implement OnSelectedListener");
		}
	}

	@Override
	public p0.c_2 b(int id, Bundle args) {
		String[] where = new String[]{ season };				
		
		// nation is null when no drs row has the driver's name, and the row is then shown without
		// photo, flag or click.
		String sql = "select ochamp.*, " + 
			" (select nation from drs where drs.name = ochamp.driver) as nation " +
			" from ochamp where season=? and type=1";
		
		if(showPointsOnly)
			sql += " and points>0";

		return new p0.b_2(h(), DbContract.historySumUri, null,
				sql, where, "pos");
	}

	@Override
	public void c(p0.c_2 loader, Object data) {
		showCursor(loader, (Cursor)data);
	}
	
	public void showCursor(p0.c_2 loader, Cursor c) {
		for(int col = 0; col < c.getColumnCount(); col++){
		}
		
		// Unlike DriverStatsFragment, every load reports an empty result, including each reload.
		count = c.getCount();
		if(count == 0)
			listener.onEmptyResults(2);
		
		adapter.t(c);	
	}
	
	public void reload()
	{
		androidx.loader.app.a_2.b(this).e(2, null, this);
	}

	@Override
	public void e0(Bundle savedInstanceState) {
		super.e0(savedInstanceState);
		
		Bundle extras = o();	
		
		season = extras.getString("SEASON");
	}
	
	public interface StandingsListener{	
		public void onDriverSelected(String driver);
		public void onGraphTypeSelected(int type);
		void onEmptyResults(int resId);
	}

	@Override
	public void x1(ListView l, View v, int position, long id) {
		
	}

}
