/*
 * Shows one ranked statistics list from the local history database, chosen by the STAT_TYPE and
 * POS arguments read in onCreate. onActivityCreated builds a StatsAdapter whose row layout comes
 * from getLayoutId, then starts a loader. onCreateLoader turns the same two values into an SQL
 * statement for a CursorLoader, and the finished cursor is swapped into the adapter.
 * StatsAdapter.getView binds each row, again branching on statType and pos, and forwards clicks on
 * names, photos or rows to the host activity through OnSelectedListener. The host must implement
 * that interface, and onAttach enforces this.
 */
package lt.jalvazo.gpstats;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import app.util.ErrorUtils;
import app.util.FormatUtils;
import app.util.ImageUrls;

/**
 * A fragment representing a list of statistics
 * Activities containing this fragment MUST implement the {@link OnSelectedListener}
 * interface.
 */
public class StatsFragment extends ListFragment implements LoaderManager.LoaderCallbacks{
	/**
	 * Read once from MainActivity.appState when this class is initialized; a later reassignment of
	 * that field is not seen here.
	 */
	public static final NewsUpdater appState = MainActivity.appState;
	/**
	 * The host activity, set in onAttach; every click listener built in getView calls it.
	 */
	OnSelectedListener listener;
	StatsAdapter adapter;
	AQuery imageLoader;
	/**
	 * statType selects the statistic and pos the tab within it. Both come from the arguments in
	 * onCreate and together drive the layout, the SQL and every binding branch.
	 */
	int statType;
	int pos;
	/**
	 * Adapter position of the expanded row for statType 11 on pos 0, or -1 when no row is
	 * expanded; expandedPos2 plays the same role for pos 1.
	 */
	int expandedPos = -1;
	int expandedPos2 = -1;
	
	/**
	 * Binds every row itself in getView on top of the column mapping; the asset manager is handed
	 * to ImageUrls when building driver photo addresses.
	 */
	private class StatsAdapter extends SimpleCursorAdapter {
	    AssetManager assets = getResources().getAssets();
	    
