/*
 * Builds a list of drivers grouped by country from the history summary rows of one type.
 * onCreateView inflates the layout and creates the image loader, onAttach stores the host as
 * listener, and onActivityCreated starts LoadNatWinTask. The task queries on a background thread.
 * In onPostExecute it walks the cursor, adding a country header and a circuit row whenever the
 * country changes, then a driver row with photo, years, year count and pole count. Every inflate
 * adds into the same container, so view ids are cleared after use and later lookups reach the
 * newest views.
 */
package lt.jalvazo.gpstats;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;

import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;
import app.util.ImageUrls;

public class NatWinFragment extends Fragment
{
    /**
     * Set in onAttach. A tap on a driver photo calls it with that driver's name.
     */
    NatWinListener listener;

    public interface NatWinListener
    {
        public void onDriverSelected(String name);
    }

    AQuery imageLoader;

    private class LoadNatWinTask extends AsyncTask<String, Integer, Boolean>
    {
        Context context;
        Cursor cursor;
        String[] names;

        public LoadNatWinTask(Context context)
        {
            this.context=context;
        }

        /**
         * The select statement is passed as the selection argument of the query. On a non-null
         * cursor, names is sized to the cursor's row count.
         */
        protected Boolean doInBackground(String... params)
        {
            String sql="select * from dstats where type=16  order by id_reso, _id";
            cursor=context.getContentResolver()
                    .query(DbContract.historySumUri, null, sql, null, null);

            if(cursor!=null)
            {
                // Holds one name per added driver row, indexed by rowCount. rowCount counts only
                // rows that were added, so it never goes past the cursor count.
                names=new String[cursor.getCount()];
                return false;
            }
            else return false;
        }

