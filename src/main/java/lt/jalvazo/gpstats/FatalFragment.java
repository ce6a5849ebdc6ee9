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

import androidx.fragment.app.n0_2;

import app.util.ImageUrls;
import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;

public class FatalFragment extends n0_2 
    implements androidx.loader.app.a_2.a_3 {
    
    FatalCursorAdapter adapter;
    n1.a_2 viewFinder;
    
    FatalFragment.SelectionListener listener;
    
    public interface SelectionListener {
        public void onResultSelected(String year, int type);
        public void onDriverSelected(String name);
    }

    @Override
    public p0.c_2 b(int id, Bundle args) {
        // Each row is one year: the union merges years from drs.die_year (only values above 0)
        // with dstats type 17 counts, and UNION drops duplicate years. The year is aliased _id.
        // Per year, names and surnames are joined with ';'. Columns are 0 year, 1 name, 2 surname,
        // 3 name2, and getView reads 0, 1 and 3 by index.
        return new p0.b_2(h(), DbContract.historySumUri, null, 
        		" select distinct year as _id, " + 
        		" (select group_concat(name,';') from drs where die_year = fatal.year) as name, " + 
        		" (select group_concat(surname,';') from drs where die_year = fatal.year) as surname, " + 
        		" (select name from dstats where type = 17 and count = fatal.year) as name2 " +
        		" from (select die_year as year from drs where die_year > 0 " +
        		"union " + 
        		"  select count as year from dstats where type = 17) fatal order by 1 " , null, null);
    }

    @Override
    public void c(p0.c_2 loader, Object cursor) {
        // The result arrives as Object and must be a Cursor, or this cast throws.
        onCursorLoaded(loader, (Cursor)cursor);
    }

    public void onCursorLoaded(p0.c_2 loader, Cursor cursor) {
        adapter.t(cursor);
    }

    @Override
    public void a(p0.c_2 loader) {
        adapter.t(null);
    }

	@Override
	public void Y(Bundle savedInstanceState) {
	    super.Y(savedInstanceState);
	    // This is built before the header lookup below, which goes through it.
	    viewFinder = new n1.a_2(h(), L());
	    
	    y1(null);
	    
	    View header =  h().getLayoutInflater().inflate(R.layout.header, null);
	    w1().addHeaderView(header);
	    ((n1.a_2)viewFinder.l(R.id.header_textView)).F(J(R.string.vv_fatal_head));
	    
	    // Only the year column (_id) is mapped here; names, photos and the extra name are filled
	    // in getView.
	    adapter = new FatalCursorAdapter(h(), 
	    		R.layout.fragment_fatal, null,
	    		new String[] {"_id"},
	    		new int[] {R.id.fat_year_textView},   
	    				Adapter.NO_SELECTION);

	    y1(adapter);
	    
	    androidx.loader.app.a_2.b(this).c(0, null, this);
	    
	}

	@Override
	public void b0(Context context) {
	    super.b0(context);
        // The host context must implement SelectionListener, because the row click handlers call
        // it without a null check.
        try {
        	listener = (FatalFragment.SelectionListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnSelectedListener");
        }
     }
   
    	@Override
    public void x1(ListView l, View v, int position, long id) {
    	
    	
    	
    }

    private class FatalCursorAdapter extends k0.d_2 {
        
        
        AssetManager assets;
        
        public FatalCursorAdapter(Context context,
                int layout,
                Cursor c,
                String[] from,
                int[] to,
                int flags) {
            super(context, layout, c, from, to, flags);
            // Kept for the driver photo lookups in getView.
            assets = D().getAssets();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

        	final RowHolder holder;
        	
        	// The cursor is moved to this row before any column is read, since all columns below
        	// are read at the current position.
        	Cursor cursor = b();
        	cursor.moveToPosition(position);
            if (convertView == null || convertView.getTag() == null) {
                
                holder = new RowHolder();
             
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
                                
                // The handlers read holder.driverN when clicked, not when bound, so a reused row
                // reports the names it shows now.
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
                    	// A click on the whole row reports the shown year, always with type 1.
                    	listener.onResultSelected(""+holder.yearText.getText(), 1);
                    }
                });
                
            } else {
                holder = (RowHolder)convertView.getTag();
            }
            
            ((n1.a_2)viewFinder.m(holder.yearText)).F(cursor.getString(0)).h().setPadding(15, 40, 5, 0);
            
            // driver names are joined with ';' by the query
            String subject = cursor.getString(1);
            // A null column is treated as empty. Note that "".split(";") still gives one empty
            // element, so the check below tests the string length, not drivers.length.
            if(subject == null) subject = "";
            // For example, "Ann Lee;Bob Ray" gives two names: rows 1 and 2 are filled and row 3 is
            // hidden. Any names after the third are not shown.
            String[] drivers = subject.split(";");
            
            boolean hasText = false;
            
            Bitmap noPhoto = viewFinder.f(R.drawable.no_photo);
            
            if(subject.length() > 0) {

            	if(drivers.length > 0) {
	                // replaceFirst breaks at the first space only, so "Ann Lee" is shown as "Ann"
	                // above "Lee".
	                holder.driver1 = drivers[0];
	                ((n1.a_2)viewFinder.m(holder.name1Text)).F(drivers[0].replaceFirst(" ","\n"));
	                ((n1.a_2)viewFinder.m(holder.photo1View)).q(ImageUrls.driverPhotoUrl(drivers[0], assets, h(), false), true, true, 0, R.drawable.no_photo, noPhoto, -2);
	                ((n1.a_2)viewFinder.m(holder.row1Layout)).I();
	                // Only the first name sets this. It decides below whether the name rows give
	                // way to the name2 text.
	                hasText = true;
	            }
            	
	            if(drivers.length > 1) {
	                holder.driver2 = drivers[1];
	                ((n1.a_2)viewFinder.m(holder.name2Text)).F(drivers[1].replaceFirst(" ","\n"));
	                ((n1.a_2)viewFinder.m(holder.photo2View)).q(ImageUrls.driverPhotoUrl(drivers[1], assets, h(), false), true, true, 0, R.drawable.no_photo, noPhoto, -2);
	                ((n1.a_2)viewFinder.m(holder.row2Layout)).I();
	            } else {
	            	((n1.a_2)viewFinder.m(holder.row2Layout)).i();
	            }

            	if(drivers.length > 2) {
	                holder.driver3 = drivers[2];
	                ((n1.a_2)viewFinder.m(holder.name3Text)).F(drivers[2].replaceFirst(" ","\n"));
	                ((n1.a_2)viewFinder.m(holder.photo3View)).q(ImageUrls.driverPhotoUrl(drivers[2], assets, h(), false), true, true, 0, R.drawable.no_photo, noPhoto, -2);
	                ((n1.a_2)viewFinder.m(holder.row3Layout)).I();
	            } else {
	            	((n1.a_2)viewFinder.m(holder.row3Layout)).i();
	            }

            }
            
            
            // Column 3 is name2 from the dstats type 17 subquery; it is null when that year has no
            // such entry.
            subject = cursor.getString(3);
            if(subject == null) subject = "";

            if(subject.length() > 0) {
            	((n1.a_2)viewFinder.m(holder.name4Text)).F(subject).I();
            	// When there are no driver names, all three rows are hidden and the year's top
            	// padding drops from 40 to 0, so the year lines up with the single text line.
            	if(!hasText) {
                	((n1.a_2)viewFinder.m(holder.row1Layout)).i();
                	((n1.a_2)viewFinder.m(holder.row2Layout)).i();
                	((n1.a_2)viewFinder.m(holder.row3Layout)).i();
                	((n1.a_2)viewFinder.m(holder.yearText)).h().setPadding(15, 0, 5, 0);
            	}
            } else {
            	((n1.a_2)viewFinder.m(holder.name4Text)).i();
            	
            }
            
            return convertView;
        }

    }

    /**
     * Holds a row's views, found once per new row, and the driver names that the click handlers
     * read.
     */
    private static class RowHolder {
        
    	String driver1, driver2, driver3;
        TextView yearText, name1Text, name2Text, name3Text, name4Text;
        ImageView photo1View, photo2View, photo3View;
        LinearLayout row1Layout, row2Layout, row3Layout;

    }


}
