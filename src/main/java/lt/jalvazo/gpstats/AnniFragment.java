/*
 * Lists drivers from the shared NewsUpdater's newsItems, one row per entry, and hands a tapped
 * row's label to the host activity. reloadList must be called to fill or refresh the list. Rows
 * and taps use a row's position as the index into newsItems, so the label array from
 * buildNewsLabels has to keep newsItems' order and length.
 */
package lt.jalvazo.gpstats;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import lt.jalvazo.f1results.R;
import app.stats.StatsRecord;
import app.ui2.SimpleViewBuilder;
import app.util.ImageUrls;

/**
 * List of the drivers that AnniPopActivity puts in MainActivity.appState.newsItems (label = name,
 * url = born date, packageName = death date, summary = nation). A row tap goes to the host.
 */
public class AnniFragment extends ListFragment {

    public interface OnDriverSelectedListener {
        void onDriverSelected(String name);
    }

    final NewsUpdater state = MainActivity.appState;
    OnDriverSelectedListener listener;
    /** Set by a popup host: the rows then show smaller photos. */
    boolean popupLayout = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host is required to implement the listener; any other host fails at attach with
            // a ClassCastException naming it.
            listener = (OnDriverSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnDriverSelectedListener");
        }
    }

    /** Rebuilds the rows from newsItems and shows the list. */
    public void reloadList() {
        setEmptyText(getString(R.string.vv_anni_none));
        // An empty list gets no adapter, so the empty text set just above shows;
        // setListShown(true) then drops the progress indicator either way.
        if (state.newsItems.isEmpty())
            setListAdapter(null);
        else
            setListAdapter(new AnniAdapter(state.buildNewsLabels()));
        setListShown(true);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        listener.onDriverSelected(((StatsRecord) state.newsItems.get(position)).getLabel());
    }

    private class AnniAdapter extends ArrayAdapter<String> {
        final SimpleViewBuilder views = new SimpleViewBuilder(getActivity());

        AnniAdapter(String[] labels) {
            super(getActivity(), R.layout.fragment_anni_row, R.id.anni_name_textView, labels);
        }

        @Override
        public View getView(int pos, View v, ViewGroup parent) {
            // super.getView inflates or reuses fragment_anni_row, and the label it placed is then
            // replaced by the item's own label.
            v = super.getView(pos, v, parent);
            StatsRecord item = (StatsRecord) state.newsItems.get(pos);
            String dates = item.getUrl();
            // A null or empty packageName leaves only url; url A with packageName B gives "A - B".
            if (item.getPackageName() != null && item.getPackageName().length() > 0)
                dates += " - " + item.getPackageName();
            ((TextView) v.findViewById(R.id.anni_name_textView)).setText(item.getLabel());
            ((TextView) v.findViewById(R.id.anni_date_textView)).setText(dates);
            ((ImageView) v.findViewById(R.id.anni_flag_imageView)).setImageDrawable(
                    ImageUrls.flagDrawable(item.getSummary(), getResources().getAssets(), getContext()));
            // Popup rows load a 36 by 48 photo and other rows a 48 by 64 one (width by height).
            views.into(v.findViewById(R.id.anni_foto_imageView))
                    .load(ImageUrls.driverPhotoUrl(item.getLabel(), getResources().getAssets(), getContext(), false),
                            true, true, 0, R.drawable.no_photo, views.getBitmap(R.drawable.no_photo), -2)
                    .height(popupLayout ? 48 : 64).width(popupLayout ? 36 : 48);
            return v;
        }
    }
}
