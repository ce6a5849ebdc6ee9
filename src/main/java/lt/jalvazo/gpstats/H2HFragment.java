/*
 * Shows a head-to-head comparison of two drivers for a season chosen in a spinner, reading its
 * starting drivers, team and year from the fragment arguments and its data through a content
 * resolver. onCreateView fills a header with photos and names, builds the season spinner and calls
 * loadData, which starts an H2HLoadTask. The task's background step fills the shared driver lists
 * and opens cursors, and its UI step builds both driver spinners from those lists, then computes
 * per-stat deltas and an overall score. The static seasonPosition picks the data path: index 1
 * reads current-season tables, index 2 and up reads historical ones. Any spinner change updates
 * the fields and reloads, and onPause cancels the running task.
 */
package lt.jalvazo.gpstats;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;
import app.ui2.SimpleViewBuilder;
import app.util.FormatUtils;
import app.util.ImageUrls;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must implement OnDriverSelectedListener, because onAttach casts the context to
 * it. The fragment also expects an arguments Bundle, which onCreateView reads without a null
 * check.
 */
public class H2HFragment extends Fragment {

    /**
     * Receives the full name of the driver whose photo was tapped, so the host can open that
     * driver's page.
     */
    public interface OnDriverSelectedListener {
        void onDriverSelected(String driverName);
    }

    /**
     * Surnames are the keys for the drivers table's surname column on the current-season path.
     * Full names are used for photos, for matching spinner entries and for the results and ores
     * queries. Missing arguments become empty strings.
     */
    String driver1Surname, driver1Name, driver2Surname, driver2Name, teamName, year;

    Spinner driver1Spinner, driver2Spinner;
    /**
     * Parallel lists indexed by spinner position and filled together in the background task. Both
     * driver spinners are built from driver1Names, so teams, nations and points for either driver
     * are read at that spinner's selected position. driver1Points is filled only on the historical
     * path.
     */
    List driver1Names, driver1Teams, driver1Nations, driver1Points;
    ArrayAdapter driver1Adapter, driver2Adapter;

    /**
     * Season choices come from the nav_years array. Index 0 is never chosen as a season here: the
     * match loop starts at 1 and the listener ignores position 0.
     */
    ArrayAdapter seasonAdapter;
    Spinner seasonSpinner;
    String[] seasons;
    /**
     * Set when the user picks another season. It makes the next task reload the lists and makes
     * onPostExecute rebuild both driver adapters, which then clears it again.
     */
    boolean seasonChanged = false;
    /**
     * Static, so it is shared by every instance of this fragment and kept while the process lives,
     * not reset when the fragment is recreated.
     */
    private static int seasonPosition = -1;

    /**
     * Stays null unless both surnames were given. Every loadData call from the season listener and
     * from onCreateView checks it first, so without it no data is loaded.
     */
    SimpleViewBuilder viewBinder;
    Bitmap placeholder;

    /**
     * Set in onAttach from the host context and used by the photo click handlers.
     */
    H2HFragment.OnDriverSelectedListener driverListener;
    /**
     * Holds only the most recently started task, so onPause cancels that one alone.
     */
    H2HFragment.H2HLoadTask loadTask;

    /**
     * Fails fast with a readable message when the host does not implement the listener, instead of
     * failing later on the first photo tap.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            driverListener = (H2HFragment.OnDriverSelectedListener) context;
        } catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement OnSelectedListener");
		}

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        View v = inflater.inflate(R.layout.fragment_h2h, container, false);

        // Fresh empty lists on each view creation, so the first task sees isEmpty() and queries
        // the driver list.
        driver1Names = new ArrayList();
        driver1Teams  = new ArrayList();
        driver1Nations  = new ArrayList();
        driver1Points  = new ArrayList();

        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments Bundle. Missing keys only give null, which the lines below replace with "".
        driver1Surname = getArguments().getString("DR_NAME1");
        driver1Name = getArguments().getString("DR_NAME1_FULL");
        driver2Surname = getArguments().getString("DR_NAME2");
        driver2Name = getArguments().getString("DR_NAME2_FULL");
        teamName = getArguments().getString("T_NAME");
        year = getArguments().getString("YEAR");
        if(driver1Name == null) driver1Name = "";
        if(driver1Surname == null) driver1Surname = "";
        if(driver2Name == null) driver2Name = "";
        if(driver2Surname== null) driver2Surname = "";
        if(year == null) year = "";

        // The header and the loads need both drivers. If either surname is empty the view keeps
        // only the season spinner.
        if(driver1Surname.length() > 0 && driver2Surname.length() > 0) {

            viewBinder = new SimpleViewBuilder(getActivity(), v);

            // One transparent bitmap is shared as the loading placeholder for the logo and both
            // photos.
            placeholder = viewBinder.getBitmap(R.drawable.empty_trans);

            // The team logo from the arguments is shown only until the user changes season or
            // driver, after which the code hides it.
            viewBinder.into(R.id.h2h_logo_imageView)
                    .load(
                            ImageUrls.teamLogoUrl(teamName, getResources().getAssets(), getActivity())
                            , true, true,  0, R.drawable.empty_trans, placeholder, -2);

            // Tapping the left photo reports driver1Name as it is at tap time, so a later pick in
            // the left spinner changes what is reported.
            viewBinder.into(R.id.drv1_foto_imageView)
                    .load(
                            ImageUrls.driverPhotoUrl(driver1Name, getResources().getAssets(), getActivity(), false)
                            , true, true, 0, R.drawable.no_photo, placeholder, -2)
                    .click( new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            driverListener.onDriverSelected(driver1Name);
                        }
                    });
            // Spaces become line breaks, so each word of the name sits on its own line; "First
            // Last" shows as "First" over "Last".
            viewBinder.into(R.id.drv1_name_textView)
                    .text(driver1Name.replaceAll(" ", "\n"));

            // Same as the left side, with driver2Name as the reported name and photo source.
            viewBinder.into(R.id.drv2_foto_imageView)
                    .load(
                            ImageUrls.driverPhotoUrl(driver2Name, getResources().getAssets(), getActivity(), false)
                            , true, true, 0, R.drawable.no_photo, placeholder, -2)
                    .click( new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            driverListener.onDriverSelected(driver2Name);
                        }
                    });
            viewBinder.into(R.id.drv2_name_textView)
                    .text(driver2Name.replaceAll(" ", "\n"));

            // Both team labels start hidden. They become visible when a driver is picked or when a
            // historical season loads.
            viewBinder.into(R.id.drv1_team_textView)
                    .gone();
            viewBinder.into(R.id.drv2_team_textView)
                    .gone();
        }

        // Built from the same nav_years array the task uses to turn seasonPosition into a season
        // value for its queries.
        seasons = getResources().getStringArray(R.array.nav_years);
        seasonAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, seasons);
        // Specify the layout to use when the list of choices appears
        seasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The season spinner is set up before the first load because loadData reads
        // seasonPosition, which is derived from it.
        seasonSpinner = v.findViewById(R.id.drv_sea_spinner);
        seasonSpinner.setAdapter(seasonAdapter);// настроить spinners
        // A case-insensitive match on the year argument. If several entries match, the last one
        // wins because the loop does not stop early.
        for(int i = 1; i < seasons.length; i++){
            if(seasons[i].equalsIgnoreCase(year)) {
                seasonPosition = i;
            }
        }
        // Because seasonPosition is static, this fallback to index 1 applies only while it still holds
        // -1. After that, a year with no match keeps whatever position was selected before.
        if(seasonPosition == -1) {seasonPosition = 1;}
        // Shows the chosen season. The listener is attached only afterwards, and its own check
        // ignores this position in any case.
        seasonSpinner.setSelection(seasonPosition);
        // The first load runs once seasonPosition holds this screen's season, and only when the header
        // above was set up.
        if(viewBinder != null) loadData();

        seasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ignored. The seasonPosition check also swallows the callback fired by
                // setSelection above, because seasonPosition already equals that position, so opening
                // the screen does not start a second load.
                if(position > 0 && seasonPosition != position) {
                    seasonPosition = position;
                    Log.d("gpstats.h2h_frag", "H2H SPIN3_POS_click = "+String.valueOf(seasonPosition));

                    // The team logo stays hidden once the season changes, since it belongs to the
                    // team from the arguments.
                    // Without the header (no two surnames) nothing is shown or loaded, as when the
                    // screen opened.
                    if(viewBinder != null)
                        viewBinder.into(R.id.h2h_logo_imageView).gone();
                    // Publishes the new season to H2HActivity's static field, so code there that
                    // reads it sees the user's choice.
                    H2HActivity.year = (String) seasonAdapter.getItem(position);
                    // Makes the next load refresh the driver lists and rebuild both driver
                    // spinners for the new season.
                    seasonChanged = true;

                    if(viewBinder != null)
                        loadData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return v;
    }

    /**
     * Cancels the running load when the screen leaves the foreground. A cancelled task goes to
     * onCancelled, which closes its cursors, instead of onPostExecute.
     */
    @Override
    public void onPause() {
        if(loadTask != null) {
            loadTask.cancel(true);
        }
        super.onPause();
    }