		public StatsAdapter(Context context,
				int layout,
				Cursor c,
				String[] from,
				int[] to,
				int flags){
		    super(context, layout, c, from, to, flags);
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The cursor is moved here because the reuse branch below skips super.getView, which
			// would otherwise position it. All later reads in this method depend on it.
			final Cursor c = this.getCursor();
			c.moveToPosition(position);
			

			View view;
			final ViewHolder holder;
			// A view carrying a ViewHolder tag is reused with its listeners. Otherwise
			// super.getView inflates or binds the layout, and the holder is filled from that view.
			if (convertView != null && convertView.getTag() != null){
				view=convertView;
				holder = (ViewHolder) view.getTag();
			} else {

				holder = new ViewHolder();
				// The from/to mapping writes _id into the count view here, but the count text is
				// overwritten with the count column further down.
				view=super.getView(position, convertView, parent);
				holder.nameView = (TextView) view.findViewById(R.id.s_name_textView); 
				holder.countView = (TextView) view.findViewById(R.id.s_count_textView);
				holder.photoView = (ImageView) view.findViewById(R.id.s_foto_imageView);
				holder.flagView = (ImageView) view.findViewById(R.id.s_flag_imageView);
				// Which optional views exist depends on the layout from getLayoutId. Views absent
				// from a layout are set to null so the binding code can test for them.
				if (getLayoutId() == R.layout.fragment_stats_info || getLayoutId() == R.layout.fragment_stats_note
						|| getLayoutId() == R.layout.fragment_stats_ce || getLayoutId() == R.layout.fragment_stats_cei
						|| getLayoutId() == R.layout.fragment_stats_1win){
					holder.infoView = (TextView) view.findViewById(R.id.s_info_textView);
					holder.count2View = (TextView) view.findViewById(R.id.s_count2_textView);
				}else{
					holder.infoView = null;
					holder.count2View = null;
				}
				if (getLayoutId() == R.layout.fragment_stats_info || getLayoutId() == R.layout.fragment_stats_ce){
					holder.infoLayout = (RelativeLayout) view.findViewById(R.id.stats_info_rl);
				} else {
					holder.infoLayout = null;
				}
				// už 1 laimėjimą
				if (getLayoutId() == R.layout.fragment_stats_1win){
					holder.expandView = (ImageView) view.findViewById(R.id.s_expand_imageView);
					holder.textView = (TextView) view.findViewById(R.id.s_text_textView);
					holder.bigPhotoView = (ImageView) view.findViewById(R.id.s_bigfoto_imageView);
				}
				if (getLayoutId() == R.layout.fragment_stats_dr){
					holder.count2View = (TextView) view.findViewById(R.id.s_count2_textView);
				}
				
				if (getLayoutId() == R.layout.fragment_stats_note || getLayoutId() == R.layout.fragment_stats_1win){
					holder.noteView = (TextView) view.findViewById(R.id.s_note_textView);
				}
				else{
					holder.noteView = null;
				}

				//redirect on name selection
				if (statType == 1){
					// These listeners read holder.name and holder.count when clicked, so they act
					// on the values bound last, not on those present at creation. Details are
					// requested with the row's count text as the name, with initialPos 2 on pos 0 and 3 on
					// pos 1.
					if (pos == 0){
						holder.photoView.setOnClickListener(new View.OnClickListener(){
							public void onClick(View view){
								listener.onNameSelected(String.valueOf(holder.name));
							}
						});
						view.setOnClickListener(new View.OnClickListener(){
							public void onClick(View view){
								listener.onDetailsRequested(String.valueOf(holder.count), 2);
							}
						});
					}else{
						holder.photoView.setOnClickListener(new View.OnClickListener(){
							public void onClick(View view){
								listener.onIdSelected(FormatUtils.toIntOrZero(String.valueOf(holder.count)));
							}
						});
						view.setOnClickListener(new View.OnClickListener(){
							public void onClick(View view){
								listener.onDetailsRequested(String.valueOf(holder.count), 3);
							}
						});
					}
				}else{
					if (statType == 11){
						
						holder.photoView.setOnClickListener(new View.OnClickListener(){
							public void onClick(View view){
								listener.onNameSelected(String.valueOf(holder.name));
							}
						});
						// toggles the expanded row of the current tab
						view.setOnClickListener(new View.OnClickListener(){
							public void onClick(View view){
								if (pos == 0){
									// Tapping the expanded row collapses it, and tapping another
									// row moves the expansion there, so at most one row per tab is
									// open. The position compared is the one passed to getView
									// when this listener was made.
									if (expandedPos == position)
										expandedPos = -1;
									else
										expandedPos = position;
								}
								else{
									if (expandedPos2 == position)
										expandedPos2 = -1;
									else
										expandedPos2 = position;
								}
								// Redraws the rows so both the previously and the newly expanded
								// row rebind.
								adapter.notifyDataSetChanged();
							}
						});
					}else{
						if (pos == 0 || (statType == 9 && pos >= 1) || (statType == 10 && pos == 1) ){
							view.setOnClickListener(new View.OnClickListener(){
								public void onClick(View view){
									listener.onNameSelected(String.valueOf(holder.name));
								}
							});
						}
					}
				}
			}
			// A missing column, or a null value not checked for below, throws. The exception is
			// logged, and the row keeps whatever was set before the failure.
			try{
			
				String name = c.getString(c.getColumnIndex("name"));
				// For statType 11 the info column is split on ':' into parts. parts[0] is the shown
				// text, parts[1] is the file name of the large photo and parts[2] is an optional note.
				// For example, "Text:pic.jpg:More" gives three parts. Other stat types keep {""},
				// so parts[0] still exists.
				String[] parts = {""};
				if (statType == 11)
					 parts = c.getString(c.getColumnIndex("info")).split(":");
				
				holder.name = name;
				// name and count are kept on the holder for the click listeners above.
				holder.count = c.getString(c.getColumnIndex("count"));
				imageLoader.id(holder.countView).text(holder.count);
				
				// For statType 2 on pos 0 and 3, a row whose count text is exactly "0" gets the
				// GrayShadow background and any other row the VVLTGray one. Both layouts used on
				// these tabs provide infoLayout.
				if (statType == 2)
					if (pos == 0 || pos == 3){
						if (holder.count.equalsIgnoreCase("0"))
							holder.infoLayout.setBackgroundColor(getResources().getColor(R.color.GrayShadow));
						else
							holder.infoLayout.setBackgroundColor(getResources().getColor(R.color.VVLTGray));
					}
	
				// Stat types 5 to 10 prefix a rank taken from the adapter position, so position 0
				// reads "1. name". A list header does not shift this number because the adapter
				// receives positions without it.
				if (statType >= 5 && statType <= 9 || statType == 10)
					name = String.valueOf(position + 1) + ". " + name;
				
				// Team rows of statType 1 append the info column to the name after a dash, e.g.
				// "Name-Info"; a blank or null info leaves the name alone.
				if (statType == 1 && pos == 1){
					String note = c.getString(c.getColumnIndex("info"));
					if (note != null) note = note.trim();
					if (note != null && note.length() > 0)
						imageLoader.id(holder.nameView).text(name + "-" + note);
					else
						imageLoader.id(holder.nameView).text(name);
				}else
					imageLoader.id(holder.nameView).text(name);
				
				if (holder.infoView != null){
					String info;
					if (statType == 1 && pos == 1){
						info = c.getString(c.getColumnIndex("note"));
						info = (info == null) ? "" : info.trim();
						// The semicolon list in note becomes a labelled one: "5;2;1;0" gives "W5,
						// P2, L1, Pd0". An empty note leaves just "W", which is cleared.
						info = (("W"+info).replaceFirst(";", ", P")).replaceFirst(";", ", L").replaceFirst(";", ", Pd");
						if  (info.equalsIgnoreCase("W")) info = "";
					} else {
						info = c.getString(c.getColumnIndex("info"));
					}
					
					if (statType == 11 && parts.length > 0){
						if (pos == 0){
							info = parts[0];
						}
						else {
							// For statType 11 on pos 1 the fields swap: the name view shows parts[0]
							// and the info view shows the row name.
							imageLoader.id(holder.nameView).text(parts[0]);
							info = name;
						}
					}
					// Null info becomes empty so the length checks below cannot throw.
					info = (info == null) ? "" : info.trim();
					Log.i("gpstats.stats_frag", name + " info=" + info);
					// Stat types 7 and 8 hide the info line on every tab after the first.
					if (statType >= 7 && statType <= 8 && pos > 0)
						imageLoader.id(holder.infoView).gone();
					else if (statType == 5 && pos > 0){
						if (info.length() > 0)
						{
							// The extra in brackets is added only when note is above zero. For
							// example, info "3" with note 1 shows the finish label, then "3 (+1)".
							int note = c.getInt(c.getColumnIndex("note"));
							if (note > 0)
								imageLoader.id(holder.infoView)
									.text(getString(R.string.vv_12_finish) + " " + info + " (+" + String.valueOf(note) + ")")
									.visible();
							else
							{
								imageLoader.id(holder.infoView)
									.text(getString(R.string.vv_12_finish) + " " + info)
									.visible();
							}
						}else
							imageLoader.id(holder.infoView).gone();
					}
					else if (statType == 6 && pos > 0){
						if (info.length() > 0)
						{
							// Same rule as statType 5, but with the row label instead of the
							// finish label.
							int note = c.getInt(c.getColumnIndex("note"));
							if (note > 0)
								imageLoader.id(holder.infoView)
									.text(getString(R.string.vv_12_row) + " " + info + " (+" + String.valueOf(note) + ")")
									.visible();
							else
							{
								imageLoader.id(holder.infoView)
									.text(getString(R.string.vv_12_row) + " " + info)
									.visible();
							}
						}else
							imageLoader.id(holder.infoView).gone();
					}
					else if (statType == 1 && pos == 1)
					{
						// The team record line of statType 1 is drawn at size 12 in Goldenrod.
						imageLoader.id(holder.infoView).text(info).textSize(12).textColor(getResources().getColor(R.color.Goldenrod)).visible();
					}
					else if (statType == 10 && pos == 1)
					{
						// For statType 10 on pos 1, any non-empty note text is appended as "
						// (+note)" after the info.
						String note = c.getString(c.getColumnIndex("note"));
						if (note != null && note.length() > 0)
							imageLoader.id(holder.infoView).text(info + " (+" + note + ")").textColor(getResources().getColor(R.color.Goldenrod)).visible();
						else
							imageLoader.id(holder.infoView).text(info).textColor(getResources().getColor(R.color.Goldenrod)).visible();
					}
					else
						imageLoader.id(holder.infoView).text(info).visible();
				}

				if (holder.noteView != null){
					String note = c.getString(c.getColumnIndex("note"));
					if (note != null) note = note.trim();
					// For statType 11, a third part of the split info column replaces the note
					// column.
					if (statType == 11 && parts.length > 2)
						note = parts[2];
					note = (note == null) ? "" : note; 
					if (statType == 1 && pos == 0){
						// Driver rows of statType 1 use the same labelled format as the team
						// record above, e.g. "2;1" gives "W2, P1".
						note = (("W"+note).replaceFirst(";", ", P")).replaceFirst(";", ", L").replaceFirst(";", ", Pd");
						if  (note.equalsIgnoreCase("W")) note = "";
					}
					imageLoader.id(holder.noteView).text(note);
				}
				
				

				// Tabs that list drivers load a photo from ImageUrls with memory and file caching,
				// showing no_photo until it arrives or if it fails. The flag comes from the
				// bundled assets.
				if (pos == 0 || (statType == 9 && pos >= 1) || (statType == 10 && pos == 1) || (statType == 11 && pos == 1)){
					Bitmap no_foto = imageLoader.getCachedImage(R.drawable.no_photo);
					imageLoader.id(holder.photoView).image(ImageUrls.driverPhotoUrl(holder.name, assets, getActivity(), false), true, true, 0, R.drawable.no_photo, no_foto, AQuery.FADE_IN_NETWORK);
					String nation;
					if (statType == 9 && pos == 2 && holder.name.equalsIgnoreCase("Pierluigi Martini"))
						nation = "Italy"; // specialus atvejis
					else
						nation = c.getString(c.getColumnIndex("nation"));
					
					// A nation of "United Kingdom" gives "flags/united_kingdom.png". A null nation
					// throws here and is logged by the catch below.
					String fileName =  "flags/"+nation.toLowerCase().replaceAll(" ","_")+".png";
					imageLoader.id(holder.flagView).image(ImageUrls.loadDrawable(fileName, getResources().getAssets()));
				}
				// The cei layout puts a remote model image, named after the row's count text, into
				// the photo view, with no_model as fallback and preset.
				if (getLayoutId() == R.layout.fragment_stats_cei){
					Bitmap no_model = imageLoader.getCachedImage(R.drawable.no_model);
					imageLoader.id(holder.photoView).image("https://static.example/F1/Models/small/" + holder.count + ".jpg", true, true, 0, R.drawable.no_model, no_model, AQuery.FADE_IN_NETWORK);
				}
				// statType 2 always shows vc, parsed with FormatUtils.toIntOrZero. Types 5 to 10
				// hide the second count when vc is zero or less and otherwise show it with a plus
				// sign, e.g. 3 shows "+3".
				if (statType == 2){
					int vc = FormatUtils.toIntOrZero(c.getString(c.getColumnIndex("vc")));
					
					imageLoader.id(holder.count2View).text(String.valueOf(vc)).visible();
				}
				else if (statType == 5 || statType == 6 || statType == 7 
						|| statType == 8  || statType == 9 || statType == 10){
					int vc = c.getInt(c.getColumnIndex("vc"));
					if (vc <= 0)
						imageLoader.id(holder.count2View).gone();
					else
					imageLoader.id(holder.count2View).text("+" + String.valueOf(vc)).visible();						
				}
				if (statType == 11){
					// A row is expanded when its position equals the expanded index of its own
					// tab. It then shows the note text if any, the collapse icon and the large
					// photo named by parts[1].
					if ((pos == 0 && expandedPos == position) || (pos == 1 && expandedPos2 == position)){
						String note = c.getString(c.getColumnIndex("note"));
						note = (note == null) ? "" : note.trim(); 
						if (note.length() > 0)
							imageLoader.id(holder.textView).text(note).visible();
						else
							imageLoader.id(holder.textView).gone();
						imageLoader.id(holder.expandView).image(R.drawable.colaps);
						Bitmap bigPhotoPreset = imageLoader.getCachedImage(R.drawable.empty2);
						imageLoader.id(holder.bigPhotoView).width(0);
						imageLoader.id(holder.bigPhotoView)
							.image("https://static.example/F1/1win/" + parts[1], true, true, 0, R.drawable.empty, bigPhotoPreset, AQuery.FADE_IN_NETWORK, AQuery.RATIO_PRESERVE)
							.visible();
					}else{
						// Collapsed rows show the expand icon and hide the large photo and the
						// note text.
						imageLoader.id(holder.expandView).image(R.drawable.expand);
						imageLoader.id(holder.bigPhotoView).gone();
						imageLoader.id(holder.textView).gone();
					}
				}
			}catch(Exception ex){
				Log.e("gpstats.stats_frag", ErrorUtils.stackTraceString(ex));
			}
			return view;
		}
	}
	
