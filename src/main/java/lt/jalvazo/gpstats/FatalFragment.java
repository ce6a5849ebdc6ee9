/*
 * Lists one row per year for the years that have drivers with a matching die_year, or a type-17
 * dstats entry, read from the local statistics database. onAttach stores the host activity as the
 * selection listener. onActivityCreated adds a header, installs the cursor adapter and starts
 * loader 0, and the loader callbacks feed the query result into that adapter. Each row shows up to
 * three names with photos from a ';'-joined column, plus one extra text line. Tapping a name row
 * reports that driver, and tapping elsewhere on the row reports the year.
 */
package lt.jalvazo.gpstats;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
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

import app.util.ImageUrls;
import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;

public class FatalFragment extends ListFragment 
    implements LoaderManager.LoaderCallbacks {
    
    /**
     * Created in onActivityCreated before the loader starts, so the loader callbacks always find
     * it set.
     */
    FatalCursorAdapter adapter;
    /**
     * AQuery bound to the fragment view; the row adapter uses it to set text, visibility and
     * images on row views.
     */
    AQuery viewFinder;
    
    /**
     * Host activity, cast in onAttach; the row click handlers call it.
     */
    FatalFragment.SelectionListener listener;
    
    /**
     * The host activity must implement this, or onAttach throws.
     */
    public interface SelectionListener {
        public void onResultSelected(String year, int type);
        public void onDriverSelected(String name);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The year set is the union of positive die_year values from drs and count values of
        // type-17 dstats rows; union drops duplicate years and the rows are sorted by year.
        // Columns come back as _id (the year, which CursorAdapter needs), name and surname (all
        // matching drs values joined with ';') and name2 (the type-17 dstats name for that year).
        // The adapter reads them by index 0, 1 and 3, so their order matters. The SQL is passed as
        // the selection argument against historySumUri.
        return new CursorLoader(getActivity(), DbContract.historySumUri, null, 
        		" select distinct year as _id, " + 
        		" (select group_concat(name,';') from drs where die_year = fatal.year) as name, " + 
        		" (select group_concat(surname,';') from drs where die_year = fatal.year) as surname, " + 
        		" (select name from dstats where type = 17 and count = fatal.year) as name2 " +
        		" from (select die_year as year from drs where die_year > 0 " +
        		"union " + 
        		"  select count as year from dstats where type = 17) fatal order by 1 " , null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        // The result arrives as Object because the raw LoaderCallbacks type is used, so it is cast
        // here.
        onCursorLoaded(loader, (Cursor)cursor);
    }

    public void onCursorLoaded(Loader loader, Cursor cursor) {
        // swapCursor leaves the previous cursor open; the loader that owns it closes it.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's reference before the loader closes the cursor, so the list never
        // reads from a closed cursor.
        adapter.swapCursor(null);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // AQuery needs getView(), which exists only once the fragment's view has been created.
	    viewFinder = new AQuery(getActivity(), getView());
	    
	    setListAdapter(null);
	    
	    // The header is added before the real adapter is set, since ListView on older platform
	    // versions accepts header views only before an adapter is attached.
	    View header =  getActivity().getLayoutInflater().inflate(R.layout.header, null);
	    getListView().addHeaderView(header);
	    ((TextView)header.findViewById(R.id.header_textView)).setText(getString(R.string.vv_fatal_head));
	    
	    // Only _id is mapped automatically, to the year text; every other field is bound by hand
	    // in FatalCursorAdapter.getView. The cursor starts as null and arrives later through
	    // onCursorLoaded.
	    adapter = new FatalCursorAdapter(getActivity(), 
	    		R.layout.fragment_fatal, null,
	    		new String[] {"_id"},
	    		new int[] {R.id.fat_year_textView},   
	    				Adapter.NO_SELECTION);

	    setListAdapter(adapter);
	    
	    // onCreateLoader ignores the id and args. initLoader reuses an existing loader after a
	    // configuration change instead of querying again.
	    LoaderManager.getInstance(this).initLoader(0, null, this);
	    
	}

	@Override
	public void onAttach(Context context) {
	    super.onAttach(context);
        try {
        	// Rethrows with a message that names the host, so a host without SelectionListener
        	// fails at attach time rather than on the first click.
        	listener = (FatalFragment.SelectionListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnSelectedListener");
        }
     }
   
    	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	
    	
    	
    }

    /**
     * Adds hand-made binding for the three driver slots and the extra line on top of
     * SimpleCursorAdapter's year binding.
     */
    private class FatalCursorAdapter extends SimpleCursorAdapter {
        
        
        /**
         * Passed to the photo lookup for each driver name.
         */
        AssetManager assets;
        
        public FatalCursorAdapter(Context context,
                int layout,
                Cursor c,
                String[] from,
                int[] to,
                int flags) {
            super(context, layout, c, from, to, flags);
            // This getResources is the fragment's, so the adapter can only be built while the
            // fragment is attached.
            assets = getResources().getAssets();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

        	final RowHolder holder;
        	
        	Cursor cursor = getCursor();
        	// Positions the cursor before columns are read by index below.
        	cursor.moveToPosition(position);
            // A new holder and its click handlers are built when there is no view to reuse or the
            // view carries no holder tag.
            if (convertView == null || convertView.getTag() == null) {
                
                holder = new RowHolder();
             
                // super.getView inflates the row layout and binds the year text from _id.
                convertView = super.getView(position, convertView, parent);
                
                holder.yearText = (TextView)convertView.findViewById(R.id.fat_year_textView);
                holder.name1Text = (TextView)convertView.findViewById(R.id.fat_name1_textView);
                holder.name2Text = (TextView)convertView.findViewById(R.id.fat_name2_textView);
                holder.name3Text = (TextView)convertView.findViewById(R.id.fat_name3_textView);
                holder.name4Text = (TextView)convertView.findViewById(R.id.fat_name4_textView);
                holder.photo1View = (ImageView)convertView.findViewById(R.id.fat_foto1_imageView);
                holder.photo2View = (ImageView)convertView.findViewById(R.id.fat_foto2_imageView);
                holder.photo3View = (ImageView)convertView.findViewById(R.id.fat_foto3_imageView);
                holder.row1Layout = (LinearLayout)convertView.findViewById(R.id.ll1);
                holder.row2Layout = (LinearLayout)convertView.findViewById(R.id.ll2);
                holder.row3Layout = (LinearLayout)convertView.findViewById(R.id.ll3);
                                
                // Each handler reads the holder's driver field at click time, so it reports
                // whichever name was last bound to that slot.
                holder.row1Layout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	listener.onDriverSelected(holder.driver1);
                    }
                });
                holder.row2Layout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	listener.onDriverSelected(holder.driver2);
                    }
                });
                holder.row3Layout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	listener.onDriverSelected(holder.driver3);
                    }
                });
                
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	// Reports the year text shown in the row with type 1, for example
                    	// onResultSelected("1955", 1).
                    	listener.onResultSelected(""+holder.yearText.getText(), 1);
                    }
                });
                
            } else {
                holder = (RowHolder)convertView.getTag();
            }
            
            // The top padding of 40 leaves space for the driver rows below; it is set to 0 further
            // down when only the extra line is shown.
            viewFinder.id(holder.yearText).text(cursor.getString(0)).getView().setPadding(15, 40, 5, 0);
            
            // driver names are joined with ';' by the query
            String subject = cursor.getString(1);
            if(subject == null) subject = "";
            // Example: "A B;C D" splits into two names, so rows 1 and 2 are shown and row 3 is
            // hidden.
            String[] drivers = subject.split(";");
            
            boolean hasText = false;
            
            // Preset bitmap that AQuery shows while a photo loads; the no_photo resource is the
            // fallback if loading fails.
            Bitmap noPhoto = viewFinder.getCachedImage(R.drawable.no_photo);
            
            // The name rows are updated only when the name column is non-empty.
            if(subject.length() > 0) {

            	if(drivers.length > 0) {
	                holder.driver1 = drivers[0];
	                // replaceFirst puts the part after the first space on a second line, so "A B"
	                // shows as "A" above "B". The image is cached in memory and on file, has no
	                // target width and falls back to no_photo.
	                viewFinder.id(holder.name1Text).text(drivers[0].replaceFirst(" ","\n"));
	                viewFinder.id(holder.photo1View).image(ImageUrls.driverPhotoUrl(drivers[0], assets, getActivity(), false), true, true, 0, R.drawable.no_photo, noPhoto, AQuery.FADE_IN_NETWORK);
	                viewFinder.id(holder.row1Layout).visible();
	                hasText = true;
	            }
            	
	            if(drivers.length > 1) {
	                holder.driver2 = drivers[1];
	                viewFinder.id(holder.name2Text).text(drivers[1].replaceFirst(" ","\n"));
	                viewFinder.id(holder.photo2View).image(ImageUrls.driverPhotoUrl(drivers[1], assets, getActivity(), false), true, true, 0, R.drawable.no_photo, noPhoto, AQuery.FADE_IN_NETWORK);
	                viewFinder.id(holder.row2Layout).visible();
	            } else {
	            	// A slot with no name is set to gone, so it takes no space in the row.
	            	viewFinder.id(holder.row2Layout).gone();
	            }

            	if(drivers.length > 2) {
	                holder.driver3 = drivers[2];
	                viewFinder.id(holder.name3Text).text(drivers[2].replaceFirst(" ","\n"));
	                viewFinder.id(holder.photo3View).image(ImageUrls.driverPhotoUrl(drivers[2], assets, getActivity(), false), true, true, 0, R.drawable.no_photo, noPhoto, AQuery.FADE_IN_NETWORK);
	                viewFinder.id(holder.row3Layout).visible();
	            } else {
	            	viewFinder.id(holder.row3Layout).gone();
	            }

            }
            
            
            // Column 3 is the type-17 dstats name for this year.
            subject = cursor.getString(3);
            if(subject == null) subject = "";

            if(subject.length() > 0) {
            	viewFinder.id(holder.name4Text).text(subject).visible();
            	// With no driver names, this line is the only content under the year, so all three
            	// name rows are hidden and the year's top padding is removed.
            	if(!hasText) {
                	viewFinder.id(holder.row1Layout).gone();
                	viewFinder.id(holder.row2Layout).gone();
                	viewFinder.id(holder.row3Layout).gone();
                	viewFinder.id(holder.yearText).getView().setPadding(15, 0, 5, 0);
            	}
            } else {
            	viewFinder.id(holder.name4Text).gone();
            	
            }
            
            return convertView;
        }

    }

    /**
     * Holds the row's child views and the names currently bound to the three slots, which the
     * click handlers read.
     */
    private static class RowHolder {
        
    	String driver1, driver2, driver3;
        TextView yearText, name1Text, name2Text, name3Text, name4Text;
        ImageView photo1View, photo2View, photo3View;
        LinearLayout row1Layout, row2Layout, row3Layout;

    }


}
