/*
 * Shows a ranked list of teams, one row per team read from DbContract.teamsUri, above a header
 * with two tappable areas that report graph 1 or 2 to the host. onActivityCreated adds the header,
 * installs an empty TeamCursorAdapter and starts loader 2. onCreateLoader sets the columns and the
 * ranking order, and onLoadFinished hands the cursor to the adapter through bindCursor.
 * TeamCursorAdapter.getView formats each row: position, drivers, points and their change, rank
 * change, logo, flag and a stats summary. Row and header taps go to the TeamListListener that the
 * host activity supplies in onAttach.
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

public class TeamListFragment extends ListFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Created in onActivityCreated and used by both bindCursor and onLoaderReset, so those
     * callbacks rely on the adapter existing before the loader delivers.
     */
    TeamCursorAdapter adapter;
    /**
     * Built on the fragment's root view and shared by every row binding in getView, so it must
     * exist before the list draws any row.
     */
    AQuery viewBinder;

    // The container Activity must implement this interface so the frag can deliver messages
    public interface TeamListListener {
        void onDriverSelected(String drName1, String drName2, String teamName);
        void onGraphSelected(int graphNo);
    }

    // Use this instance of the interface to respond to events
    TeamListListener listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewBinder = new AQuery(getActivity(), getView());

        // The header is added while no team adapter is set, since older ListView versions refuse
        // addHeaderView once an adapter is attached.
        setListAdapter(null);

        // add header
        View headerView = (getActivity().getLayoutInflater().inflate(R.layout.graph_header_t, null));
        LinearLayout graphHeadL1 = headerView.findViewById(R.id.graph_head_ll1);
        graphHeadL1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is assigned in onAttach; clicks before that would hit a null listener.
                listener.onGraphSelected(1);
            }
        });
        LinearLayout graphHeadL2 = headerView.findViewById(R.id.graph_head_ll2);
        graphHeadL2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGraphSelected(2);
            }
        });
        // The header sits above the team rows, but the adapter's getView still counts positions
        // from 0 for the first team.
        getListView().addHeaderView(headerView);

        // create new team adapter
        adapter = new TeamCursorAdapter(getActivity(), R.layout.fragment_tea, null, new String[]{ "_id" }, new int[]{ R.id.tea_pos_textView }, Integer.MIN_VALUE);
        // The adapter starts with no cursor, so the list stays empty until the loader started
        // below delivers one. The _id binding written by the base class into the position text is
        // overwritten in getView.
        setListAdapter(adapter); // set the adapter on the list view

        // start the loader
        LoaderManager.getInstance(this).initLoader(2, null, this);
    }

    /**
     * swapCursor returns the old cursor instead of closing it, which suits a cursor owned by the
     * loader.
     */
    public void bindCursor(Loader loader, Cursor data) {
        for (int i = 0; i < data.getColumnCount(); i++) {
        }
        adapter.swapCursor(data);
    }

    private static class TeamRowHolder {
        TextView posText;
        TextView nameText;
        TextView dr1Text;
        String dr1Name;
        TextView dr2Text;
        String dr2Name;
        TextView dr3Text;
        TextView dr4Text;
        TextView pointsText;
        TextView statsText;
        TextView posPrevText;
        TextView pointsPrevText;
        ImageView flagImage;
        ImageView logoImage;
    }

    /**
     * Builds on SimpleCursorAdapter only for row inflation; all visible text and images are set in
     * getView from the current cursor row.
     */
    private class TeamCursorAdapter extends SimpleCursorAdapter {
        AssetManager assets;

        public TeamCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
            assets = TeamListFragment.this.getResources().getAssets();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            TeamRowHolder holder;
            Cursor data;

            View rowView = convertView;

            data = getCursor();
            // Every column read below comes from the cursor's current row, so it must first move
            // to the row being drawn.
            data.moveToPosition(position); //advance cursor to position

            if (rowView == null || rowView.getTag() == null) {

                holder = new TeamRowHolder();

                // Inflates fragment_tea or reuses convertView, and binds _id into the position
                // text before it is replaced.
                rowView = super.getView(position, rowView, parent);

                holder.posText = rowView.findViewById(R.id.tea_pos_textView);
                holder.nameText = rowView.findViewById(R.id.tea_name_textView);
                holder.dr1Text = rowView.findViewById(R.id.tea_dr1_textView);
                holder.dr2Text = rowView.findViewById(R.id.tea_dr2_textView);
                holder.dr3Text = rowView.findViewById(R.id.tea_dr3_textView);
                holder.dr4Text = rowView.findViewById(R.id.tea_dr4_textView);
                holder.pointsText = rowView.findViewById(R.id.tea_points_textView);
                holder.flagImage = rowView.findViewById(R.id.tea_flag_imageView);
                holder.posPrevText = rowView.findViewById(R.id.tea_pos_prev_textView);
                holder.pointsPrevText = rowView.findViewById(R.id.tea_points_prev_textView);
                holder.logoImage = rowView.findViewById(R.id.tea_logo_imageView);
                holder.statsText = rowView.findViewById(R.id.tea_stats_textView);

                final TeamRowHolder rowHolder = holder;
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The holder's fields are read when the tap happens, so it reports the
                        // driver names and team name from the latest binding of this row.
                        listener.onDriverSelected(rowHolder.dr1Name, rowHolder.dr2Name, rowHolder.nameText.getText().toString());
                    }
                });
            }
            else {
                holder = (TeamRowHolder) rowView.getTag();
            }


            String teamName = data.getString(data.getColumnIndex("name"));
            // Used as the preset bitmap while the logo loads. The position label uses position +
            // 1, so the first row reads like "<label>. 1".
            Bitmap blank = viewBinder.getCachedImage(R.drawable.square);

            // pos
            viewBinder.id(holder.posText).text(TeamListFragment.this.getString(R.string.vv_pos) + ". " + String.valueOf(position + 1));

            // name
            viewBinder.id(holder.nameText).text(teamName);

            // dr. 1
            holder.dr1Name = data.getString(data.getColumnIndex("dr1"));
            int dr1Points = data.getInt(data.getColumnIndex("points1"));
            String dr1Text = "(" + data.getString(data.getColumnIndex("dr1_no")) + ") "  + holder.dr1Name + ": " + String.valueOf(dr1Points);
            viewBinder.id(holder.dr1Text).text(dr1Text);

            // dr. 2
            holder.dr2Name = data.getString(data.getColumnIndex("dr2"));
            int dr2Points = data.getInt(data.getColumnIndex("points2"));
            String dr2Text = "(" + data.getString(data.getColumnIndex("dr2_no")) + ") "  + holder.dr2Name + ": " + String.valueOf(dr2Points);
            viewBinder.id(holder.dr2Text).text(dr2Text);

            // dr. 3, shown only for Ferrari
            if (teamName.equalsIgnoreCase("Ferrari")) {
                viewBinder.id(holder.dr3Text).text("(38) Oliver Bearman: 6").visible();
            }
            else {
                // Rows are reused, so the third-driver line must be hidden explicitly here or a
                // reused row would keep the fixed text.
                viewBinder.id(holder.dr3Text).gone();
            }

            // dr. 4
            viewBinder.id(holder.dr4Text).gone();

            // points
            float teamPoints = data.getFloat(data.getColumnIndex("points"));
            // Both points columns are read as floats so that half points can be shown.
            float prevPoints = data.getFloat(data.getColumnIndex("points_prev"));

            // Removes a trailing ".0" (or ",0") from whole numbers: 43.0 prints as "43", while
            // 43.5 stays "43.5".
            viewBinder.id(holder.pointsText).text(String.valueOf(teamPoints).replaceFirst("\\.0","").replaceFirst("\\,0",""));
            if (teamPoints > prevPoints) {
                // An increase gets a "+" sign and the same trimming, e.g. 43.0 vs 25.0 gives
                // "+18"; equal values clear the text.
                viewBinder.id(holder.pointsPrevText).text("+" + String.valueOf(teamPoints - prevPoints).replaceFirst("\\.0","").replaceFirst("\\,0",""));
            }
            else if (teamPoints < prevPoints) {
                viewBinder.id(holder.pointsPrevText).text(String.valueOf(teamPoints - prevPoints));
            }
            else {
                viewBinder.id(holder.pointsPrevText).text("");
            }

            // position delta
            if (teamPoints > 0) {
                int prevPosition = data.getInt(data.getColumnIndex("pos_prev"));
                // Converts the 0-based list index to a rank and subtracts it from the previous
                // rank: previously 5th, now at index 2 (3rd), gives 5 - 2 - 1 = +2, shown green as
                // "(+2)"; dropping from 2nd to 4th gives -2, shown red.
                int deltaPosition = (prevPosition - position - 1);
                // A previous rank of 0 or an unchanged rank clears the text; teams without points
                // never show a rank change.
                if (prevPosition != 0 && deltaPosition != 0) {
                    if (deltaPosition < 0) {
                        viewBinder.id(holder.posPrevText).text("(" + String.valueOf(deltaPosition) + ")").textColor(Color.RED);
                    } else {
                        viewBinder.id(holder.posPrevText).text("(+" + String.valueOf(deltaPosition) + ")").textColor(TeamListFragment.this.getResources().getColor(R.color.ForestGreen));
                    }
                }
                else {
                    viewBinder.id(holder.posPrevText).text("");
                }
            }
            else {
                viewBinder.id(holder.posPrevText).text("");
            }

            // team logo
            String team_img_url = ImageUrls.teamLogoUrl(teamName, assets, TeamListFragment.this.getActivity());

            // Loads with memory and file caching, shows the blank square while loading, falls back
            // to R.drawable.square on failure and fades in only when fetched from the network.
            viewBinder.id(holder.logoImage).image(team_img_url, true, true, 0, R.drawable.square, blank, AQuery.FADE_IN_NETWORK);

            // flag
            String country = data.getString(data.getColumnIndex("nation")).toLowerCase().replaceAll(" ", "_");
            String flag_file = "flags/" + country + ".png";
            // The nation is lowercased and spaces become underscores, so "United Kingdom" loads
            // "flags/united_kingdom.png" from assets.
            viewBinder.id(holder.flagImage).image(ImageUrls.loadDrawable(flag_file, TeamListFragment.this.getResources().getAssets()));

            // wins, poles, laps and podiums
            String statsLine = "";
            // Zero counts are left out and ", " is added only between parts, so 2 wins, 1 pole, 0
            // laps and 3 podiums give "W2, P1, Pd3"; all zeros give an empty line.
            int sWins = data.getInt(data.getColumnIndex("s_wins"));
            if (sWins > 0) {
                statsLine = statsLine + "W" + String.valueOf(sWins);
            }
            int sPoles = data.getInt(data.getColumnIndex("s_poles"));
            if (sPoles > 0) {
                if (statsLine.length() > 0) { statsLine = statsLine + ", ";}
                statsLine = statsLine + "P" + String.valueOf(sPoles);
            }
            int sLaps = data.getInt(data.getColumnIndex("s_laps"));
            if (sLaps > 0) {
                if (statsLine.length() > 0) { statsLine = statsLine + ", ";}
                statsLine = statsLine + "L" + String.valueOf(sLaps);
            }
            int sPodiums = data.getInt(data.getColumnIndex("s_podiums"));
            if (sPodiums > 0) {
                if (statsLine.length() > 0) { statsLine = statsLine + ", ";}
                statsLine = statsLine + "Pd" + String.valueOf(sPodiums);
            }
            viewBinder.id(holder.statsText).text(statsLine);


            return rowView;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Every column that getView reads by name must appear here, or getColumnIndex returns -1
        // and the read fails.
        final String[] PROJECTION = {
                "_id",
                "name",
                "dr1",
                "dr1_no",
                "points1",
                "dr2",
                "dr2_no",
                "points2",
                "points",
                "nation",
                "points_prev",
                "pos_prev",
                "points1_prev",
                "points2_prev",
                "s_wins",
                "s_poles",
                "s_laps",
                "s_podiums"
        };

        // Rows come back ordered by points descending, with best_pos, best_pos_gp and name
        // breaking ties; the position labels in getView depend on this order.
        return new CursorLoader(
                getActivity(),
                DbContract.teamsUri,
                PROJECTION,
                null, // selection
                null, // selection args
                "points desc, best_pos, best_pos_gp, name" // sort order
        );
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's reference so the loader can close the cursor it owns.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks type delivers Object, so the result is cast back to the Cursor
        // made by the CursorLoader.
        bindCursor(loader, (Cursor) data);
    }

    @Override
    public void onAttach(Context context) {
            super.onAttach(context);
            try {
                // A host that does not implement TeamListListener fails here, at attach time, with
                // a message naming the host, instead of on the first tap.
                listener = (TeamListListener) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString()
                        + " must implement OnSelectedListener");
            }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the layout's root layout parameters are not applied.
        return inflater.inflate(R.layout.list_fragment_0, null);
    }


    /**
     * Row taps are handled by the click listener set on each row view in getView instead.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

}
