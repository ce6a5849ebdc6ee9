/*
 * Shows a ranked list of the drivers, teams or engines recorded in the History table for one Grand
 * Prix. The fragment arguments choose the country or circuit, the history type and which of the
 * three lists to show. onCreate reads the arguments, attaches a cursor adapter and starts a
 * loader. onCreateLoader builds a grouped SQL count for that tab. The loaded cursor is swapped
 * into the adapter, whose getView fills each row. On the drivers tab, getView also adds a photo, a
 * flag and a click that reports the driver name to the hosting activity.
 */
package lt.jalvazo.gpstats;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.BaseColumns;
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

import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;
import app.ui2.SimpleViewBuilder;
import app.util.ImageUrls;

public class GpStatsFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in onCreate with no cursor; it gets its cursor only when the loader delivers one.
     */
    StatsCursorAdapter adapter;
    /**
     * Created in onActivityCreated, after the fragment view exists, and used by the adapter to
     * fill every row view.
     */
    SimpleViewBuilder	imageLoader;
    /**
     * Tab index read from the "POS" argument: 0 is drivers, 1 is teams, 2 is engines. It also
     * picks the row layout and the loader id.
     */
    int position;
    String country;
    String circuit;
    /**
     * When true, rows are matched by circuit name prefix instead of by country.
     */
    boolean gpCircuit;
    /**
     * Values below 4 match that exact hist_type; 4 and above widen the match to include types 1
     * and 5.
     */
    int histType;
    OnStatSelectedListener listener;

    public interface OnStatSelectedListener {
        void onStatSelected(String text);
    }

    public int getLayoutId() {
        // The drivers tab uses the info layout, which has the extra season-list text view; the
        // other tabs use the shorter layout.
        return position == 0 ? R.layout.fragment_gp_stats_info : R.layout.fragment_gp_stats_ce;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        imageLoader = new SimpleViewBuilder(getActivity(), this.getView());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The hosting activity must implement OnStatSelectedListener, because driver row clicks
        // are sent to it.
        try {
            listener = (OnStatSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must not be null here, so the fragment has to be created with an
        // arguments bundle.
        country = getArguments().getString("COUNTRY");
        histType = getArguments().getInt("HIST_TYPE", 1);
        position = getArguments().getInt("POS", 0);
        circuit = getArguments().getString("CIRCUIT");
        gpCircuit = getArguments().getBoolean("GP_CIRC", false);

        // The _ID to count-view mapping only gives the base binder a column to fill; getView then
        // writes column 1, the count, into that same view.
        adapter = new StatsCursorAdapter(
                getActivity(),
                getLayoutId(),
                null,
                new String[]{ BaseColumns._ID },
                new int[]{ R.id.gps_count_textView },
                Adapter.NO_SELECTION);

        setListAdapter(adapter);
        // The tab position doubles as the loader id, so each tab's loader has its own id within
        // this fragment's LoaderManager.
        LoaderManager.getInstance(this).initLoader(position, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String query = "";
        String[] selectionArgs = null;
        CursorLoader loader = null;

        if (!gpCircuit) {
            switch (position) {  // Drivers, teams, engines
	            case 0:
            	    if (histType < 4) {
                        // Cursor columns are 0 name, 1 count, 2 min(_id) aliased as _id (the
                        // column the cursor adapter needs), 3 nation taken from drs by a
                        // correlated subquery, and 4 the comma-separated seasons. Rows are sorted
                        // inside the subquery, so each season list comes out in season order.
                        query = "select driver, count(_id), min(_id) as _id, nation, group_concat(season,', ') from " +
                        		"(select driver, _id, season , " +
                        		"(select nation from drs where drs.name = history.driver) as nation " +
                        		"from History where upper(country)=? and hist_type=? order by season) " +
                        		"group by driver order by 2 desc, season, driver ";
                    } else {
                        // The wider type set uses "having count(_id) > 1", so only names that
                        // appear more than once are kept. Ties are then ordered by column 5, the
                        // season list, and after that by name.
                        query = "select driver, count(_id), min(_id) as _id, nation, group_concat(season,', ') from " +
                        		"(select driver, _id, season , " +
                        		"(select nation from drs where drs.name = history.driver) as nation " +
                        		"from History where upper(country)=? and (hist_type=? or hist_type=5 or hist_type=1) order by season) " +
                        		"group by driver having count(_id) > 1 order by 2 desc, 5, driver ";
                    }
            	    break;
            	case 1:
            		if (histType < 4) {
		                // shared=0 leaves out rows flagged as shared, so they are not counted for
		                // the team.
		                query = "select team, count(_id), min(_id) as _id from History" +
		                		" where upper(country)=? and hist_type=? and shared=0" +
                        		" group by team order by 2 desc, season, team";
            		} else {
                		query = "select team, count(_id), min(_id) as _id from History" +
		                		" where upper(country)=? and (hist_type=? or hist_type=5 or hist_type=1) and shared=0" +
                        		" group by team having count(_id) > 1 order by 2 desc, season, team";
            		}
            		break;
        		case 2:
        			if (histType < 4) {
        				// Engines use the separate shared_e flag in place of shared.
        				query = "select engine, count(_id), min(_id) as _id from History" +
                        		" where upper(country)=? and hist_type=? and shared_e=0" +
                        		" group by engine order by 2 desc, season, engine";
        			} else {
        				query = "select engine, count(_id), min(_id) as _id from History" +
                        		" where upper(country)=? and (hist_type=? or hist_type=5 or hist_type=1) and shared_e=0" +
                        		" group by engine having count(_id) > 1 order by 2 desc, season, engine";
        			}
            }
        	// The two placeholders take the country and then the history type as text, in that
        	// order. In the wider branch, the type placeholder is combined with the fixed types 5
        	// and 1.
        	selectionArgs = new String[]{ country, String.valueOf(histType) };
        	// The whole SQL statement goes in as the selection string, with a null projection and
        	// a null sort order.
        	loader = new CursorLoader(getActivity(), DbContract.historySumUri, null, query, selectionArgs, null);

        } else {
            switch (position) {  // Drivers, teams, engines
	            case 0:
            	    if (histType < 4) {
                        query = "select driver, count(_id), min(_id) as _id, nation, group_concat(season,', ') from " +
                        		"(select driver, _id, season , " +
                        		"(select nation from drs where drs.name = history.driver) as nation " +
                        		"from History where upper(circuit) like ? and hist_type=? order by season) " +
                        		"group by driver order by 2 desc, season, driver ";
                    } else {
                        query = "select driver, count(_id), min(_id) as _id, nation, group_concat(season,', ') from " +
                        		"(select driver, _id, season , " +
                        		"(select nation from drs where drs.name = history.driver) as nation " +
                        		"from History where upper(circuit) like ? and (hist_type=? or hist_type=5 or hist_type=1) order by season) " +
                        		"group by driver having count(_id) > 1 order by 2 desc, 5, driver ";
                    }
            	    break;
            	case 1:
            		if (histType < 4) {
		                query = "select team, count(_id), min(_id) as _id from History" +
		                		" where upper(circuit) like ? and hist_type=? and shared=0" +
                        		" group by team order by 2 desc, season, team";
            		} else {
                		query = "select team, count(_id), min(_id) as _id from History" +
		                		" where upper(circuit) like ? and (hist_type=? or hist_type=5 or hist_type=1) and shared=0" +
                        		" group by team having count(_id) > 1 order by 2 desc, season, team";
            		}
            		break;
        		case 2:
        			if (histType < 4) {
        				query = "select engine, count(_id), min(_id) as _id from History" +
                        		" where upper(circuit) like ? and hist_type=? and shared_e=0" +
                        		" group by engine order by 2 desc, season, engine";
        			} else {
        				query = "select engine, count(_id), min(_id) as _id from History" +
                        		" where upper(circuit) like ? and (hist_type=? or hist_type=5 or hist_type=1) and shared_e=0" +
                        		" group by engine having count(_id) > 1 order by 2 desc, season, engine";
        			}
            }
        	// Appending "%" turns the circuit name into a prefix match. For example, "MONZA"
        	// becomes "MONZA%", which matches any circuit starting with MONZA.
        	selectionArgs = new String[]{ circuit + "%", String.valueOf(histType) };
        	loader = new CursorLoader(getActivity(), DbContract.historySumUri, null, query, selectionArgs, null);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    	showCursor(loader, data);
    }

    public void showCursor(Loader<Cursor> loader, Cursor cursor) {
        // The new cursor goes to the adapter, which redraws the list from it.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    	// Clearing the cursor stops the adapter from reading a cursor the loader is about to
    	// release.
    	adapter.swapCursor(null);
    }
    
    /**
     * Caches a row's child views. infoView stays null on layouts without the info text.
     */
    private static class StatsViewHolder {
        TextView nameView;
        TextView countView;
        TextView infoView;
        ImageView photoView;
        ImageView flagView;
    }

    /**
     * Cursor adapter filling the stats rows
     */
    private class StatsCursorAdapter extends SimpleCursorAdapter {

        /**
         * Used to look up driver photo URLs.
         */
        AssetManager assets = getResources().getAssets();

        public StatsCursorAdapter(Context context, int layout,
				Cursor c, String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
		}

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View view;
        	Cursor cursor = getCursor();
        	// The cursor is moved to this row first, because every later getString call reads the
        	// current row.
        	cursor.moveToPosition(position);
        	
        	// Holder fetching
        	final StatsViewHolder holder;
        	// A new holder is built when there is no view to reuse or the reused view carries no
        	// holder tag; otherwise the tagged holder is taken from the view.
        	if (convertView == null || convertView.getTag() == null) {
        		holder = new StatsViewHolder();
        		// super.getView inflates or binds the base layout, and only then can the child
        		// views be looked up.
        		view = super.getView(position, convertView, parent);
	            holder.nameView = view.findViewById(R.id.gps_name_textView);
	            holder.countView = view.findViewById(R.id.gps_count_textView);
	            holder.photoView = view.findViewById(R.id.gps_foto_imageView);
	            holder.flagView = view.findViewById(R.id.gps_flag_imageView);
	            // The info text view is looked up only in the layout that has one.
	            if (getLayoutId() == R.layout.fragment_gp_stats_info) {
	            	holder.infoView = view.findViewById(R.id.gps_info_textView);
	            } else {
	            	holder.infoView = null;
	            }
	            // Only driver rows are clickable. The click sends the name currently shown in the
	            // row, so it follows whatever the row last displayed.
	            if (GpStatsFragment.this.position == 0) {
	            	view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							listener.onStatSelected(String.valueOf(holder.nameView.getText()));
						}
					});
	            }
        	} else {
        		view = convertView;
        		holder = (StatsViewHolder) view.getTag();
        	}
        	
            // Set the name
        	String text = cursor.getString(0);
            imageLoader.into(holder.nameView).text(text);
            // Set the count
            imageLoader.into(holder.countView).text(cursor.getString(1));
            if (GpStatsFragment.this.position == 0) {
                // Set the driver's photo
                Bitmap placeholderBitmap = imageLoader.getBitmap(R.drawable.no_photo);
                imageLoader.into(holder.photoView)
                    .load(ImageUrls.driverPhotoUrl(text, assets, getActivity(), false), 
                       true, true, 0, R.drawable.no_photo, placeholderBitmap, -2);
                // Flag by nationality
                text = cursor.getString(3);
                // The nation is lowercased and spaces become underscores. For example, "Great
                // Britain" becomes "great_britain.png" and then "flags/great_britain.png"; a null
                // nation leaves just "flags/".
                text = text==null ? "" :  text.toLowerCase().replaceAll(" ", "_") + ".png";
                text = "flags/" + text;
                Drawable flag = ImageUrls.loadDrawable(text, getResources().getAssets());
                imageLoader.into(holder.flagView).image(flag); 
                // Column 4, the season list, is shown only when the row has an info view.
                if (holder.infoView != null) {
                	imageLoader.into(holder.infoView).text(cursor.getString(4));
                }
            }

            return view;
        }
    }
}
