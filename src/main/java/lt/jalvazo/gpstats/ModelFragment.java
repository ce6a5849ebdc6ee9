/*
 * Shows a list of model years in which each row pairs a year label with a photo loaded from the
 * network, and passes row taps back to the hosting activity. onAttach stores the activity as the
 * selection listener, and onCreate reads both year arrays from resources. onActivityCreated builds
 * the image loader and only then the adapter, so the loader exists before any row is drawn. The
 * static ModelActivity.historyMode flag is read when the adapter is built, on every row bind and
 * on every click. It picks the array, the photo order and which listener method is called.
 */
package lt.jalvazo.gpstats;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.androidquery.AQuery;

import lt.jalvazo.f1results.R;

public class ModelFragment extends ListFragment
{
    /**
     * Set in onAttach. A host that does not implement the interface makes attaching fail with a
     * ClassCastException.
     */
    ModelSelectionListener listener;
    public interface ModelSelectionListener
    {
        public void onModelSelected(int position);
        public void onHistoryModelSelected(int position, String[] years);
    }

    private ArrayAdapter adapter;
    /**
     * Both arrays are read in onCreate. The adapter, the row binding and the click handler index
     * them by row position.
     */
    String[] modelYears, histYears;
    private AQuery imageLoader;
    public static final NewsUpdater appState=MainActivity.appState;

    /**
     * Chooses the array from historyMode at the moment of the call, so a later change of the flag
     * shows only after this runs again.
     */
    public void setupAdapter()
    {
        if(!ModelActivity.historyMode)
            adapter=new ModelAdapter(getActivity(),
                    R.layout.fragment_mod,
                    R.id.mod_name_textView,
                    modelYears);
        else
            adapter=new ModelAdapter(getActivity(),
                R.layout.fragment_mod,
                R.id.mod_name_textView,
                histYears);
        setListAdapter(adapter);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle b)
    {
        super.onActivityCreated(b);
        // Rooted at this fragment's view. Every row's image request in getView goes through it, so
        // it must exist before setupAdapter attaches the adapter.
        imageLoader=new AQuery(getActivity(), getView());
        setupAdapter();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            listener=(ModelSelectionListener)activity;
        }
        catch(ClassCastException e)
        {
            // Rethrown with the host's description, so the failure names the activity that lacks
            // the interface.
            throw new ClassCastException(activity.toString()+" must implement OnSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle b)
    {
        super.onCreate(b);

        // The instance is retained across configuration changes, so the year arrays read below
        // survive while the view, image loader and adapter are rebuilt in onActivityCreated.
        setRetainInstance(true);
        setListAdapter(null);

        modelYears=getResources().getStringArray(R.array.model_years);
        histYears=getResources().getStringArray(R.array.hist_years);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle b)
    {
        // ListFragment looks in the returned layout for a ListView with the id android.R.id.list,
        // so this layout must hold one.
        View v = inflater.inflate(R.layout.list_fragment_0, null);
        return v;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    private class ModelAdapter extends ArrayAdapter
    {
        AssetManager assets=getResources().getAssets();
        public ModelAdapter(Context context, int resource,
                            int textViewResourceId, String[] names)
        {
            super(context, resource, textViewResourceId, names);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ModelRowHolder holder;

            // A recycled row without a holder tag is treated like a new one, so every row that
            // leaves this block has a holder and a click listener.
            if(convertView==null||(convertView.getTag()==null))
            {
                holder=new ModelRowHolder();
                // super.getView inflates fragment_mod and fills mod_name_textView with the array
                // item. The setText further down writes the same text from the array chosen by the
                // flag.
                convertView=super.getView(position, convertView, parent);
                holder.nameView=(TextView)convertView.findViewById(R.id.mod_name_textView);
                holder.photo=(ImageView)convertView.findViewById(R.id.mod_foto_imageView);
                convertView.setTag(holder);
                // The listener reads holder.position when the tap happens rather than capturing
                // the position, because a row and its holder are reused for other positions. Each
                // bind rewrites holder.position below.
                convertView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if(!ModelActivity.historyMode)
                            listener.onModelSelected(holder.position);
                        else
                            listener.onHistoryModelSelected(holder.position, histYears);
                    }
                });
            }
            else
            {
                holder=(ModelRowHolder)convertView.getTag();
            }

            try
            {
                // Must be set on every bind, new or recycled, or a tap on a reused row would
                // report the position that row showed before.
                holder.position=position;
                String photo="";

                if(!ModelActivity.historyMode)
                {
                    holder.nameView.setText(modelYears[position]);
                    // Picks a fixed photo file by row position. Positions above 7 leave photo
                    // empty, so the request URL ends at the folder path.
                    switch(position)
                    {
                        case 0: photo+="_2020_Mercedes.jpg"; break;
                        case 1: photo+="_2013_RedBull_RB9.jpg"; break;
                        case 2: photo+="_2004_Ferrari_F2004.jpg"; break;
                        case 3: photo+="_1996_Williams_FW18.jpg"; break;
                        case 4: photo+="_1988_McLaren_MP4-4.jpg"; break;
                        case 5: photo+="_1975_Ferrari_312T.jpg"; break;
                        case 6: photo+="_1965_Lotus_33.jpg"; break;
                        case 7: photo+="_w196.jpg"; break;
                        default: break;
                    }
                }
                else
                {
                    holder.nameView.setText(histYears[position]);
                    // The history list uses the same eight files in reverse order: position 0 here
                    // gets the file that position 7 gets in the other mode.
                    switch(position)
                    {
                        case 0: photo+="_w196.jpg"; break;
                        case 1: photo+="_1965_Lotus_33.jpg"; break;
                        case 2: photo+="_1975_Ferrari_312T.jpg"; break;
                        case 3: photo+="_1988_McLaren_MP4-4.jpg"; break;
                        case 4: photo+="_1996_Williams_FW18.jpg"; break;
                        case 5: photo+="_2004_Ferrari_F2004.jpg"; break;
                        case 6: photo+="_2013_RedBull_RB9.jpg"; break;
                        case 7: photo+="_2020_Mercedes.jpg"; break;
                        default: break;
                    }
                }

                // The cached square drawable is shown while the photo downloads, and the same
                // drawable id is the fallback if the load fails.
                Bitmap loadingBitmap=imageLoader.getCachedImage(R.drawable.square);
                // The arguments after the URL are memory cache on, file cache on, target width 0,
                // the fallback drawable, the preset bitmap and a fade-in used for network loads.
                imageLoader.id(holder.photo)
                        .image("https://files.example/F1/f1_fotos/models/"+photo,
                                true, true, 0,
                                R.drawable.square,
                                loadingBitmap, AQuery.FADE_IN_NETWORK);
            }
            catch(Exception ex){}

            return convertView;
        }
    }

    /**
     * View holder kept as the row's tag. position is rewritten on every bind and read by the click
     * listener.
     */
    private static class ModelRowHolder
    {
        ImageView photo;
        TextView nameView;
        int position;
    }
}