    /**
     * Each call needs a new task because an AsyncTask instance can be executed only once. Calls
     * from the spinners replace loadTask without cancelling the earlier task.
     */
    public void loadData() {
        loadTask = new H2HLoadTask(getActivity());
        loadTask.execute();
    }

    /**
     * Queries run in doInBackground and the cursors stay open in fields. onPostExecute reads them
     * on the UI thread, and onPostExecute or onCancelled closes them.
     */
    private class H2HLoadTask extends AsyncTask<String, Void, Boolean> {
        /**
         * drivers1 and drivers2 are per-driver rows. sharedResults holds current-season
         * head-to-head rows, sharedRaces holds historical races both drivers entered, and
         * driverRows fills the spinner lists.
         */
        Cursor drivers1, drivers2, sharedResults, driverRows, sharedRaces;
        Context context;

        /**
         * The activity passed in supplies the content resolver for every query in this task.
         */
        public H2HLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... param) {
            // Becomes the task result. Only a true value lets onPostExecute go past the spinner
            // setup into the statistics.
            boolean found = false;

            try {

                // Fills the season array if the view setup did not.
                if(seasons == null)
                    seasons = getResources().getStringArray(R.array.nav_years);

                // The lists are kept across reloads started by a driver pick, because
                // seasonChanged is false then. They are queried again only on the first load or
                // after a season change.
                if(driver1Names.isEmpty() || seasonChanged) {

                    // All four lists are cleared together so their indexes stay aligned with the
                    // spinner positions.
                    driver1Names.clear(); driver1Teams.clear(); driver1Nations.clear(); driver1Points.clear();
                    Log.d("gpstats.h2h_frag", "H2H SPIN3_POS 0 = "+String.valueOf(seasonPosition));

                    // Historical seasons come from OChamp in _id order and are the only path that
                    // fills driver1Points. For the current season driver1Points stays empty, and
                    // it is read only in the seasonPosition > 1 branch.
                    if (seasonPosition >= 2) {
                        // historySumUri takes a complete SELECT as the selection string, with the
                        // season bound to the placeholder. Rows come back in _id order, which
                        // becomes the order of both driver spinners.
                        driverRows = context.getContentResolver().query(DbContract.historySumUri, null,
                                " select driver, teams, nation, points from OChamp where season=? and type=1 order by _id ",
                                new String[]{seasons[seasonPosition]}, null);
                        if(driverRows != null)
                            while (driverRows.moveToNext()) {
                                driver1Names.add(driverRows.getString(driverRows.getColumnIndex("driver")));
                                driver1Teams.add(driverRows.getString(driverRows.getColumnIndex("teams")));
                                driver1Nations.add(driverRows.getString(driverRows.getColumnIndex("nation")));
                                driver1Points.add(driverRows.getString(driverRows.getColumnIndex("points")));
                            }

                    } else {
                        // The current-season list is ordered by points and then by the tie-break
                        // columns, so spinner index 0 is the top row of that order.
                        driverRows = context.getContentResolver().query(DbContract.drsUri, new String[]{"name", "team", "nation"},
                                "cur_season=?",
                                new String[]{seasons[1]},
                                "points desc, rik, best_pos, best_pos_gp desc, s_best_grid, surname");

                        if(driverRows != null)
                            while (driverRows.moveToNext()) {
                                driver1Names.add(driverRows.getString(driverRows.getColumnIndex("name")));
                                driver1Teams.add(driverRows.getString(driverRows.getColumnIndex("team")));
                                driver1Nations.add(driverRows.getString(driverRows.getColumnIndex("nation")));
                            }
                    }
                    // Closed here because the list is copied out. driverRows is not used after this load.
                    driverRows.close();
                }

                // Positions 0 and 1 take the current-season path, which reads cumulative columns
                // from the drivers table. Positions 2 and up take the historical path, which
                // rebuilds totals race by race.
                if(seasonPosition < 2) {
                    // Each driver is looked up by surname key, which is why a spinner pick derives
                    // a surname for the chosen full name.
                    drivers1 = context.getContentResolver().query(DbContract.drsUri, new String[]{"*"},
                            "surname=?", new String[]{driver1Surname}, null);

                    drivers2 = context.getContentResolver().query(DbContract.drsUri, new String[]{"*"},
                            "surname=?", new String[]{driver2Surname}, null);

                    // found depends on drivers2 having a row. drivers1 is moved to its first row
                    // without a check, and onPostExecute reads both cursors at their current row.
                    if(drivers1 != null && drivers2 != null) {
                        drivers1.moveToFirst();
                        found = drivers2.moveToFirst();
                    } else
                        return false;

                    try {
                        // Two result kinds share one cursor. Column 0 is the kind, column 1 the
                        // race, and columns 2 and 3 the values of driver 1 and driver 2. Kind 2
                        // takes grid rows with both grids under 100, and kind 1 takes finishing
                        // rows where both drivers started. Ordering by kind then race puts all
                        // finishing rows first. If the query throws, sharedResults stays null and
                        // onPostExecute skips the head-to-head part.
                        sharedResults = context.getContentResolver().query(DbContract.historySumUri, null,
                                "select 2, r1.id_race, r1.grid, r2.grid " +
                                        " from results r1, results r2 where r1.id_race = r2.id_race " +
                                        " and r1.res_type = 4 and r1.driver = ? " +
                                        " and r2.res_type = 4 and r2.driver = ? " +
                                        " and r1.grid < 100 and r2.grid < 100 " +
                                        " union " +
                                        " select 1, r1.id_race, r1.pos_dr, r2.pos_dr " +
                                        " from results r1, results r2 where r1.id_race = r2.id_race " +
                                        " and r1.res_type = 5 and r1.driver = ? " +
                                        " and r2.res_type = 5 and r2.driver = ? " +
                                        " and r1.pos <> 'Not started' and r2.pos <> 'Not started' " +
                                        " order by 1, 2 ",
                                new String[]{driver1Name, driver2Name, driver1Name, driver2Name}, null);
                    } catch (Exception ex) {
                    }
                } else {

                    // Joins the two drivers' ores rows on the same id_ocal, so only races both
                    // started, with grid above 0, are counted for "ahead of" comparisons. The
                    // column aliases ending in 1 and 2 are the names onPostExecute reads.
                    sharedRaces = context.getContentResolver().query(DbContract.historySumUri, null,
                            " select r1.id_ocal, r1.country,  r1.points points1, r2.points points2,  " +
                                    "r1.pos_i pos1, r2.pos_i pos2,  " +
                                    "r1.grid grid1, r2.grid grid2,  " +
                                    "r1.f_time2 flap1, r2.f_time2 flap2,  " +
                                    "r1.pos pos_dr1, r2.pos pos_dr2  " +
                                    "from ores r1, ores r2  " +
                                    "where r1.season = ? and r2.season = ?  " +
                                    "and r1.id_ocal = r2.id_ocal  " +
                                    "and r1.driver = ?  " +
                                    "and r2.driver = ?  " +
                                    "and r1.grid > 0 and r2.grid > 0  " +
                                    "order by 1 ",
                            new String[]{seasons[seasonPosition], seasons[seasonPosition], driver1Name, driver2Name}, null);

                    // A historical season counts as found only when at least one shared race
                    // exists. Separate per-driver rows alone do not show the statistics.
                    found = sharedRaces != null && sharedRaces.getCount() > 0;

                    try {
                        // Each driver's own races in the season, shared or not, feed the
                        // per-driver totals (wins, podiums, poles, fastest laps, best positions,
                        // average grid). The aliases match the ones used in sharedRaces.
                        drivers1 = context.getContentResolver().query(DbContract.historySumUri,
                                null,
                                " select r1.id_ocal, r1.country,  r1.points points1,  r1.pos_i pos1,  r1.grid grid1,  " +
                                        "r1.f_time2 flap1,  r1.pos pos_dr1  " +
                                        "from ores r1 " +
                                        "where r1.season = ?  " +
                                        "and r1.driver = ?  " +
                                        "and r1.grid > 0  " +
                                        "order by 1 ",
                                new String[]{seasons[seasonPosition],driver1Name}, null);

                        drivers2 = context.getContentResolver().query(DbContract.historySumUri,
                                null,
                                " select r1.id_ocal, r1.country,  r1.points points2,  r1.pos_i pos2,  r1.grid grid2,  " +
                                        "r1.f_time2 flap2,  r1.pos pos_dr2  " +
                                        "from ores r1 " +
                                        "where r1.season = ?  " +
                                        "and r1.driver = ?  " +
                                        "and r1.grid > 0  " +
                                        "order by 1 ",
                                new String[]{seasons[seasonPosition],driver2Name}, null);
                    } catch (Exception ex) {
                    }
                }

            } catch (Exception ex) {
                // Any failure in the queries ends the load with false, so only the spinner setup
                // runs afterwards.
                return  false;
            }
            return found;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread. The driver lists are shown first, then the statistics only
            // when the background step returned true.
            try {

                // The driver spinners need at least one name, because they are built directly from
                // driver1Names.
                if(!driver1Names.isEmpty()) {

                    // Rebuilt on the first load and after a season change. Loads caused by driver
                    // picks keep the existing adapter and listener.
                    if(driver1Adapter == null || driver1Spinner == null || seasonChanged) {

                        driver1Adapter = new ArrayAdapter(getActivity(),
                                android.R.layout.simple_spinner_item,
                                driver1Names.toArray(new String[driver1Names.size()]));
                        driver1Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        driver1Spinner = getView().findViewById(R.id.drv1_spinner);
                        driver1Spinner.setAdapter(driver1Adapter);
                        driver1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                try {

                                    // The listener also fires when the code calls setSelection
                                    // below. Comparing the picked name with the current one turns
                                    // those calls into no-ops, so only a real change reloads.
                                    if (!driver1Name.equalsIgnoreCase((String) driver1Adapter.getItem(position))) {

                                        // The derived key is the second word, a space, then the
                                        // first letter of the first word: "First Last" gives "Last
                                        // F". A name without a space makes split(" ")[1] throw,
                                        // and the catch below then skips the photo, labels and
                                        // reload.
                                        driver1Name = (String) driver1Adapter.getItem(position);
                                        // lookup key: surname plus first initial, with a few fixed exceptions
                                        if (driver1Name.equalsIgnoreCase("Jolyon Palmer"))
                                            driver1Surname = "Palmer Jo";
                                        else
                                            if (driver1Name.equalsIgnoreCase("Mick Schumacher"))
                                                driver1Surname = "Schumacher Mick";
                                            else
                                                driver1Surname = driver1Name.split(" ")[1] + " " + driver1Name.split(" ")[0].substring(0, 1);
                                        // The choice is also stored in H2HActivity's static
                                        // fields, so code there that reads them sees the current
                                        // pair.
                                        H2HActivity.driverOneFullName = driver1Name;
                                        H2HActivity.driverOneSurname = driver1Surname;

                                        // Uses the viewBinder created in onCreateView. This
                                        // listener is attached only after a load, and loads need
                                        // that binder.
                                        viewBinder.into(R.id.drv1_foto_imageView)
                                                .load(ImageUrls.driverPhotoUrl(driver1Name, getResources().getAssets(), getActivity(), false),
                                                        true, true, 0,
                                                        R.drawable.no_photo, placeholder, -2);

                                        viewBinder.into(R.id.h2h_logo_imageView).gone();
                                        // Both team labels are refreshed because the list is
                                        // shared: the left label uses this position and the right
                                        // label uses the other spinner's position.
                                        viewBinder.into(R.id.drv1_team_textView).text((CharSequence) driver1Teams.get(position)).visible();
                                        viewBinder.into(R.id.drv2_team_textView).text((CharSequence) driver1Teams.get(driver2Spinner.getSelectedItemPosition())).visible();

                                        // Reloads the statistics for the new pair. The lists are
                                        // kept because seasonChanged is false here.
                                        loadData();
                                    }
                                } catch (Exception ex) {
                                }
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }

                    // Moves the left spinner to the current driver1Name. If two entries match
                    // case-insensitively, the last one is selected.
                    for(int i = 0; i < driver1Names.size(); i++) {
                        if(((String)driver1Names.get(i)).equalsIgnoreCase(driver1Name))
                            driver1Spinner.setSelection(i);
                    }

                    // The right spinner is built from the same name list so both sides offer the
                    // same drivers.
                    if(driver2Adapter == null || driver2Spinner == null|| seasonChanged) {

                        driver2Adapter = new ArrayAdapter(getActivity(),
                                android.R.layout.simple_spinner_item,
                                driver1Names.toArray(new String[driver1Names.size()]));
                        driver2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        driver2Spinner = getView().findViewById(R.id.drv2_spinner);
                        driver2Spinner.setAdapter(driver2Adapter);
                        driver2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                try {

                                // Same guard as the left spinner: programmatic selections that
                                // keep the current name do not start another load.
                                if(!driver2Name.equalsIgnoreCase((String) driver2Adapter.getItem(position))) {

                                    // Same key rule as the left side, with the same two fixed
                                    // names, and the result is published to H2HActivity's
                                    // second-driver fields.
                                    driver2Name = (String) driver2Adapter.getItem(position);
                                    if(driver2Name.equalsIgnoreCase("Jolyon Palmer"))
                                        driver2Surname = "Palmer Jo";
                                    else
                                        if(driver2Name.equalsIgnoreCase("Mick Schumacher"))
                                            driver2Surname = "Schumacher Mick";
                                        else
                                            driver2Surname =  driver2Name.split(" ")[1] + " " + driver2Name.split(" ")[0].substring(0, 1);
                                    H2HActivity.driverTwoFullName = driver2Name;
                                    H2HActivity.driverTwoSurname = driver2Surname;

                                    viewBinder.into(R.id.drv2_foto_imageView)
                                            .load(ImageUrls.driverPhotoUrl(driver2Name, getResources().getAssets(), getActivity(), false),
                                                    true, true, 0,
                                                    R.drawable.no_photo, placeholder, -2);

                                    viewBinder.into(R.id.h2h_logo_imageView).gone();
                                    // The right label uses this position and the left label uses
                                    // the left spinner's position, both in the shared team list.
                                    viewBinder.into(R.id.drv2_team_textView).text((CharSequence) driver1Teams.get(position)).visible();
                                    viewBinder.into(R.id.drv1_team_textView).text((CharSequence) driver1Teams.get(driver1Spinner.getSelectedItemPosition())).visible();

                                    loadData();
                                }
                                } catch (Exception ex) {
                                }
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }

                    // Selects driver2Name in the right spinner by the same case-insensitive scan.
                    for(int i = 0; i < driver1Names.size(); i++) {
                        if(((String)driver1Names.get(i)).equalsIgnoreCase(driver2Name))
                            driver2Spinner.setSelection(i);
                    }

                    // never compare a driver with himself
                    if(driver1Spinner.getSelectedItemPosition() == 0 && driver2Spinner.getSelectedItemPosition() == 0)
                        driver2Spinner.setSelection(1);
                    else
                    if(driver1Spinner.getSelectedItemPosition() == driver2Spinner.getSelectedItemPosition())
                        if(driver1Spinner.getSelectedItemPosition() != 0)
                            driver1Spinner.setSelection(0);
                        else
                            driver2Spinner.setSelection(0);

                    // Cleared only after both adapters have been rebuilt for the new season, so
                    // later driver-pick loads keep the lists.
                    seasonChanged = false;
                }

                // With no rows for the pair, the spinners are still updated but the statistic
                // views keep their previous contents.
                if(!result) return;

                // Best-value trackers start at 100, meaning "none yet", so the first real position
                // replaces them. Counters start at 0 and each category adds at most one point to
                // scor1 or scor2.
                int scor1 = 0, scor2 = 0, stat1 = 0, stat2 = 0,
                        wins1 = 0, wins2 = 0, bestPos1 = 100, bestPos2 = 100,
                        totpod1 = 0, totpod2 = 0, totpl1 = 0, totpl2 = 0,
                        bestg1 = 100, bestg2 = 100, cntg1 = 0, cntg2 = 0,
                        totfl1 = 0, totfl2 = 0,
                        finishAhead1 = 0, finishAhead2 = 0, gridAhead1 = 0, gridAhead2 = 0,
                        finishPos1, finishPos2, gridPos1, gridPos2;
                // Averages stay 0 when there are no grid rows, and the display code shows "-" for
                // 0.
                double pt1, pt2, avg_g1 = 0, avg_g2 = 0, sum_g1 = 0, sum_g2 = 0;

                // Historical season: team labels, photos and flags come from the lists and the
                // spinner positions, because the header was filled only from the arguments.
                if(seasonPosition > 1) {

                    viewBinder.into(R.id.h2h_logo_imageView).gone();
                    viewBinder.into(R.id.drv2_team_textView).text((CharSequence) driver1Teams.get(driver2Spinner.getSelectedItemPosition())).visible();
                    viewBinder.into(R.id.drv1_team_textView).text((CharSequence) driver1Teams.get(driver1Spinner.getSelectedItemPosition())).visible();

                    viewBinder.into(R.id.drv1_foto_imageView)
                            .load(ImageUrls.driverPhotoUrl(driver1Name, getResources().getAssets(), getActivity(), false),
                                    true, true, 0,
                                    R.drawable.no_photo, placeholder, -2);

                    viewBinder.into(R.id.drv2_foto_imageView)
                            .load(ImageUrls.driverPhotoUrl(driver2Name, getResources().getAssets(), getActivity(), false),
                                    true, true, 0,
                                    R.drawable.no_photo, placeholder, -2);

                    // The nation becomes an asset path in lower case with spaces turned into
                    // underscores; "New Zealand" gives "flags/new_zealand.png". An empty nation
                    // hides the flag.
                    String n = (String) driver1Nations.get(driver1Spinner.getSelectedItemPosition());
                    if (n != null && n.length() > 0) {
                        n = "flags/" + n.toLowerCase().replaceAll(" ", "_") + ".png";

                        viewBinder.into(R.id.drv1_flag_imageView)
                                .image(ImageUrls.loadDrawable(n, getResources().getAssets())).visible();
                    }
                    else
                        viewBinder.into(R.id.drv1_flag_imageView).gone();

                    // The right flag also reads from driver1Nations, at the right spinner's
                    // position, because both spinners share the lists.
                    n = (String) driver1Nations.get(driver2Spinner.getSelectedItemPosition());
                    if (n != null && n.length() > 0) {
                        n = "flags/" + n.toLowerCase().replaceAll(" ", "_") + ".png";

                        viewBinder.into(R.id.drv2_flag_imageView)
                                .image(ImageUrls.loadDrawable(n, getResources().getAssets())).visible();
                    }
                    else
                        viewBinder.into(R.id.drv2_flag_imageView).gone();

                    // races both drivers took part in: who finished / started ahead
                    while(sharedRaces.moveToNext()) {
                        // Values that convert to 0 count as no classified result.
                        finishPos1 = FormatUtils.toIntOrZero(sharedRaces.getString(sharedRaces.getColumnIndex("pos_dr1")));
                        finishPos2 = FormatUtils.toIntOrZero(sharedRaces.getString(sharedRaces.getColumnIndex("pos_dr2")));

                        // Nothing is counted when both are 0 or both are equal. A lone 0 becomes
                        // 100 so the classified driver is ahead: 0 against 7 becomes 100 against
                        // 7, one more for driver 2.
                        if((finishPos1 > 0 || finishPos2 > 0) && finishPos1 != finishPos2) {
                            if(finishPos1 == 0) finishPos1 = 100;
                            if(finishPos2 == 0) finishPos2 = 100;
                            if(finishPos1 < finishPos2) finishAhead1++; else finishAhead2++;
                        }
                        // Grid order is counted with the same rule as finishing order.
                        gridPos1 = FormatUtils.toIntOrZero(sharedRaces.getString(sharedRaces.getColumnIndex("grid1")));
                        gridPos2 = FormatUtils.toIntOrZero(sharedRaces.getString(sharedRaces.getColumnIndex("grid2")));

                        if((gridPos1 > 0 || gridPos2 > 0) && gridPos1 != gridPos2) {
                            if(gridPos1 == 0) gridPos1 = 100;
                            if(gridPos2 == 0) gridPos2 = 100;
                            if(gridPos1 < gridPos2) gridAhead1++; else gridAhead2++;
                        }
                    }

                    // A win is position 1, a podium is positions 1 to 3 and a pole is grid 1.
                    // Every row adds its grid to the average, and any non-empty fastest-lap value
                    // counts as one fastest lap.
                    while(drivers1.moveToNext()) {
                        finishPos1 = FormatUtils.toIntOrZero(drivers1.getString(drivers1.getColumnIndex("pos_dr1")));
                        if(finishPos1 == 1) wins1++;
                        if(finishPos1 >0 && finishPos1 < 4) totpod1++;
                        // bestPos1 starts at 100 as "no finish yet" and keeps the best finishing
                        // position. It is turned back into 0 before display, so a driver with no
                        // finish shows "-".
                        if(finishPos1 > 0 && finishPos1 < bestPos1) bestPos1 = finishPos1;
                        gridPos1 = FormatUtils.toIntOrZero(drivers1.getString(drivers1.getColumnIndex("grid1")));
                        if(gridPos1 == 1) totpl1++;
                        sum_g1 = sum_g1 + gridPos1;
                        cntg1++;

                        // The query keeps only rows with grid above 0, so the lowest grid seen is
                        // the best starting position.
                        if(gridPos1 < bestg1) bestg1 = gridPos1;
                        String flap1 = drivers1.getString(drivers1.getColumnIndex("flap1"));
                        if(flap1 != null && flap1.length() > 0)
                            totfl1++;
                    }

                    // Same totals for driver 2 from the drivers2 rows.
                    while(drivers2.moveToNext()) {
                        finishPos2 = FormatUtils.toIntOrZero(drivers2.getString(drivers2.getColumnIndex("pos_dr2")));
                        if(finishPos2 == 1) wins2++;
                        if(finishPos2 >0 && finishPos2 < 4) totpod2++;
                        if(finishPos2 > 0 && finishPos2 < bestPos2) bestPos2 = finishPos2;
                        gridPos2 = FormatUtils.toIntOrZero(drivers2.getString(drivers2.getColumnIndex("grid2")));
                        if(gridPos2 == 1) totpl2++;
                        sum_g2 = sum_g2 + gridPos2;
                        cntg2++;
                        if(gridPos2 < bestg2) bestg2 = gridPos2;
                        String flap2 = drivers2.getString(drivers2.getColumnIndex("flap2"));
                        if(flap2 != null && flap2.length() > 0)
                            totfl2++;
                    }

                    // Season points come from driver1Points at each spinner's position. This list
                    // is filled only on the historical path, which is the only one that reaches
                    // this line.
                    pt1 = FormatUtils.toFloatOrZero((String)driver1Points.get(driver1Spinner.getSelectedItemPosition()));
                    pt2 = FormatUtils.toFloatOrZero((String)driver1Points.get(driver2Spinner.getSelectedItemPosition()));

                    // formatDelta returns markup for Html.fromHtml, and the first ".0" or ",0" is
                    // removed so whole numbers show without a decimal: "25.0" gives "25".
                    viewBinder.into(R.id.drv1_points_d_textView)
                            .text(Html.fromHtml(
                                    FormatUtils.formatDelta(pt1, pt2, false)
                                            .replaceFirst("\\.0", "")
                                            .replaceFirst("\\,0", "")));

                    viewBinder.into(R.id.drv2_points_d_textView)
                            .text(Html.fromHtml(
                                    FormatUtils.formatDelta(pt2, pt1, false)
                                            .replaceFirst("\\.0", "")
                                            .replaceFirst("\\,0", "")));

                    // One point to whoever has more, and none on a tie. The same rule is used for
                    // each counted category.
                    if (pt1 > pt2) scor1 += 1;
                    else if (pt2 > pt1) scor2 += 1;

                    viewBinder.into(R.id.drv1_wins_d_textView)
                            .text(Html.fromHtml(
                                    FormatUtils.formatPositionDelta(wins1, wins2, false)));

                    viewBinder.into(R.id.drv2_wins_d_textView)
                            .text(Html.fromHtml(
                                    FormatUtils.formatPositionDelta(wins2, wins1, false)));

                    if(wins1 > wins2) scor1+=1;
                    else if (wins2 > wins1) scor2+=1;

                    viewBinder.into(R.id.drv1_gc_d_textView)
                            .text(Html.fromHtml(
                                    FormatUtils.formatPositionDelta(gridAhead1, gridAhead2, false)));

                    viewBinder.into(R.id.drv2_gc_d_textView)
                            .text(Html.fromHtml(
                                    FormatUtils.formatPositionDelta(gridAhead2, gridAhead1, false)));

                    if(gridAhead1 > gridAhead2) scor1+=1;
                    else if (gridAhead2 > gridAhead1) scor2+=1;

                    viewBinder.into(R.id.drv1_rc_d_textView)
                            .text(Html.fromHtml(
                                    FormatUtils.formatPositionDelta(finishAhead1, finishAhead2, false)));

                    viewBinder.into(R.id.drv2_rc_d_textView)
                            .text(Html.fromHtml(
                                    FormatUtils.formatPositionDelta(finishAhead2, finishAhead1, false)));

                    if(finishAhead1 > finishAhead2) scor1+=1;
                    else if (finishAhead2 > finishAhead1) scor2+=1;

                    // Mean starting position per driver: grids 3, 5 and 7 give 15 / 3 = 5.0.
                    if(cntg1 > 0) avg_g1 = sum_g1*1.0/cntg1;
                    if(cntg2 > 0) avg_g2 = sum_g2*1.0/cntg2;

                } else {

                    // Current-season path: names, photos and flags come from the drivers-table
                    // rows that doInBackground positioned on their first row.
                    viewBinder.into(R.id.drv1_foto_imageView)
                            .load(ImageUrls.driverPhotoUrl(drivers1.getString(drivers1.getColumnIndex("name")), getResources().getAssets(), getActivity(), false),
                                    true, true, 0,
                                    R.drawable.no_photo, placeholder, -2);

                    viewBinder.into(R.id.drv1_name_textView)
                            .text(drivers1.getString(drivers1.getColumnIndex("name")).replaceAll(" ", "\n"));

                    viewBinder.into(R.id.drv2_foto_imageView)
                            .load(ImageUrls.driverPhotoUrl(drivers2.getString(drivers2.getColumnIndex("name")), getResources().getAssets(), getActivity(), false),
                                    true, true, 0,
                                    R.drawable.no_photo, placeholder, -2);

                    viewBinder.into(R.id.drv2_name_textView)
                            .text(drivers2.getString(drivers2.getColumnIndex("name")).replaceAll(" ", "\n"));
                    // Builds the flag asset path from the nation column with the same lower-case
                    // and underscore rule as the historical branch.
                    viewBinder.into(R.id.drv1_flag_imageView)
                            .image(ImageUrls.loadDrawable(
                                    "flags/" + drivers1.getString(drivers1.getColumnIndex("nation")).toLowerCase().replaceAll(" ", "_") + ".png"
                                    , getResources().getAssets())).visible();

                    viewBinder.into(R.id.drv2_flag_imageView)
                            .image(ImageUrls.loadDrawable(
                                    "flags/" + drivers2.getString(drivers2.getColumnIndex("nation")).toLowerCase().replaceAll(" ", "_") + ".png"
                                    , getResources().getAssets())).visible();

                    // Wins, podiums, laps, poles and points are cumulative columns of the drivers
                    // table, compared directly.
                    stat1 = FormatUtils.toIntOrZero(drivers1.getString(drivers1.getColumnIndex("s_wins")));
                    stat2 = FormatUtils.toIntOrZero(drivers2.getString(drivers2.getColumnIndex("s_wins")));

                    viewBinder.into(R.id.drv1_wins_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(stat1, stat2, false)));
                    viewBinder.into(R.id.drv2_wins_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(stat2, stat1, false)));

                    if(stat1 > stat2) scor1+=1;
                    else if (stat1 < stat2) scor2+=1;

                    stat1 = FormatUtils.toIntOrZero(drivers1.getString(drivers1.getColumnIndex("s_podiums")));
                    stat2 = FormatUtils.toIntOrZero(drivers2.getString(drivers2.getColumnIndex("s_podiums")));

                    viewBinder.into(R.id.drv1_pods_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(stat1, stat2, false)));
                    viewBinder.into(R.id.drv2_pods_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(stat2, stat1, false)));

                    if(stat1 > stat2) scor1+=1;
                    else if (stat1 < stat2) scor2++;

                    stat1 = FormatUtils.toIntOrZero(drivers1.getString(drivers1.getColumnIndex("best_pos_dr")));
                    stat2 = FormatUtils.toIntOrZero(drivers2.getString(drivers2.getColumnIndex("best_pos_dr")));

                    // A 0 best position shows "-". The true flag is passed only for stats where a
                    // smaller number wins: best position, best grid and average grid.
                    if (stat1 > 0) viewBinder.into(R.id.drv1_bpos_d_textView)
                            .text(Html.fromHtml(FormatUtils.formatPositionDelta(stat1, stat2, true)));
                    else viewBinder.into(R.id.drv1_bpos_d_textView).text("-");
                    if (stat2 > 0) viewBinder.into(R.id.drv2_bpos_d_textView)
                            .text(Html.fromHtml(FormatUtils.formatPositionDelta(stat2, stat1, true)));
                    else viewBinder.into(R.id.drv2_bpos_d_textView).text("-");

                    // A lower best position is better, hence scor2 when stat1 is larger. Nobody
                    // scores if either value is 0.
                    if(stat1 > 0 && stat2 > 0 && stat1 > stat2) scor2+=1;
                    else if (stat1 > 0 && stat2 > 0 && stat1 < stat2) scor1+=1;

                    stat1 = FormatUtils.toIntOrZero(drivers1.getString(drivers1.getColumnIndex("s_laps")));
                    stat2 = FormatUtils.toIntOrZero(drivers2.getString(drivers2.getColumnIndex("s_laps")));

                    viewBinder.into(R.id.drv1_laps_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(stat1, stat2, false)));
                    viewBinder.into(R.id.drv2_laps_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(stat2, stat1, false)));

                    if(stat1 > stat2) scor1+=1;
                    else if (stat1 < stat2) scor2+=1;

                    stat1 = FormatUtils.toIntOrZero(drivers1.getString(drivers1.getColumnIndex("s_poles")));
                    stat2 = FormatUtils.toIntOrZero(drivers2.getString(drivers2.getColumnIndex("s_poles")));

                    viewBinder.into(R.id.drv1_poles_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(stat1, stat2, false)));
                    viewBinder.into(R.id.drv2_poles_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(stat2, stat1, false)));

                    if(stat1 > stat2) scor1+=1;
                    else if (stat1 < stat2) scor2+=1;

                    // Best grid is shown only between 1 and 99. Values outside that range show "-"
                    // and give no point to either driver.
                    stat1 = FormatUtils.toIntOrZero(drivers1.getString(drivers1.getColumnIndex("s_best_grid")));
                    stat2 = FormatUtils.toIntOrZero(drivers2.getString(drivers2.getColumnIndex("s_best_grid")));

                    if(stat1 > 0 && stat1 < 100)
                        viewBinder.into(R.id.drv1_bgrid_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(stat1, stat2, true)));
                    else viewBinder.into(R.id.drv1_bgrid_d_textView).text("-");
                    if(stat2 > 0 && stat2 < 100)
                        viewBinder.into(R.id.drv2_bgrid_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(stat2, stat1, true)));
                    else viewBinder.into(R.id.drv2_bgrid_d_textView).text("-");

                    // A lower best grid wins the point, and only when both values are in range.
                    if(stat1 > 0 && stat1 < 100 && stat2 < 100 && stat2 > 0 && stat1 > stat2) scor2+=1;
                    else if (stat1 > 0 && stat1 < 100 && stat2 < 100 && stat2 > 0 && stat1 < stat2) scor1+=1;

                    // Season points come from the drivers-table row here. On the historical path
                    // they come from driver1Points instead.
                    pt1 = FormatUtils.toFloatOrZero(drivers1.getString(drivers1.getColumnIndex("points")));
                    pt2 = FormatUtils.toFloatOrZero(drivers2.getString(drivers2.getColumnIndex("points")));

                    viewBinder.into(R.id.drv1_points_d_textView)
                            .text(Html.fromHtml(
                                    FormatUtils.formatDelta(pt1, pt2, false)
                                            .replaceFirst("\\.0", "")
                                            .replaceFirst("\\,0", "")));

                    viewBinder.into(R.id.drv2_points_d_textView)
                            .text(Html.fromHtml(
                                    FormatUtils.formatDelta(pt2, pt1, false)
                                            .replaceFirst("\\.0", "")
                                            .replaceFirst("\\,0", "")));

                    if(pt1 > pt2) scor1+=1;
                    else if (pt1 < pt2) scor2+=1;

                    // column 0: 1 = race positions, 2 = qualifying grid
                    if(sharedResults != null) {
                        // Finishing rows (kind 1) feed finishAhead and grid rows (kind 2) feed
                        // gridAhead and the grid sums, using the same 0-to-100 rule as the
                        // historical branch.
                        while (sharedResults.moveToNext()) {
                            if (sharedResults.getInt(0) == 1) {
                                // bestPos1 and bestPos2 are reused here as per-row scratch values.
                                // Their best-position meaning applies only to the historical
                                // branch.
                                bestPos1 = sharedResults.getInt(2);
                                bestPos2 = sharedResults.getInt(3);
                                if ((bestPos1 > 0 || bestPos2 > 0) && bestPos1 != bestPos2) {
                                    if (bestPos1 == 0) bestPos1 = 100;
                                    if (bestPos2 == 0) bestPos2 = 100;
                                    if (bestPos1 < bestPos2) finishAhead1++;
                                    else finishAhead2++;
                                }
                            } else {
                                if (sharedResults.getInt(0) == 2) {
                                    bestPos1 = sharedResults.getInt(2);
                                    bestPos2 = sharedResults.getInt(3);
                                    // Both grid sums grow once per shared grid row, so the
                                    // averages compare the two drivers over the same races.
                                    sum_g1 = sum_g1 + bestPos1; sum_g2 = sum_g2 + bestPos2;
                                    wins1++;
                                    if ((bestPos1 > 0 || bestPos2 > 0) && bestPos1 != bestPos2) {
                                        if (bestPos1 == 0) bestPos1 = 100;
                                        if (bestPos2 == 0) bestPos2 = 100;
                                        if (bestPos1 < bestPos2) gridAhead1++;
                                        else gridAhead2++;
                                    }
                                }
                            }
                        }
                        // In this branch wins1 counts the shared grid rows, so both averages
                        // divide by the same number of races. Example: grids 2 and 4 against 5 and
                        // 7 give 3.0 vs 6.0.
                        if(wins1 > 0) {
                            avg_g1 = sum_g1*1.0/wins1;
                            avg_g2 = sum_g2*1.0/wins1;
                        }
                    }

                    // Grid and race head-to-head counts stay 0 when sharedResults is null, which
                    // shows as a tie.
                    viewBinder.into(R.id.drv1_gc_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(gridAhead1, gridAhead2, false)));
                    viewBinder.into(R.id.drv2_gc_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(gridAhead2, gridAhead1, false)));

                    if(gridAhead1 > gridAhead2) scor1+=1;
                    else if (gridAhead1 < gridAhead2) scor2+=1;

                    viewBinder.into(R.id.drv1_rc_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(finishAhead1, finishAhead2, false)));
                    viewBinder.into(R.id.drv2_rc_d_textView)
                            .text(Html.fromHtml(FormatUtils.formatPositionDelta(finishAhead2, finishAhead1, false)));

                    if(finishAhead1 > finishAhead2) scor1+=1;
                    else if (finishAhead1 < finishAhead2) scor2+=1;

                    // An average of 0 means no grid rows and shows "-".
                    if(avg_g1 > 0)
                        viewBinder.into(R.id.drv1_agrid_d_textView)
                                .text(Html.fromHtml(FormatUtils.formatDelta(avg_g1,avg_g2 , true)));
                    else viewBinder.into(R.id.drv1_agrid_d_textView).text("-");
                    if(avg_g2 > 0)
                        viewBinder.into(R.id.drv2_agrid_d_textView)
                                .text(Html.fromHtml(FormatUtils.formatDelta(avg_g2, avg_g1, true)));
                    else viewBinder.into(R.id.drv2_agrid_d_textView).text("-");

                    // A lower average grid wins the point. With both averages 0 neither driver
                    // scores.
                    if(avg_g1 > avg_g2) scor2+=1;
                    else if(avg_g1 < avg_g2) scor1+=1;

                    // The overall line compares category points. Each branch scores ten
                    // categories, so each score is between 0 and 10, and ties add to neither side.
                    viewBinder.into(R.id.drv1_over_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(scor1, scor2, false)));
                    viewBinder.into(R.id.drv2_over_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(scor2, scor1, false)));


                    drivers1.close();
                    drivers2.close();

                    sharedResults.close();
                }

                // Second part of the historical display. It shows the totals counted from drivers1
                // and drivers2 above and adds their points to the score before showing it.
                if(seasonPosition > 1) {

                    if (avg_g1 > 0)
                        viewBinder.into(R.id.drv1_agrid_d_textView).text(Html.fromHtml(FormatUtils.formatDelta(avg_g1, avg_g2, true)));
                    else
                        viewBinder.into(R.id.drv1_agrid_d_textView).text("-");
                    if (avg_g2 > 0)
                        viewBinder.into(R.id.drv2_agrid_d_textView).text(Html.fromHtml(FormatUtils.formatDelta(avg_g2, avg_g1, true)));
                    else
                        viewBinder.into(R.id.drv2_agrid_d_textView).text("-");

                    // Lower average grid scores, as on the current-season path.
                    if (avg_g1 > avg_g2) scor2++;
                    else
                    if (avg_g1 < avg_g2) scor1++;

                    // Podium counts come from the per-driver loops, not from the shared-race rows.
                    viewBinder.into(R.id.drv1_pods_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(totpod1, totpod2, false)));
                    viewBinder.into(R.id.drv2_pods_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(totpod2, totpod1, false)));

                    if (totpod1 > totpod2) scor1++;
                    else if (totpod1 < totpod2) scor2++;

                    bestPos1 = bestPos1 == 100 ? 0 : bestPos1;
                    bestPos2 = bestPos2 == 100 ? 0 : bestPos2;

                    // Best positions are shown after the 100-means-none value has been turned into
                    // 0.
                    if (bestPos1 > 0)
                        viewBinder.into(R.id.drv1_bpos_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(bestPos1, bestPos2, true)));
                    else
                        viewBinder.into(R.id.drv1_bpos_d_textView).text("-");
                    if (bestPos2 > 0)
                        viewBinder.into(R.id.drv2_bpos_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(bestPos2, bestPos1, true)));
                    else
                        viewBinder.into(R.id.drv2_bpos_d_textView).text("-");

                    if (bestPos1 > 0 && bestPos2 > 0 && bestPos1 > bestPos2) scor2++;
                    else
                    if (bestPos1 > 0 && bestPos2 > 0 && bestPos1 < bestPos2) scor1++;

                    // On this path the laps row shows fastest-lap counts. The current-season path
                    // shows the s_laps column there.
                    viewBinder.into(R.id.drv1_laps_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(totfl1, totfl2, false)));
                    viewBinder.into(R.id.drv2_laps_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(totfl2, totfl1, false)));

                    if (totfl1 > totfl2) scor1++;
                    else if (totfl1 < totfl2) scor2++;

                    // Poles are the counts of grid position 1 from the per-driver loops.
                    viewBinder.into(R.id.drv1_poles_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(totpl1, totpl2, false)));
                    viewBinder.into(R.id.drv2_poles_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(totpl2, totpl1, false)));

                    if (totpl1 > totpl2) scor1++;
                    else if (totpl1 < totpl2) scor2++;


                    // Best grid uses the same 1 to 99 display and scoring window as the
                    // current-season path.
                    if (bestg1 > 0 && bestg1 < 100)
                        viewBinder.into(R.id.drv1_bgrid_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(bestg1, bestg2, true)));
                    else
                        viewBinder.into(R.id.drv1_bgrid_d_textView).text("-");

                    if (bestg2 > 0 && bestg2 < 100)
                        viewBinder.into(R.id.drv2_bgrid_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(bestg2, bestg1, true)));
                    else
                        viewBinder.into(R.id.drv2_bgrid_d_textView).text("-");

                    if (bestg1 > 0 && bestg1 < 100 && bestg2 < 100 && bestg2 > 0 && bestg1 > bestg2) scor2++;
                    else if (bestg1 > 0 && bestg1 < 100 && bestg2 < 100 && bestg2 > 0 && bestg1 < bestg2) scor1++;

                    // Shown only after all ten historical categories have been scored.
                    viewBinder.into(R.id.drv1_over_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(scor1, scor2, false)));
                    viewBinder.into(R.id.drv2_over_d_textView).text(Html.fromHtml(FormatUtils.formatPositionDelta(scor2, scor1, false)));

                    // Closed here after the last read. closeCursors in the finally block closes
                    // them again, which has no effect.
                    sharedRaces.close();
                    drivers1.close();
                    drivers2.close();
                }
            } catch (Exception ex) {
            }
            finally {
                // Closes what an early return or a failed read left open. Closing a closed cursor
                // does nothing.
                closeCursors();
            }
        }

        // A task cancelled in onPause skips onPostExecute, so its cursors are closed here.
        @Override
        protected void onCancelled(Boolean result) {
            // Keeps cursors from a cancelled task from staying open, since onPostExecute does not
            // run for it.
            closeCursors();
        }

        /**
         * Each cursor is checked for null because either path opens only some of them. driverRows
         * is not included because it is closed in doInBackground.
         */
        private void closeCursors() {
            if(drivers1 != null) drivers1.close();
            if(drivers2 != null) drivers2.close();
            if(sharedResults != null) sharedResults.close();
            if(sharedRaces != null) sharedRaces.close();
        }
    }
}
