/*
 * Shows one Grand Prix result list. onCreate reads the race id and result type from the fragment
 * arguments, attaches a cursor adapter that starts with no cursor, and starts a loader whose query
 * filters the results table by both values; when the loader finishes, its cursor is swapped into
 * the adapter. The adapter's getView reads each row's columns and, branching on the result type,
 * decides which time, lap, grid-change, fastest-lap and points lines appear. The hosting activity
 * must implement OnSelectedListener: rows with a driver photo pass the driver name to it, and
 * binding the first-place row of types 4 and 5 calls its leader or fastest-lap method.
 */
package lt.jalvazo.gpstats;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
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
import app.util.FormatUtils;
import app.util.ImageUrls;

/**
 * Result type codes 1 to 6 pick the sort order and the row layout; values below 4 share one branch
 * of getView, 4 and 5 share another, and 6 has its own.
 */
public class GpResultsFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks {
    // GP race results

    // Callback forwarder to activity
    OnSelectedListener listener;

    /**
     * Both values come from the fragment arguments in onCreate and go into the loader's selection;
     * resType also picks the loader id and the sort order.
     */
    long gpId;
    int resType;

    /**
     * Created in onActivityCreated around the fragment's root view; getView uses it for every
     * text, image and visibility change.
     */
    AQuery viewHelper;

    /**
     * Created in onCreate with no cursor; it only gets rows once onLoadFinished swaps the loaded
     * cursor in.
     */
    ResultsAdapter adapter;

    /**
     * The hosting activity must implement this; onAttach casts the activity to it and getView
     * calls it.
     */
    public interface OnSelectedListener {
        public void onLeaderSelected();
        public void onFastestLapSelected();
        public void onDriverSelected(String driver);
    }

    // Overriden methods

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // Built from both the activity and the fragment's view, so it needs onCreateView to have
        // run, which is why it is not set up in onCreate.
        viewHelper = new AQuery(getActivity(), getView());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The hosting activity receives the selection callbacks
        try {
            // A host that does not implement the interface fails at attach time with a message
            // naming the activity, rather than later during a row bind.
            listener = (OnSelectedListener)activity;
        }  catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If an argument is missing, the type falls back to 1 and the race id to 0. getArguments()
        // must not return null, or this line throws.
        this.resType = getArguments().getInt("RES_TYPE", 1);
        this.gpId = getArguments().getLong("GP_ID", 0);

        String[] fromFields = {
                "_id"
        };

        // Only _id is mapped, and only to the position view; getView overwrites that text on every
        // bind, so the mapping has no visible effect.
        int[] toField = {
                R.id.gpr_pos_textView
        };

        // Setup the adapter with an empty cursor and then let the LoaderManager create and start
        // the processing thread to fill it up
        adapter = new ResultsAdapter(getActivity(), R.layout.fragment_gp_res, null,
                fromFields, toField, Integer.MIN_VALUE);

        // The flags value Integer.MIN_VALUE sets neither the auto-requery nor the content-observer
        // bit, so the adapter does not watch the cursor itself and new data arrives only through
        // the loader.
        setListAdapter(adapter);