	/**
	 * Callbacks raised by the rows in getView: onNameSelected gets the row name, onIdSelected the
	 * count parsed as a number, and onDetailsRequested the count text with tab index 2 or 3.
	 */
	public interface OnSelectedListener{
		public void onNameSelected(String name);
		public void onIdSelected(int id);
		public void onDetailsRequested(String name, int initialPos);
	}
	
    /**
     * Maps statType and pos to a row layout. statType 1 uses note then cei, 2 uses info then ce, 9
     * uses info on pos 0 to 2, 10 uses info on pos 1, and 11 uses 1win on pos 0 and 1. Any other
     * pair falls back to info on pos 0 and ce elsewhere, so statType 1 with pos 2 gets ce. The
     * adapter setup and getView both call it, so its choices must match the views the holder
     * expects.
     */
    public int getLayoutId(){
   		switch(statType)
           {
               case 1:
                   if (pos == 0)
                   	return R.layout.fragment_stats_note;
                   if (pos == 1)
                   	return R.layout.fragment_stats_cei;
                   break;
               case 2:
                   if (pos == 0)
                   	return R.layout.fragment_stats_info;
                   if (pos == 1 || pos == 2 || pos == 3)
                   	return R.layout.fragment_stats_ce;
                   break;
               case 9:
                   if (pos == 0 || pos == 1 || pos == 2)
                   	return R.layout.fragment_stats_info;
                   break;
               case 10:
                   if (pos == 1)
                   	return R.layout.fragment_stats_info;
                   break;
               case 11:
                   if (pos == 0 || pos == 1)
                   	return R.layout.fragment_stats_1win;
                   break;
               default:
                   break;
           }
           if (pos == 0)
           	return R.layout.fragment_stats_info;
           else
           	return R.layout.fragment_stats_ce;
    }
    