        protected void onPostExecute(Boolean result)
        {
            // A fragment that left its activity before the load ended only closes the cursor.
            if(!isAdded())
            {
                if(cursor!=null)
                    cursor.close();
                return;
            }
            // The container is looked up through the image loader's root view. Header, circuit and
            // driver rows are all inflated into it in cursor order.
            ViewGroup container=(ViewGroup)imageLoader.id(R.id.p_s_main_ll)
                    .getView();

            // Starts empty, so the first row with a non-empty country gets a header, while rows
            // with an empty country get none.
            String lastCountry="";
            int rowCount=0;
            AssetManager assets=getResources().getAssets();

            if(cursor!=null)
            {
                // The cursor starts before its first row, so moveToNext visits every row from the
                // first.
                while(cursor.moveToNext())
                {
                    String country;
                    try
                    {
                        // A null country throws on trim, and the row is then skipped with no views
                        // added.
                        country=cursor.getString(cursor.getColumnIndex("country")).trim();
                    }
                    catch(Exception ex)
                    {
                        continue;
                    }

                    // Headers depend on cursor order: a country that comes back after other
                    // countries gets a second header. Case differences alone never start a new
                    // header.
                    if(!country.equalsIgnoreCase(lastCountry))
                    {
                        try
                        {
                            // Inflating with a parent returns the parent, so these lookups find
                            // the first matching id in the container. Clearing the ids below keeps
                            // the next header's lookups from landing on this one.
                            View countryRow=getActivity()
                                    .getLayoutInflater()
                                    .inflate(R.layout.nat_win_country, container);
                            TextView countryTextView=(TextView)countryRow.findViewById(R.id.s_country_textView);

                            // The country field is "country:circuit". For example, "Britain:X"
                            // gives the label "Great Britain" and the circuit "X". With no colon,
                            // the circuit is left empty.
                            String[] countryParts=country.split(":");
                            countryTextView.setText(countryParts[0]
                                    .replaceAll("Britain", "Great Britain"));
                            countryTextView.setId(0);

                            ImageView countryImageView=(ImageView)countryRow.findViewById(R.id.s_c_flag_imageView);
                            // The flag lookup takes the same first part with "Britain" replaced by
                            // "GREAT BRITAIN" in upper case.
                            imageLoader
                                .id(countryImageView)
                                .image(ImageUrls
                                        .flagDrawable(countryParts[0]
                                        .replaceAll("Britain", "GREAT BRITAIN"),
                                    assets, getActivity()));
                            countryImageView.setId(0);

                            View circuitRow=getActivity()
                                    .getLayoutInflater()
                                    .inflate(R.layout.nat_win_circuit, container);
                            TextView circuitView=(TextView)circuitRow.findViewById(R.id.s_circuit_textView);
                            circuitView.setText(countryParts.length>1 ? countryParts[1] : "");
                            circuitView.setId(0);

                            // Set only after the whole header has been added, so a driver row
                            // follows only a header that completed.
                            lastCountry=country;
                        }
                        catch(Exception ex)
                        {
                            // a header that fails is skipped along with its first row
                            lastCountry=country;
                            continue;
                        }
                    }

                    // The views a failing row added are taken out again, so that their ids do
                    // not catch the next row's lookups.
                    int childCount=container.getChildCount();
                    try
                    {
                        View row=getActivity()
                                .getLayoutInflater()
                                .inflate(R.layout.nat_win_row, container);

                        TextView nameTextView=(TextView)row.findViewById(R.id.s_name_textView);
                        String name=cursor.getString(cursor.getColumnIndex("name"));
                        nameTextView.setText(name);

                        ImageView photo=(ImageView)row.findViewById(R.id.s_foto_imageView);
                        // The cached no_photo image is shown while the photo loads, and the same
                        // drawable is the fallback on failure.
                        Bitmap noPhoto=imageLoader.getCachedImage(R.drawable.no_photo);

                        imageLoader.id(photo)
                                .image(ImageUrls
                                        .driverPhotoUrl(name, assets, getActivity(), false),
                                        true, true, 0, R.drawable.no_photo, noPhoto, AQuery.FADE_IN_NETWORK);
                        // The slot index is stored as the photo's tag, and the click reads the
                        // name back from names. For example, the third added row gets tag 2 and
                        // reports names[2].
                        names[rowCount]=name;
                        photo.setTag(rowCount);
                        photo.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                listener.onDriverSelected(String
                                        .valueOf(names[((Integer)v.getTag())]));
                            }
                        });

                        TextView yearsTextView=(TextView)row.findViewById(R.id.s_info_textView);
                        // note holds years separated by colons. For example, "1990:1991:1993" is
                        // shown as "1990, 1991, 1993" with a count of 3. A null note throws, and
                        // the catch removes the row.
                        String note=cursor.getString(cursor.getColumnIndex("note"));

                        yearsTextView.setText(note.replaceAll(":", ", "));

                        TextView yearCountTextView=(TextView)row.findViewById(R.id.s_count_textView);
                        String[] years=note.split(":");
                        // An empty note still splits into one element, so it shows a count of 1.
                        yearCountTextView.setText(String.valueOf(years.length));

                        TextView poleCountTextView=(TextView)row.findViewById(R.id.s_count2_textView);
                        int count=cursor.getInt(cursor.getColumnIndex("count"));
                        // A count of zero or less leaves the pole text empty.
                        poleCountTextView.setText((count>0) ?
                                getString(R.string.vv_poles2)+" "+String.valueOf(count)
                                : "");
                        // inflate returns the container itself, so the ids are cleared
                        // to let the next lookup find the views of the next row
                        poleCountTextView.setId(0);
                        nameTextView.setId(0);
                        yearsTextView.setId(0);
                        photo.setId(0);
                        yearCountTextView.setId(0);
                        // Incremented only after every step of the row has succeeded, so names and
                        // photo tags stay packed over the rows that are shown.
                        rowCount++;
                    }
                    catch(Exception ex)
                    {
                        // rows that fail to load are left out
                        container.removeViews(childCount, container.getChildCount()-childCount);
                    }
                }
                // Closed after the walk. The early return above closes it instead when the
                // fragment is no longer added.
                cursor.close();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Loading starts from this lifecycle call, using getActivity() as the context.
        new LoadNatWinTask(getActivity()).execute();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            listener=(NatWinListener)context;
        }
        catch(ClassCastException e)
        {
            // Rethrown with the host's description, so the failure names the context that lacks
            // the interface.
            throw new ClassCastException(context.toString()+" must implement OnSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching. The image loader is rooted in this view, so the task's
        // lookup of p_s_main_ll searches it.
        View view=inflater.inflate(R.layout.fragment_nat_win, container, false);
        imageLoader=new AQuery(getActivity(), view);
        return view;
    }
}