        // Loader id is based on restype
        LoaderManager.getInstance(this).initLoader((resType + 10), null, this);
    }

    // Empty implementation to prevent any action in activity
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Clicks are handled by the listener that getView sets on each row, and only on rows that
        // have a driver photo.
        return;
    }


    // Driver callbacks for data loader

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        String qry;
        String[] params;
        String order;

        // All columns
        String[] fields = { "*" };

        // Matches rows of one race and one result type; both ids are passed as bound string
        // parameters, for example gpId 12 and resType 5 become "12" and "5".
        qry = "id_race=? and res_type=?";
        params = new String[] {String.valueOf(this.gpId), String.valueOf(this.resType)};

        // Type 5 sorts by the numeric finishing position pos_i, every other type by grid; _id
        // breaks ties so the order stays stable.
        if(resType == 4) {
            order = "grid, _id";
        } else if (resType == 5) {
            order = "pos_i, _id";
        } else {
            order = "grid, _id";
        }

        return new CursorLoader(
                getActivity(), DbContract.resultsUri, fields, qry, params, order
        );

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks type hands over an Object, which is cast to the Cursor the
        // CursorLoader produces.
        showResults(loader, (Cursor)data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's reference to the cursor the loader is about to close, so the list no
        // longer reads from it.
        adapter.swapCursor(null);
    }

    // Shows the loaded results
    public void showResults(Loader loader, Cursor data) {
        // Swap the new cursor in.
        adapter.swapCursor(data);
    }

    // Holds the views of a result row
    private static class ResultsViewHolder {
        TextView positionView;
        TextView progressView;

        TextView nameView;
        TextView teamView;
        TextView timeView;
        TextView lapsView;
        TextView fastestLapView;
        TextView pointsView;

        ImageView photoView;
        ImageView flagView;

        RelativeLayout teamLayout;

        TextView canceledView;
    }

    // Data adapter for CursorLoader in this fragment
    private class ResultsAdapter extends SimpleCursorAdapter {

        /**
         * Read once when the adapter is built in onCreate, after onAttach, so the fragment's
         * resources are available; it is used for the photo lookup.
         */
        AssetManager assets = GpResultsFragment.this.getResources().getAssets();

        ResultsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        // Main driver for data <-> view bind
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ResultsViewHolder holder;

            View view;

            Cursor cursor = getCursor();
            // The cursor must already be positioned on this row because all the column reads below
            // use it directly.
            cursor.moveToPosition(position);

            // A holder is taken from the tag only when one is present; otherwise the holder's
            // fields are looked up again from the view.
            if (convertView != null && convertView.getTag() != null) {
                view = convertView;
                holder = (ResultsViewHolder) convertView.getTag();
            } else {
                // If view cannot be reused, standard "inflate by XML resource" is used
                holder = new ResultsViewHolder();

                // SimpleCursorAdapter inflates the layout when convertView is null and otherwise
                // reuses it, then binds _id into the position view, which the code below
                // overwrites.
                view = super.getView(position, convertView, parent);

                holder.positionView = (TextView) view.findViewById(R.id.gpr_pos_textView);
                holder.progressView = (TextView) view.findViewById(R.id.gpr_prog_textView);
                holder.nameView = (TextView) view.findViewById(R.id.gpr_name_textView);
                holder.teamView = (TextView) view.findViewById(R.id.gpr_team_textView);
                holder.timeView = (TextView) view.findViewById(R.id.gpr_time_textView);
                holder.lapsView = (TextView) view.findViewById(R.id.gpr_lap_textView);
                holder.fastestLapView = (TextView) view.findViewById(R.id.gpr_flap_textView);
                holder.pointsView = (TextView) view.findViewById(R.id.gpr_points_textView);

                holder.photoView = (ImageView) view.findViewById(R.id.gpr_foto_imageView);
                holder.flagView = (ImageView) view.findViewById(R.id.gpr_flag_imageView);
                
                holder.teamLayout = (RelativeLayout) view.findViewById(R.id.gp_res_rl1);

                holder.canceledView = (TextView) view.findViewById(R.id.gpr_canceled_textView);
            }

            // Any exception while binding, such as a missing column, a null team or a one-word
            // driver name, is caught below, and the row is returned partly filled.
            try {

                String driver = cursor.getString(cursor.getColumnIndex("driver"));
                String position_str = cursor.getString(cursor.getColumnIndex("pos"));
                String timeRet = cursor.getString(cursor.getColumnIndex("time_ret"));

                viewHelper.id(holder.nameView).text(driver);
                // A positive position such as "3" is shown with the localized prefix as "<vv_pos>.
                // 3"; a zero or non-numeric value is shown exactly as stored.
                if(FormatUtils.toIntOrZero(position_str) > 0) {
                    viewHelper.id(holder.positionView).text(GpResultsFragment.this.getString(R.string.vv_pos)+ ". " +position_str);
                } else {
                    viewHelper.id(holder.positionView).text(position_str);
                }



                String team = cursor.getString(cursor.getColumnIndex("team"));
                String teamEngine = cursor.getString(cursor.getColumnIndex("engine"));

                String teamEngineStr;

                // Team "A" with engine "B" gives "A-B", while team "A" with engine "a" gives just
                // "A"; a null team throws and ends the bind.
                if(!team.equalsIgnoreCase(teamEngine)) {
                    teamEngineStr = team +"-"+teamEngine;
                } else {
                    teamEngineStr = team;
                }

                // The grid-change line is hidden first, and only the branches below that find a
                // grid change show it again.
                viewHelper.id(holder.progressView).gone();
                viewHelper.id(holder.teamView).text(teamEngineStr);

                // Bottom line: Number of laps
                String laps;


                int pos = 0;
                int posPrev = 0;

                // Result types below 4
                if(resType < 4) {
                    // A null gap counts as empty, so the row falls back to time_ret exactly as it
                    // does for an empty gap.
                    String gap = cursor.getString(cursor.getColumnIndex("gap"));
                    if(gap==null)
                        gap = "";

                    // The winner shows its own time. Others show the gap, with "+" added when it
                    // parses as a positive number, for example "12.3" becomes "+12.3".
                    if(position_str.equalsIgnoreCase("1")) {
                        String time_ret = cursor.getString(cursor.getColumnIndex("time_ret"));
                        viewHelper.id(holder.timeView).text(time_ret);
                    } else if (gap.length() > 0) {
                        if(FormatUtils.toFloatOrZero(gap) > 0) {
                            viewHelper.id(holder.timeView).text("+"+gap);
                        } else {
                            viewHelper.id(holder.timeView).text(gap);
                        }
                    } else {
                        String time_ret = cursor.getString(cursor.getColumnIndex("time_ret"));
                        viewHelper.id(holder.timeView).text(time_ret);
                    }

                    laps = cursor.getString(cursor.getColumnIndex("laps"));
                    if(laps==null)
                        laps = "";

                    // "1" takes the singular lap word and any other non-empty value takes the
                    // plural, for example "57" becomes "57 <vv_xlaps>".
                    if(laps.length()>0) {
                        if(laps.equalsIgnoreCase("1")) {
                            viewHelper.id(holder.lapsView).text(laps + " " + GpResultsFragment.this.getString(R.string.vv_xlap));
                        } else {
                            viewHelper.id(holder.lapsView).text(laps + " " + GpResultsFragment.this.getString(R.string.vv_xlaps));
                        }
                    } else {
                        viewHelper.id(holder.lapsView).text("");
                    }

                    // A grid value of 100 is replaced by the list position plus one, so the row at
                    // index 4 uses 5.
                    pos = FormatUtils.toIntOrZero(cursor.getString(cursor.getColumnIndex("grid")));
                    if (pos == 100)
                        pos = position + 1;

                    // Grid minus finishing position: grid 5 with pos_i 2 gives 3.
                    posPrev = pos - cursor.getInt(cursor.getColumnIndex("pos_i"));

                    // Prev position line: if present
                    // - show only if the grid position is valid and differs from the current position
                    // - for result type 2 never show if the position is not a number
                    if(pos > 0 && posPrev != 0 && !(resType==2 && FormatUtils.toIntOrZero(position_str)==0)) {

                        // The sign is flipped before display, so posPrev 3 becomes "(-3)" in red,
                        // and posPrev -2 becomes "(+2)" in green.
                        int posGain = posPrev * -1;

                        // When a change is shown, the position view shows the grid value instead
                        // of the finishing position.
                        viewHelper.id(holder.positionView).text(GpResultsFragment.this.getString(R.string.vv_pos) + ". " + String.valueOf(pos));

                        if (posGain < 0) {
                            viewHelper.id(holder.progressView).text("(" + String.valueOf(posGain) + ")").textColor(Color.RED).visible();
                        } else {
                            viewHelper.id(holder.progressView).text("(+" + String.valueOf(posGain) + ")").textColor(GpResultsFragment.this.getResources().getColor(R.color.ForestGreen)).visible();
                        }
                    } else {
                        viewHelper.id(holder.progressView).gone();
                    }

                    // Result type 3 shows points
                    if(resType==3) {
                        // Points are shown only when they parse as a number above zero; a null,
                        // zero or non-numeric value hides the line.
                        String points = cursor.getString(cursor.getColumnIndex("points"));
                        Log.d("gpstats.gs_res_frag", "GPR points = "+points);
                        if(points!=null && FormatUtils.toFloatOrZero(points) > 0) {
                            viewHelper.id(holder.pointsView).text("Points: " + points).visible();
                        } else {
                            viewHelper.id(holder.pointsView).gone();
                        }
                    }

                }
                // Result types 4 and 5
                else if (resType < 6) {
                    // Same grid handling as the branch above: 100 becomes the list position plus
                    // one.
                    pos = FormatUtils.toIntOrZero(cursor.getString(cursor.getColumnIndex("grid")));
                    if (pos == 100)
                        pos = position + 1;

                    posPrev = pos - cursor.getInt(cursor.getColumnIndex("pos_i"));

                    // Prev position line: if present
                    if(pos > 0 && posPrev != 0 && !((resType==5||resType==4) && FormatUtils.toIntOrZero(position_str)==0)) {

                        // Only type 4 flips the sign and replaces the position text with the grid
                        // value. For type 5, grid 3 with pos_i 6 gives posPrev -3 and is shown as
                        // "(-3)" in red.
                        if(resType==4) {
                            posPrev *= -1;
                            viewHelper.id(holder.positionView).text(GpResultsFragment.this.getString(R.string.vv_pos) + ". " + String.valueOf(pos));
                        }

                        if (posPrev < 0) {
                            viewHelper.id(holder.progressView).text("(" + String.valueOf(posPrev) + ")").textColor(Color.RED).visible();
                        } else {
                            viewHelper.id(holder.progressView).text("(+" + String.valueOf(posPrev) + ")").textColor(GpResultsFragment.this.getResources().getColor(R.color.ForestGreen)).visible();
                        }

                    } else {
                        viewHelper.id(holder.progressView).gone();
                    }

                    // Types 4 and 5 always show time_ret, with no gap handling.
                    String time = cursor.getString(cursor.getColumnIndex("time_ret"));
                    viewHelper.id(holder.timeView).text(time);

                    laps = cursor.getString(cursor.getColumnIndex("laps"));
                    if(laps==null)
                        laps = "";

                    if(laps.length()>0) {
                        if(laps.equalsIgnoreCase("1")) {
                            viewHelper.id(holder.lapsView).text(laps + " " + GpResultsFragment.this.getString(R.string.vv_xlap));
                        } else {
                            viewHelper.id(holder.lapsView).text(laps + " " + GpResultsFragment.this.getString(R.string.vv_xlaps));
                        }
                    } else {
                        viewHelper.id(holder.lapsView).text("");
                    }


                    // Third line: fastest lap
                    if(resType==5) {
                        // Only type 5 shows the fastest-lap line, and only when f_time is not
                        // empty.
                        String fastlap = cursor.getString(cursor.getColumnIndex("f_time"));

                        if(resType==5 && fastlap!=null && fastlap.length() > 0) {
                            viewHelper.id(holder.fastestLapView).text("Fastest lap: " + fastlap).visible();
                        } else {
                            viewHelper.id(holder.fastestLapView).gone();
                        }
                    }

                    // Fourth line: points
                    if(resType==5) {
                        // As for type 3, points appear only when they parse to a number above
                        // zero.
                        String points = cursor.getString(cursor.getColumnIndex("points"));
                        if(points!=null && FormatUtils.toFloatOrZero(points) > 0) {
                            viewHelper.id(holder.pointsView).text("Points: " + points).visible();
                        } else {
                            viewHelper.id(holder.pointsView).gone();
                        }
                    }

                    // Trigger leader and fastest lap selection
                    if(resType==4 && position_str.equalsIgnoreCase("1")) {
                        listener.onLeaderSelected();
                    } else if (resType==5 && position_str.equalsIgnoreCase("1")) {
                        listener.onFastestLapSelected();
                    }

                }
                // Result type 6
                else if (resType == 6) {
                    // Type 6 shows time_ret and, when laps is not blank, the lap word before the
                    // number, for example "<vv_lap> 12".
                    String time = cursor.getString(cursor.getColumnIndex("time_ret"));
                    viewHelper.id(holder.timeView).text(time);
                    laps = cursor.getString(cursor.getColumnIndex("laps"));
                    if (laps != null && laps.trim().length() > 0) {
                        viewHelper.id(holder.lapsView).text(GpResultsFragment.this.getString(R.string.vv_lap)+" "+laps);
                    } else {
                        viewHelper.id(holder.lapsView).text("");
                    }
                }

                // Driver foto
                String image_url = ImageUrls.driverPhotoUrl(driver, assets, GpResultsFragment.this.getActivity(), true);
                
                View.OnClickListener rowClickListener;
                
                if(image_url!=null) {
                    // The no_photo drawable serves as both the fallback resource and the preloaded
                    // bitmap while the network image loads.
                    Bitmap noPhotoBitmap = viewHelper.getCachedImage(R.drawable.no_photo);

                    viewHelper.id(holder.photoView)
                            .image(image_url, true, true, 0, R.drawable.no_photo, noPhotoBitmap, AQuery.FADE_IN_NETWORK)
                            .width(60);

                    // Fill in column after picture
                    viewHelper.id(holder.positionView).getView().setPadding(5, 0, 0, 0);

                    // Keeps the second space-separated word in lower case, so "Ab Cd" becomes
                    // "cd", and uses it to look up the flag; a name with no space throws here and
                    // is caught below.
                    driver = driver.split(" ")[1];
                    driver = driver.toLowerCase();

                    Drawable flag_drawable = ImageUrls.flagDrawable(driver, GpResultsFragment.this.getResources().getAssets(), GpResultsFragment.this.getActivity());
                    viewHelper.id(holder.flagView).image(flag_drawable).width(28).visible();

                    // The anonymous listener needs a final reference; it reads the name view's
                    // text when clicked, not the driver value at bind time.
                    final ResultsViewHolder holderCopy = holder;

                    // Make ROW clickable and return driver name to callback
                    rowClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GpResultsFragment.this.listener.onDriverSelected(String.valueOf(holderCopy.nameView.getText()));
                        }
                    };

                } else {
                    // The photo and flag are collapsed to zero width, and the listener is cleared
                    // so a reused view does not keep an older row's click action.
                    viewHelper.id(holder.photoView).width(0);
                    viewHelper.id(holder.flagView).width(0);
                    viewHelper.id(holder.positionView).getView().setPadding(0, 0, 0, 0);
                    rowClickListener = null;
                }

                // This listener is what makes the row clickable; onListItemClick does nothing.
                view.setOnClickListener(rowClickListener);



                // Canceled state has its own configuration
                if(timeRet!=null && timeRet.equalsIgnoreCase("Canceled")) {
                    viewHelper.id(holder.photoView).invisible();
                    viewHelper.id(holder.flagView).invisible();
                    viewHelper.id(holder.positionView).invisible();
                    viewHelper.id(holder.nameView).invisible();
                    viewHelper.id(holder.teamView).invisible();
                    viewHelper.id(holder.lapsView).invisible();
                    viewHelper.id(holder.timeView).invisible();
                    viewHelper.id(holder.canceledView).visible();
                } else {
                    // A reused view may come from a canceled row.
                    viewHelper.id(holder.photoView).visible();
                    // The progress, fastest-lap and points views are not reset here; the branches
                    // above decide their visibility.
                    viewHelper.id(holder.flagView).visible();
                    viewHelper.id(holder.positionView).visible();
                    viewHelper.id(holder.nameView).visible();
                    viewHelper.id(holder.teamView).visible();
                    viewHelper.id(holder.lapsView).visible();
                    viewHelper.id(holder.timeView).visible();
                    viewHelper.id(holder.canceledView).gone();
                }


            } catch (Exception e) {
                // Just ignore any exceptions
            }


            // The view is returned even when binding threw, so the list keeps one view per row.
            return view;
        }

    }

}