    /**
     * swapCursor leaves closing the old cursor to the loader that owns it.
     */
    public void showCursor(Loader loader, Cursor cursor){
    	adapter.swapCursor(cursor);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("gpstats.stats_frag", "stats frag on activity created");
		// The AQuery helper is bound to the fragment's view, so onCreateView must already have
		// run. getView uses it for all text and image binding.
		imageLoader = new AQuery(getActivity(), getView());	
		setListAdapter(null);
		// The points tab of statType 10 gets a header whose text joins two strings, the second one
		// coloured grey. It is added before the adapter is set, which older ListView versions
		// require.
		if (statType == 10 && pos == 1){
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View headerView = inflater.inflate(R.layout.header, null);
			getListView().addHeaderView(headerView);
			imageLoader.id(R.id.header_textView).text(Html.fromHtml(getString(R.string.vv_points_note)
					 + "<br>" + FormatUtils.colorText(getString(R.string.vv_points_note_grey), "GREY")));
		}
		
		// The row layout is fixed when the adapter is created, so statType and pos must already be
		// set by onCreate.
		adapter = new StatsAdapter(getActivity(),
				getLayoutId(),
				null, new String[]{"_id"},
					new int[]{R.id.s_count_textView},
				Integer.MIN_VALUE);
		setListAdapter(adapter);
		
		// The loader id is 50 plus pos, e.g. 52 for pos 2. A repeated call with the same id reuses
		// the existing loader and its data.
		LoaderManager.getInstance(this).initLoader(50 + pos, null, this);
	}
    
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Each statType and pos pair builds a whole SQL statement and passes it in the selection
        // slot with a null projection. The ? marks are filled from selection_args in the order
        // they appear. Pairs that match no case leave both values null.
        String selection = null;
        String[] selection_args = null;
        
