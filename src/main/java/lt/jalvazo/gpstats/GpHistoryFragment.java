/*
 * Shows a list of past race results for one country or one circuit, fetched from the History table
 * with each driver's nation looked up from drs. The host passes its choices as arguments, which
 * are read in onActivityCreated before the loader starts. The host must implement
 * OnDriverSelectedListener, checked in onAttach. onCreateLoader picks the query, onLoadFinished
 * and onLoaderReset swap the cursor into HistoryAdapter, and the adapter binds each row through
 * the shared viewBinder and forwards row taps to the listener.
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
import app.util.FormatUtils;
import app.util.ImageUrls;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class GpHistoryFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    HistoryAdapter adapter;
    String country;
    String circuit;// CIRCUIT NAME
    /**
     * History type code used as a query argument; it defaults to 1 when the argument is absent.
     */
    int histType;
    /**
     * Selects the row variant: 0 shows the grid slot and hides the lap line, 1 may show "Sprint",
     * and any other value shows the time; it also sets the loader id.
     */
    int pos;
    /**
     * When true, rows are matched by circuit prefix; when false, by country.
     */
    boolean gpCirc;
    OnDriverSelectedListener listener;
    SimpleViewBuilder viewBinder;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        showCursor(loader, data);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> loader;
        if (!gpCirc) {
            // upper(country) is compared for equality with the raw argument, so the country must
            // already be upper case to match any row.
            String sql = "select History.* , (select nation from drs where drs.name = history.driver) as nation from History where upper(country)=? and hist_type=? order by season desc";
            String[] args = {country, String.valueOf(histType)};
            // The full SQL goes into the selection slot, with args as its bound values.
            loader = new CursorLoader(getActivity(), DbContract.historySumUri, new String[]{"*"}, sql, args, null);
        } else {
            // A second sort on _id descending orders several rows from one season, newest id
            // first.
            String sql= "select History.* , (select nation from drs where drs.name = history.driver) as nation from History where upper(circuit) like ? and hist_type=? order by season desc, _id desc";
            // The trailing "%" makes a prefix match; for example, circuit "MONZA" matches "MONZA"
            // and any longer name starting with it.
            String[] args = {circuit + "%", String.valueOf(histType)};
            loader = new CursorLoader(getActivity(), DbContract.historySumUri, new String[]{"*"}, sql, args, null);
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter holds no reference to data the loader is releasing.
        adapter.swapCursor(null);
    }


    public void showCursor(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        country = args.getString("COUNTRY");
        circuit = args.getString("CIRCUIT");
        // Missing arguments fall back to hist_type 1, pos 0 and country mode.
        histType = args.getInt("HIST_TYPE", 1);
        pos = args.getInt("POS", 0);
        gpCirc = args.getBoolean("GP_CIRC", false);
        // The cursor starts null and is supplied later by showCursor.
        adapter = new HistoryAdapter(getActivity(), R.layout.fragment_gp_hist, null, new String[]{
                "_id"}, new int[]{R.id.gph_season_textView}, Adapter.NO_SELECTION);
        setListAdapter(adapter);
        // Maps pos to the loader id, so pos 0 uses id 3 and pos 1 uses id 4.
        int id = pos + 3;
        LoaderManager.getInstance(this).initLoader(id, null, this);
    }

    // Container Activity must implement this interface
    public interface OnDriverSelectedListener {
        void onDriverSelected(String driver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewBinder = new SimpleViewBuilder(getActivity(), getView());
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // Fails early with a clearer message if the host cannot receive driver selections.
            listener = (GpHistoryFragment.OnDriverSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSelectedListener");
        }
    }

    /**
     * Taps are handled by each row's own click listener set in HistoryAdapter.getView.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

    }

    /**
     * Caches a row's child views so they are looked up once per row.
     */
    private static class ViewHolder {
        TextView circuit;
        TextView season;
        TextView name;
        TextView team;
        TextView grid;
        TextView lap;
        ImageView photo;
        ImageView flag;
    }

    private class HistoryAdapter extends SimpleCursorAdapter {
        AssetManager assets = getResources().getAssets();

        public HistoryAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {

            Cursor cursor = getCursor();
            // The cursor is moved to the requested row before any column is read.
            cursor.moveToPosition(position);
            ViewHolder holder;

            // A new holder is built whenever the row carries no tagged holder.
            if ((row == null) || (row.getTag() == null)) {
                holder = new ViewHolder();
                row = super.getView(position, row, parent);
                holder.season = row.findViewById(R.id.gph_season_textView);
                holder.circuit = row.findViewById(R.id.gph_circ_textView);
                holder.name = row.findViewById(R.id.gph_name_textView);
                holder.team = row.findViewById(R.id.gph_team_textView);
                holder.grid = row.findViewById(R.id.gph_grid_textView);
                holder.lap = row.findViewById(R.id.gph_lap_textView);
                holder.photo = row.findViewById(R.id.gph_foto_imageView);
                holder.flag = row.findViewById(R.id.gph_flag_imageView);

                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the name text when the tap happens, so it matches whatever the row
                        // shows at that moment.
                        listener.onDriverSelected(String.valueOf((holder.name.getText())));
                    }
                });

            } else {
                holder = (ViewHolder) row.getTag();
            }

            // Kept for the photo lookup below.
            String name = cursor.getString(cursor.getColumnIndex("driver"));
            viewBinder.into(holder.season).text(cursor.getString(cursor.getColumnIndex("season")));

            // Show the circuit when listing by country, the country when listing by circuit
            if (!gpCirc)
                viewBinder.into(holder.circuit)
                        .text(cursor.getString(cursor.getColumnIndex("circuit")) + ",");
            else
                viewBinder.into(holder.circuit)
                        .text(cursor.getString(cursor.getColumnIndex("country")) + ",");

            viewBinder.into(holder.name).text(cursor.getString(cursor.getColumnIndex("driver")));

            String team = cursor.getString(cursor.getColumnIndex("team")),
                    engine = cursor.getString(cursor.getColumnIndex("engine")),
                    finalTeam = team;
            // Appends the engine only when it differs from the team, ignoring case: "McLaren" with
            // "Mercedes" gives "McLaren-Mercedes", while "Ferrari" with "ferrari" stays "Ferrari".
            if (!team.equalsIgnoreCase(engine))
                finalTeam = team + "-" + engine;
            viewBinder.into(holder.team).text(finalTeam);

            if (pos == 0) {
                String grid = cursor.getString(cursor.getColumnIndex("grid"));
                // The grid label is shown only for a positive grid number; otherwise the slot is
                // blanked so a reused row shows no stale text.
                if (FormatUtils.toIntOrZero(grid) > 0) {
                    String gridText = getString(R.string.vv_grid) + " " + grid;
                    viewBinder.into(holder.grid).text(gridText);
                } else {
                    viewBinder.into(holder.grid).text("");
                }
                // The lap line is hidden here and made visible again in the other branch, because
                // rows can be reused across both cases.
                viewBinder.into(holder.lap).gone();
            } else {
                if (pos == 1) {
                    // From 2021 on, a time longer than 8 characters marks a sprint
                    int season = FormatUtils.toIntOrZero(
                            cursor.getString(cursor.getColumnIndex("season")));
                    String time = cursor.getString(cursor.getColumnIndex("time"));
                    // For example, season 2021 with a time of more than 8 characters shows
                    // "Sprint", while a season of 2020 or earlier always shows the time.
                    if (season > 2020 && time.length() > 8) {
                        viewBinder.into(holder.grid).text("Sprint");
                    } else {
                        viewBinder.into(holder.grid).text(cursor.getString(cursor.getColumnIndex("time")));
                    }
                } else
                    viewBinder.into(holder.grid).text(cursor.getString(cursor.getColumnIndex("time")));

                // Groups thousands with English commas and then swaps them for dots, so a length
                // of 5793 becomes "5.793 km".
                DecimalFormat formatter = new DecimalFormat("#,###");
                formatter.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                String km = formatter.format(cursor.getInt(cursor.getColumnIndex("length"))).replace(',', '.') + " km";

                String lapText = getString(R.string.vv_lap) + " " + km;
                viewBinder.into(holder.lap).text(lapText).visible();
            }


            // Bind image
            Bitmap placeholderBitmap = viewBinder.getBitmap(R.drawable.no_photo);
            // The photo URL is derived from the driver name; the no_photo drawable serves as
            // placeholder and fallback.
            String photoUrl = ImageUrls.driverPhotoUrl(name, assets, getActivity(), false);
            viewBinder.into(holder.photo).load(
                    photoUrl, true, true, 0, R.drawable.no_photo, placeholderBitmap, -2);


            String flagPath = "flags/";
            String nation = cursor.getString(cursor.getColumnIndex("nation"));
            // The nation is lower-cased with spaces turned into underscores, so "Great Britain"
            // gives "great_britain.png"; a null nation leaves the path as just "flags/".
            String flagFile = ((nation != null) ? nation.toLowerCase().replaceAll(" ", "_") + ".png" : "");
            flagPath += flagFile;
            // Visibility is set on every bind because row views are reused.
            viewBinder.into(holder.flag).image(ImageUrls.loadDrawable(flagPath, getResources().getAssets())).visible();

            return row;
        }
    }
}
