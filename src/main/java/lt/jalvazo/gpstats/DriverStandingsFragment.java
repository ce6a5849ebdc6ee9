/*
 * Shows the current season's driver standings as a list. A loader queries the drivers content URI
 * for rows whose cur_season matches the season string resource, sorted by points and tie-breakers,
 * and hands the cursor to a cursor adapter that binds each row. The host activity must implement
 * DriverSelectionListener: a tap on a row reports the driver's name, and a tap on one of the two
 * header panels reports graph type 1 or 2. onActivityCreated builds the AQuery helper, the header
 * and the adapter before it starts loader 1, because onLoadFinished and onLoaderReset swap cursors
 * into that adapter.
 */
package lt.jalvazo.gpstats;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import app.util.ImageUrls;

/**
 * Acts as its own loader callbacks with raw Loader and Object types, so onLoadFinished casts the
 * loaded result to Cursor.
 */
public class DriverStandingsFragment extends ListFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Created in onActivityCreated; both cursor callbacks use it, so they must not run before that
     * method has built it.
     */
    DriverStandingsAdapter adapter;
    /**
     * AQuery bound to the activity and the fragment's root view; getView uses it to set text, text
     * color and images on row views.
     */
    AQuery imageLoader;

    public interface DriverSelectionListener {
        // Called when user taps a driver row in the standings
        public void onDriverSelected(String driverName);
        // Called when user taps one of the graph header buttons
        public void onGraphTypeSelected(int type);
    }

    /**
     * Set in onAttach from the host context; the header and row click handlers call it.
     */
    DriverSelectionListener listener;

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        setDriverCursor(loader, (Cursor) cursor);
    }

    public void setDriverCursor(Loader loader, Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
        }

        // swapCursor replaces the adapter's cursor without closing the old one, which stays owned
        // by the loader.
        adapter.swapCursor(cursor);
    }


    @Override
    public void onLoaderReset(Loader loader) {
        // Dropping the cursor on reset stops the adapter from reading a cursor the loader is
        // releasing.
        adapter.swapCursor(null);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // getView reads name, team, points, points_prev, pos_prev, nation and the four s_ columns
        // by name, so each must stay in this projection.
        String[] projection = {"_id", "name", "season_no", "team", "points", "nation", "points_prev", "pos_prev", "s_wins", "s_poles", "s_laps", "s_podiums"};
        String[] selectionArgs = new String[1];

        // Only rows whose cur_season equals the season string resource are returned.
        selectionArgs[0] = getString(R.string.season);

        // Rows come back sorted by points descending, then by the remaining columns as
        // tie-breakers; this order is the displayed rank, because getView numbers rows by
        // position.
        CursorLoader drsLoader = new CursorLoader(getActivity(),
                DbContract.drsUri,
                projection,
                "cur_season=?",
                selectionArgs,
                "points desc, rik, best_pos, best_pos_gp desc, s_best_grid, surname");

        return drsLoader;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host must implement DriverSelectionListener; otherwise attaching fails with a
            // ClassCastException that carries the context's description.
            listener = (DriverSelectionListener) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnSelectedListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs getView(), which exists here because onCreateView has already run.
        imageLoader = new AQuery(getActivity(), getView());

        setListAdapter(null);

        // The header's two panels report graph types 1 and 2 through the listener.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.graph_header, null);
        LinearLayout llHeadPoints = headerView.findViewById(R.id.graph_head_ll1);
        llHeadPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGraphTypeSelected(1);
            }
        });

        LinearLayout llHeadPositions = headerView.findViewById(R.id.graph_head_ll2);
        llHeadPositions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGraphTypeSelected(2);
            }
        });

        // The header is added before the adapter is set, an order that older ListView versions
        // require.
        getListView().addHeaderView(headerView);

        // Starts with no cursor, which the loader supplies later. Only _id is mapped to the
        // position view, and getView overwrites that text with the rank.
        adapter = new DriverStandingsAdapter(getActivity(), R.layout.fragment_drs, null, new String[] {"_id"},
                new int[] {R.id.drs_pos_textView}, Integer.MIN_VALUE);

        setListAdapter(adapter);

        // Loader id 1 with this fragment as callbacks: onCreateLoader builds the query and
        // onLoadFinished delivers the cursor.
        LoaderManager.getInstance(this).initLoader(1, null, this);    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with a null parent, so layout params on the root view that depend on a parent
        // are not applied.
        return inflater.inflate(R.layout.list_fragment_0, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Intentionally empty - row clicks are handled by the row layout's click listener
    }

    // Caches driver row views for recycled ListView performance
    private static class DriverRowHolder {
        TextView positionView, nameView, teamView, pointsView, prevPositionView, prevPointsView, statsView;
        ImageView flagView, photoView;
        RelativeLayout rowLayout;
        /**
         * Updated on each bind, and the row click listener reads it at tap time, so a reused
         * holder reports the driver it currently shows.
         */
        String driverName;
    }

    private class DriverStandingsAdapter extends SimpleCursorAdapter {

        /**
         * Asset manager passed to ImageUrls.driverPhotoUrl when building photo URLs.
         */
        AssetManager am = DriverStandingsFragment.this.getResources().getAssets();

        public DriverStandingsAdapter(Context context, int layout, Cursor c, String[] from,
                                      int[] to, int flags) {

            super(context, layout, c, from, to, flags);
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row;
            DriverRowHolder holder;

            Cursor cursor = getCursor();
            // Moves the shared cursor to this row so that the reads below match the position.
            cursor.moveToPosition(position);

            // A new holder and row are built when there is no view to reuse or it carries no tag;
            // the click listener is attached once per new row.
            if (convertView == null || convertView.getTag() == null) {
                holder = new DriverRowHolder();
                row = super.getView(position, convertView, parent);
                holder.positionView = (TextView) row.findViewById(R.id.drs_pos_textView);
                holder.nameView = (TextView) row.findViewById(R.id.drs_name_textView);
                holder.teamView = (TextView) row.findViewById(R.id.drs_team_textView);
                holder.pointsView = (TextView) row.findViewById(R.id.drs_points_textView);
                holder.flagView = (ImageView) row.findViewById(R.id.drs_flag_imageView);
                holder.photoView = (ImageView) row.findViewById(R.id.drs_foto_imageView);
                holder.rowLayout = (RelativeLayout) row.findViewById(R.id.drs_rl);
                holder.prevPositionView = (TextView) row.findViewById(R.id.drs_pos_prev_textView);
                holder.prevPointsView = (TextView) row.findViewById(R.id.drs_points_prev_textView);
                holder.statsView = (TextView) row.findViewById(R.id.drs_stats_textView);

                final DriverRowHolder current = holder;

                holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // String.valueOf turns a null name into the text "null".
                        listener.onDriverSelected(String.valueOf(current.driverName));
                    }
                });

            } else {
                holder = (DriverRowHolder) convertView.getTag();
                row = convertView;
            }

            holder.driverName = cursor.getString(cursor.getColumnIndex("name"));

            // Rank is position + 1 because rows are sorted by points; position 0 shows the vv_pos
            // string followed by ". 1".
            imageLoader.id(holder.positionView)
                    .text(DriverStandingsFragment.this.getString(R.string.vv_pos) + ". " + String.valueOf(position + 1));
            imageLoader.id(holder.nameView).text(holder.driverName);
            imageLoader.id(holder.teamView).text(cursor.getString(cursor.getColumnIndex("team")));

            float driverPoints = cursor.getFloat(cursor.getColumnIndex("points"));
            float driverPointsPrev = cursor.getFloat(cursor.getColumnIndex("points_prev"));

            // Whole values lose their ".0" suffix: 25.0 shows as "25", while 12.5 stays "12.5".
            imageLoader.id(holder.pointsView).text(
                    String.valueOf(driverPoints).replaceFirst("\\.0", "").replaceFirst("\\,0", ""));

            // Shows points gained since the previous round: 43 now and 25 before gives "+18". No
            // gain, or a drop, leaves the view blank.
            if(driverPoints > driverPointsPrev){
                imageLoader.id(holder.prevPointsView).text("+" +
                        String.valueOf(driverPoints - driverPointsPrev).replaceFirst("\\.0", "").replaceFirst("\\,0", ""));
            }else{
                imageLoader.id(holder.prevPointsView).text("");
            }

            // A change of position is shown only for drivers who have points.
            if(driverPoints > 0) {

                int driverPositionPrev = cursor.getInt(cursor.getColumnIndex("pos_prev"));
                // Positive means the driver moved up. pos_prev 5 at position 2 (rank 3) gives 5 -
                // 2 - 1 = 2, shown green as "(+2)". pos_prev 1 at position 3 (rank 4) gives -3,
                // shown red as "(-3)".
                int positionIncrease = driverPositionPrev - position - 1;

                // pos_prev 0 is treated as having no earlier position, and an unchanged rank shows
                // nothing.
                if (driverPositionPrev != 0 && positionIncrease != 0) {

                    imageLoader.id(holder.prevPositionView).text(positionIncrease < 0 ? "(" + String.valueOf(positionIncrease) + ")" : "(+" + String.valueOf(positionIncrease) + ")")
                            .textColor(positionIncrease < 0 ? Color.RED : DriverStandingsFragment.this.getResources().getColor(R.color.ForestGreen));

                } else {

                    imageLoader.id(holder.prevPositionView).text("");

                }
            } else {
                imageLoader.id(holder.prevPositionView).text("");
            }

            // The cached no_photo bitmap is the preset shown while the photo loads, and no_photo
            // is also the fallback resource; memory and file caching are both on.
            Bitmap noPhoto = imageLoader.getCachedImage(R.drawable.no_photo);

            imageLoader.id(holder.photoView).image(ImageUrls.driverPhotoUrl(holder.driverName, am, DriverStandingsFragment.this.getActivity(), false),
                    true, true, 0, R.drawable.no_photo, noPhoto, AQuery.FADE_IN_NETWORK);

            // The flag asset path comes from the nation, lower-cased with spaces turned into
            // underscores: "Great Britain" becomes flags/great_britain.png.
            String flagFile = "flags/" + cursor.getString(cursor.getColumnIndex("nation"))
                    .toLowerCase().replaceAll(" ", "_") + ".png";
            imageLoader.id(holder.flagView).image(ImageUrls.loadDrawable(flagFile, DriverStandingsFragment.this.getResources().getAssets()));

            // Season stats summary, e.g. W1, P2, L5, Pd3
            String stats = "";
            // Each nonzero count is appended with its letter and separated by commas. Wins 2,
            // poles 0, laps 14 and podiums 3 give "W2, L14, Pd3"; all zeros leave the view blank.
            int wins = cursor.getInt(cursor.getColumnIndex("s_wins"));
            if (wins > 0) stats += "W" + String.valueOf(wins);
            int poles = cursor.getInt(cursor.getColumnIndex("s_poles"));
            if (poles > 0) stats += (stats.length() > 0 ? ", " : "") + "P" + String.valueOf(poles);
            int laps = cursor.getInt(cursor.getColumnIndex("s_laps"));
            if (laps > 0) stats += (stats.length() > 0 ? ", " : "") + "L" + String.valueOf(laps);
            int podiums = cursor.getInt(cursor.getColumnIndex("s_podiums"));
            if (podiums > 0) stats += (stats.length() > 0 ? ", " : "") + "Pd" + String.valueOf(podiums);
            imageLoader.id(holder.statsView).text(stats);

            return row;
        }
    }

}