        switch (statType){
            case 5:
                if (pos == 0){
                	selection = DbContract.StatsQueries.driverWinsQuery;
                	selection_args = new String[]{"1"};
                }
                else if (pos == 1){
                	// The arguments fill res_type in the vc subquery first and the outer type
                	// second, so "5" and "1". Teams get their summed count, summed type 14 counts
                	// as info, wins as vc and the type 14 part with id_res above 0 as note, top
                	// 15.
                	selection = "select name, sum(count) as count, max(_id) as _id, (select sum(c2.count) from cstats c2 where c2.type = 14 and c2.name = cstats.name) as info , (select count(_id) from results where results.team = cstats.name and results.res_type = ? and results.pos_i = 1) as vc , (select sum(c2.count) from cstats c2 where c2.type = 14 and c2.name = cstats.name and c2.id_res > 0) as note  from cstats where type=?  group by name order by 2 desc, _id limit 15";
                	selection_args = new String[]{"5", "1"};
                }
                else if (pos == 2){
                	// Same query for engines, joined on results.engine and limited to 10 rows.
                	selection = "select name, sum(count) as count, max(_id) as _id, (select sum(c2.count) from estats c2 where c2.type = 14 and c2.name = estats.name) as info , (select count(_id) from results where results.engine = estats.name and results.res_type = ? and results.pos_i = 1) as vc , (select sum(c2.count) from estats c2 where c2.type = 14 and c2.name = estats.name and c2.id_res > 0) as note  from estats where type=?  group by name order by 2 desc, _id limit 10";
                	selection_args = new String[]{"5", "1"};
                }
                break;
            case 2:
                if (pos == 0) {
                	// Drivers with more than one type 5 row, their counts joined by commas, united
                	// with type 7 rows marked 'vc_only' that enter with count 0. Sorted by count
                	// descending, then by the joined list, then by vc. It has no ? marks.
                	selection = "select name, count(count) as count, max(_id) as _id, group_concat(count,', ') as info2, nation, vc, note as info from (select name, count, _id, (select nation from drs where drs.name = dstats.name) as nation, (select d.count from dstats as d where d.name = dstats.name and d.type = 7) as vc, (select d.country from dstats as d where d.name = dstats.name and d.type = 7) as note from dstats where type=5 order by name, count) group by name having count(count)>1 union select name, 0 as count, _id, note as info2, (select nation from drs where drs.name = dstats.name) as nation, count as vc, note as info from dstats where type=7 and country = 'vc_only' order by 2 desc, 4, 6";
                }
                else if (pos == 1) {
                	// Teams with more than one row of the given type. The inner query is ordered
                	// by name and count before grouping, and vc comes from the team's type 7 row.
                	selection = "select name, count(count) as count, max(_id) as _id, group_concat(count,', ') as info, vc from (select name, count, _id, (select d.count from cstats as d where d.name = cstats.name and d.type = 7) as vc from cstats where type=? order by name, count ) group by name  having count(count)>1 order by 2 desc, 4 ";
                	selection_args = new String[]{"5"};
                }
                else if (pos == 2) {
                	// Like the team query above, but vc is the largest country value of the team's
                	// type 9 rows, cast to an integer.
                	selection = "select name, count(count) as count, max(_id) as _id, group_concat(count,', ') as info, Cast(vc as integer) as vc from (select name, count, _id, (select max(country) from cstats as d where d.name = cstats.name and d.type = 9) as vc from cstats where type=? order by name, count ) group by name  having count(count)>1 order by 2 desc, 4 ";
                	selection_args = new String[]{"9"};
                }
                else if (pos == 3) {
                	// Engine rows of type 17 read directly, highest count first and ties by _id.
                	selection = "select name, count, _id, country as vc, note as info  from estats where type=?  order by 2 desc, 3 ";
                	selection_args = new String[]{"17"};
                }
                break;
            case 8:
                if (pos == 0){
                	selection = DbContract.StatsQueries.driverPodiumsQuery;
                }
                else if (pos == 1){
                	// Podium rows of type 4 are kept only when country is null or a result id is
                	// set. vc counts finishes in the top three with res_type 5. It has no ? marks.
                	selection = "select name, sum(count) as count, max(_id) as _id, '' as info , (select count(_id) from results where results.team = cstats.name and results.res_type = 5 and results.pos_i <= 3) as vc  from cstats where type=4 and (country is null or id_reso is not null or id_res is not null)  group by name order by 2 desc, _id limit 15"; 
                }
                else if (pos == 2){
                	selection = "select name, sum(count) as count, max(_id) as _id, '' as info , (select count(_id) from results where results.engine = estats.name and results.res_type = 5 and results.pos_i <= 3) as vc  from estats where type=4 and (country is null or id_reso is not null or id_res is not null)  group by name order by 2 desc, _id limit 10";
                }
                break;
            case 11:
            	// The two tabs read DStats type 18 and 19, newest _id first. country comes out as
            	// info, which getView splits on ':'.
            	if (pos == 0)
            		selection = "select name, count, _id, country as info, note , (select nation from drs where drs.name = dstats.name) as nation from DStats where type=18  order by _id desc ";
            	else if (pos == 1)
            		selection = "select name, count, _id, country as info, note , (select nation from drs where drs.name = dstats.name) as nation from DStats where type=19  order by _id desc ";
            	break;
            case 1:
            	if (pos == 0)
            	{
	                // Driver rows also carry nation for the flag; the team query below has no
	                // nation column and uses the cei layout, which loads no flag.
	                selection = "select name, count, _id, country as info, note , (select nation from drs where drs.name = dstats.name) as nation from DStats where type=5  order by 2 desc ";
            	}
            	else if (pos == 1)
                selection = "select name, count, _id, country as info, note  from CStats where type=5  order by 2 desc ";
            	break;
            case 6:
            	if (pos == 0){
                	selection = DbContract.StatsQueries.driverPolesQuery;
                	selection_args = new String[]{"2"};
            	}
            	else if (pos == 1){
                	selection = DbContract.StatsQueries.teamStatsQuery;
                	selection_args = new String[]{"2"};
            	}
            	else if (pos == 2){
                	selection = DbContract.StatsQueries.engineStatsQuery;
                	selection_args = new String[]{"2"};
            	}
                break;
            case 7:
            	if (pos == 0){
                	selection = DbContract.StatsQueries.driverLapsQuery;
                	selection_args = new String[]{"3"};
            	}
            	else if (pos == 1){
                	selection = "select name, sum(count) as count, max(_id) as _id, '' as info , (select count(_id) from results where results.team = cstats.name and results.res_type = ? and results.pos_i = 1) as vc  from cstats where type=?  group by name order by 2 desc, _id limit 15";
                	selection_args = new String[]{"6", "3"};
            	}
            	else if (pos == 2){
                	selection = "select name, sum(count) as count, max(_id) as _id, '' as info , (select count(_id) from results where results.engine = estats.name and results.res_type = ? and results.pos_i = 1) as vc  from estats where type=?  group by name order by 2 desc, _id limit 10"; 
            	selection_args = new String[]{"6", "3"};
            	}
                break;
            case 9:
            	if (pos == 0){
                	selection = DbContract.StatsQueries.driverGpCountQuery;
                	selection_args = new String[]{"6"};
            	}
            	else if (pos == 1){
                	selection = DbContract.StatsQueries.constructorDriverGpQuery;
                	selection_args = new String[]{"20"};
            	}
            	else if (pos == 2){
                	selection = DbContract.StatsQueries.constructorDriverRivalQuery;
                	selection_args = new String[]{"21"};
            	}
                break;
            case 10:
            	if (pos == 1){
                	selection = DbContract.StatsQueries.driverStatsQuery;
                	selection_args = new String[]{"12"};
            	}
                break;
            default:
                break;
        }
        Log.d("gpstats.stats_frag", "stats selection = " + selection);

        // The resulting cursor is delivered to onLoadFinished.
        return new CursorLoader(this.getActivity(), DbContract.historySumUri, null, selection, selection_args, null);
    }
    
    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        try{
        	// A host without the interface fails here at attach time, with a message naming it,
        	// rather than at its first click.
        	listener = (OnSelectedListener) context; 
        }catch(ClassCastException e){
            throw new ClassCastException(context
                    .toString()
                    + " must implement OnSelectedListener");
        }
    }
    
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showCursor(loader, (Cursor) data);
    }
    
    @Override
    public void onLoaderReset(Loader loader){
        // Drops the cursor the loader is releasing so the list stops reading from it.
        adapter.swapCursor(null);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
	    // Missing keys default to statType 1 and pos 0. The arguments bundle itself must be set
	    // before the fragment is created, or this line throws.
	    statType = bundle.getInt("STAT_TYPE", 1);
	    pos = bundle.getInt("POS", 0);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id){
	}
	
	/**
	 * Views are looked up once per row view, and fields a layout lacks stay null. name and count
	 * hold the last values bound to the row, for the click listeners.
	 */
	private static class ViewHolder{
		TextView nameView;
		TextView countView;
		TextView count2View;
		TextView infoView;
		ImageView photoView;
		ImageView flagView;
		TextView noteView;
		String name;
		String count;
		ImageView expandView;
		TextView textView;
		ImageView bigPhotoView;
		RelativeLayout infoLayout;
	}
    
}
