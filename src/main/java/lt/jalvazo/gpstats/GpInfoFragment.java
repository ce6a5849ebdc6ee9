/*
 * Shows one race weekend, chosen by the "ID" argument: session times and winners, the circuit
 * image, how many Grands Prix the country has held at each circuit, lap and pole records, and
 * links into history lists. onCreateView starts a GpInfoLoadTask. Its doInBackground queries the
 * race row and, only if that row exists, four more cursors off the UI thread. Its onPostExecute
 * reads them on the UI thread to fill the layout, then swaps the progress bar for the scroll view.
 * The task and the click listeners share the fragment's fields (views, raceId, circuitMode, winner
 * strings). Taps on session rows, winner photos and history links go to the hosting activity
 * through OnSelectedListener.
 */
package lt.jalvazo.gpstats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;

import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;
import app.util.DateUtils;
import app.util.ErrorUtils;
import app.util.FormatUtils;
import app.util.ImageUrls;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Needs arguments holding the "ID" long, because onCreateView calls getArguments() without a null
 * check.
 */
public class GpInfoFragment extends Fragment {

    /**
     * Assigned in onAttach from the hosting activity; RaceClickListener, WinnerClickListener and
     * HistoryClickListener all call through it.
     */
    OnSelectedListener listener;
    SharedPreferences prefs;

    /**
     * Wraps the inflated layout and is assigned only when raceId is positive; the load task and
     * every listener that touches views run only in that case.
     */
    AQuery views;

    /**
     * Held so that onDestroy can cancel a load that is still running.
     */
    GpInfoLoadTask loadTask;
    /**
     * Read from the "ID" argument. Zero, which is also the default when the key is absent, skips
     * loading and leaves the layout as inflated.
     */
    long raceId;
    String country, webId;

    /**
     * Read from the "nr" column and shown as the GP number; it is also copied into every
     * RaceClickListener.
     */
    int grandPrixNumber;
    /**
     * Read from the "sprint" column and passed to every session-name call and RaceClickListener.
     * Only the value 0 lets the quali time be appended to the Q label.
     */
    int sprintRound;

    Date p1Date, p2Date, p3Date, qDate, rDate;
    /**
     * Raw winner column values. Null or empty means no winner is shown; for P1 to P3 the value
     * "None" also hides the winner and marks the session as canceled.
     */
    String p1Winner, p2Winner, p3Winner, qWinner, rWinner, fastWinner;
    /**
     * Set to true in onPostExecute when q_win or r_win is non-empty; nothing in this class sets
     * them back to false.
     */
    boolean hasQualiWinner, hasRaceWinner;

    /**
     * Changed only by ToggleColorListener. HistoryClickListener reads it at click time and passes
     * it as the circuitMode flag of onHistorySelected.
     */
    boolean circuitMode = false;
    /**
     * Built from the country in onPostExecute; used both in the circuit image URL and as the
     * CIRCUIT extra for CircuitActivity.
     */
    String circuitSlug;

    @Override
    public void onAttach(Activity activity) {
        // The cast below must follow the super call; any host that lacks the interface fails here,
        // with its own name in the message, instead of at the first tap.
        super.onAttach(activity);
        try {
            listener = (OnSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_gp_info, container, false);

        // Read later in onPostExecute for the circuit image size preference.
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        raceId = getArguments().getLong("ID", 0);
        // Without a positive id, views stays null and no task is started, so the layout is left
        // blank.
        if (raceId > 0) {
            views = new AQuery(getActivity(), view);
            // The progress bar shows and the content stays hidden until onPostExecute, or its
            // catch block, reverses both.
            views.id(R.id.gpi_pBar_rl).visible();
            views.id(R.id.gpi_scrollView).gone();
            loadGpInfo();
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, and onCancelled
        // closes whichever cursors doInBackground opened.
        if (loadTask != null)
            loadTask.cancel(true);
        super.onDestroy();
    }

    public void loadGpInfo() {
        // A new task is built on each call because an AsyncTask instance can be executed only
        // once; getContext() is captured for the background queries.
        loadTask = new GpInfoLoadTask(getContext());
        loadTask.execute(raceId);
    }

    /**
     * Splits the work into a background query phase and a UI render phase. The cursors are fields
     * so that doInBackground, onPostExecute and closeCursors all reach the same objects.
     */
    private class GpInfoLoadTask extends AsyncTask<Long, Void, Boolean> {

        Context context;
        /**
         * Filled by doInBackground. Only mainCursor is guaranteed an attempt; the other four stay
         * null when the race row is missing.
         */
        Cursor mainCursor, circuitHistoryCursor, resultsCursor, lapRecordCursor, poleRecordCursor;
        /**
         * Built with an empty pattern and the DateUtils English locale. It is handed, together
         * with cal, to every DateUtils parse and format call below, so all sessions share one
         * formatter and one calendar.
         */
        SimpleDateFormat df = new SimpleDateFormat("", DateUtils.ENGLISH);
        Calendar cal = Calendar.getInstance();

        public GpInfoLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            // The race id becomes the last URI segment, for example id 7 gives racesUri followed
            // by "/7"; the "*" projection asks for every column.
            Uri detailsUri = Uri.parse(DbContract.racesUri + "/" + params[0]);
            mainCursor = context.getContentResolver().query(
                    detailsUri,
                    new String[]{"*"},
                    null, null, null);

            // Dates, time zone
            boolean fetchSuccessful = false;
            // A null cursor or one with no rows leaves fetchSuccessful false. No other query then
            // runs, and onPostExecute skips all rendering.
            if (mainCursor != null)
                fetchSuccessful = mainCursor.moveToFirst();

            if (fetchSuccessful) {
                // Grands Prix held in this country, per circuit
                Uri uri = DbContract.historySumUri;
                // The whole SQL statement is passed in the selection slot, with its ? bound from
                // args. It groups History rows of hist_type 1 for the country by circuit and
                // returns the circuit name, row count, first season and last season. Results are
                // ordered by season descending.
                String query = "select circuit, count(_id), min(season), max(season) "
                        + "from History "
                        + "where upper(country)=? and hist_type=1 "
                        + "group by circuit order by season desc";
                // Uppercasing both the column and the argument makes the country match
                // case-insensitive.
                String[] args = {mainCursor.getString(mainCursor.getColumnIndex("country")).toUpperCase() };
                circuitHistoryCursor = context.getContentResolver().query(uri, null, query, args, null);

                // Winners
                query = " select time_ret, res_type, grid" +
                        " from results " +
                        " where id_race = ? " +
                        " and (pos = '1' or grid = 1) " +
                        " order by res_type ";
                args = new String[]{String.valueOf(raceId)};
                // Returns this race's rows with pos '1' or grid 1, ordered by res_type.
                // onPostExecute reads column 0 (time_ret), 1 (res_type) and 2 (grid) by index, so
                // the select list order must not change.
                resultsCursor = context.getContentResolver().query(uri, null, query, args, null);

                // Lap record
                query = " select h.time, h.season, h.driver, h.team, h.engine " +
                        " from history h, races r where h.circuit = r.circuit " +
                        " and h.hist_type = 3 and r._id = ? and h.length = r.length " +
                        " order by h.time limit 1 ";
                args = new String[] { String.valueOf(raceId) };
                // Joins history to this race's row so that only hist_type 3 entries on the same
                // circuit with the same length count. Ordering by h.time with limit 1 keeps a
                // single row, the first by stored time.
                lapRecordCursor = context.getContentResolver().query(uri, null, query, args, null);

                // Pole record
                query = " select h.time, h.season, h.driver, h.team, h.engine " +
                        " from history h, races r where h.circuit = r.circuit " +
                        " and h.hist_type = 2 and r._id = ? and h.length = r.length " +
                        " and length(h.time) < 9 " +
                        " order by h.time limit 1 ";
                args = new String[] { String.valueOf(raceId) };
                // Same join for hist_type 2, but only time values shorter than 9 characters are
                // considered before taking the first by h.time.
                poleRecordCursor = context.getContentResolver().query(uri, null, query, args, null);
            }

            // The result only reports whether the race row exists; a null or empty secondary
            // cursor still yields true.
            return fetchSuccessful;
        }

        @Override
        protected void onPostExecute(Boolean fetchSuccessful) {
            // Runs on the UI thread. Any exception while rendering drops to the catch block, so
            // sections after the failing line stay unfilled; the finally block then closes the
            // cursors either way.
            try {
                AssetManager assets = getResources().getAssets();
                if (fetchSuccessful) {
                    String timeZone = mainCursor.getString(mainCursor.getColumnIndex("time_zone"));
                    // With no stored zone, "+02:00" is used. The colon is removed and a space is
                    // prepended so the text fits the "Z" pattern, for example "+02:00" becomes "
                    // +0200" and is appended after "yyyy-MM-dd HH:mm".
                    if (timeZone == null)
                        timeZone = "+02:00";
                    timeZone = " " + timeZone.replaceAll(":", "");

                    // GP no, name
                    grandPrixNumber = mainCursor.getInt(mainCursor.getColumnIndex("nr"));
                    // The number is followed by a dot, for example 12 is shown as "12.".
                    views.id(R.id.gpi_gp_no_textView).text(String.valueOf(grandPrixNumber) + ".");
                    sprintRound = mainCursor.getInt(mainCursor.getColumnIndex("sprint"));
                    String circuit = mainCursor.getString(mainCursor.getColumnIndex("circuit"));
                    String country = mainCursor.getString(mainCursor.getColumnIndex("country"));
                    views.id(R.id.gpi_gp_textView).text(country + " " + "(" + circuit + ")");
                    // Flag
                    String drawableLocation = "flags/" + mainCursor.getString(mainCursor.getColumnIndex("country")).toLowerCase().replaceAll(" ", "_") + ".png";
                    // The flag asset path comes from the country name, lowercased with spaces
                    // turned into underscores; for example "Great Britain" becomes
                    // flags/great_britain.png.
                    views.id(R.id.gpi_flag_imageView).image(ImageUrls.loadDrawable(drawableLocation, getResources().getAssets()));

                    // P1 + winner
                    p1Date = DateUtils.parseDate("yyyy-MM-dd HH:mm Z", mainCursor.getString(mainCursor.getColumnIndex("p1_start")) + timeZone, null, df);
                    // The start column plus the zone suffix is parsed with "yyyy-MM-dd HH:mm Z"
                    // and then formatted for display. P2, P3, Q and R repeat the same steps with
                    // their own columns.
                    views.id(R.id.gpi_p1_date_textView).text(DateUtils.formatSessionTime(p1Date, df, cal));
                    // The label ends in ":" so that a session time or " Canceled" can be appended
                    // after it.
                    String p1 = FormatUtils.normalizeSessionName(getString(R.string.vv_p1), country, 2, sprintRound) + ":";
                    // One cached placeholder bitmap is reused as the preset image for every winner
                    // photo load below.
                    Bitmap defaultDriverBitmap = views.getCachedImage(R.drawable.no_photo);
                    p1Winner = mainCursor.getString(mainCursor.getColumnIndex("p1_win"));
                    // A non-empty value other than "None" shows the winner. Otherwise the else
                    // branch hides the winner views, and only the exact value "None", ignoring
                    // case, adds " Canceled".
                    if (p1Winner != null && p1Winner.length() != 0 && !p1Winner.equalsIgnoreCase("None")) {
                        views.id(R.id.gpi_p1_win_textView).text(p1Winner).visible();
                        int defaultPhotoSizeDp = 63;
                        // The photo URL comes from ImageUrls, with no_photo as the fallback, sized
                        // 63 in both directions. Tapping the photo reports the raw winner string
                        // through onWinnerSelected.
                        views.id(R.id.gpi_p1_win_imageView)
                                .image(ImageUrls.driverPhotoUrl(p1Winner, assets, getContext(), false), true, true, 0, R.drawable.no_photo, defaultDriverBitmap, AQuery.FADE_IN_NETWORK)
                                .height(defaultPhotoSizeDp)
                                .width(defaultPhotoSizeDp)
                                .getView().setOnClickListener(new WinnerClickListener(p1Winner));
                        // A tap on the row reports position 0 for P1. P2, P3, Q and R pass 1 to 4,
                        // and the fastest-lap row reuses 4; the title is "country (circuit)".
                        views.id(R.id.gpi_p1_rl).getView().setOnClickListener(new RaceClickListener(0, country + " (" + circuit + ")", raceId, grandPrixNumber, sprintRound));
                        // The winner flag path takes the text before the first "(", drops its
                        // first three characters and its last character, and lowercases the rest.
                        // For example "ab cd (x)" gives "ab cd ", then "cd", then flags/cd.png. A
                        // prefix shorter than four characters throws, which lands in the outer
                        // catch.
                        String location = p1Winner.split("\\(")[0];
                        location = location.substring(3, location.length() - 1).toLowerCase();
                        location = "flags/" + location + ".png";
                        views.id(R.id.gpi_p1_wflag_imageView).image(ImageUrls.loadDrawable(location, getResources().getAssets())).visible();
                        if (resultsCursor != null) {
                            // A linear scan from the first row looks for res_type 1, and the first
                            // match appends its time_ret to the label. Each section restarts with
                            // moveToFirst, so the order of the sections does not affect the scans.
                            resultsCursor.moveToFirst();
                            for (int i = 0; i < resultsCursor.getCount(); i++) {
                                if (resultsCursor.getInt(1) == 1) {
                                    p1 += " " + resultsCursor.getString(0);
                                    break;
                                }
                                resultsCursor.moveToNext();
                            }
                        }
                    } else {
                        if (p1Winner != null && p1Winner.equalsIgnoreCase("None"))
                            p1 += " Canceled";
                        views.id(R.id.gpi_p1_win_textView).gone();
                        views.id(R.id.gpi_p1_wflag_imageView).gone();
                        // Instead of hiding the photo, it is collapsed to zero width while given a
                        // height of 47.
                        views.id(R.id.gpi_p1_win_imageView).height(47).width(0);
                        views.id(R.id.gpi_p1_view_imageView).gone();
                    }
                    views.id(R.id.gpi_p1_textView).text(p1);

                    // P2
                    p2Date = DateUtils.parseDate("yyyy-MM-dd HH:mm Z", mainCursor.getString(mainCursor.getColumnIndex("p2_start")) + timeZone, null, df);
                    views.id(R.id.gpi_p2_date_textView).text(DateUtils.formatSessionTime(p2Date, df, cal));
                    String p2 = FormatUtils.normalizeSessionName(getString(R.string.vv_p2), country, 2, sprintRound) + ":";
                    p2Winner = mainCursor.getString(mainCursor.getColumnIndex("p2_win"));
                    if (p2Winner != null && p2Winner.length() != 0 && !p2Winner.equalsIgnoreCase("None")) {
                        views.id(R.id.gpi_p2_win_textView).text(p2Winner).visible();
                        int defaultPhotoSizeDp = 63;
                        views.id(R.id.gpi_p2_win_imageView)
                                .image(ImageUrls.driverPhotoUrl(p2Winner, assets, getContext(), false), true, true, 0, R.drawable.no_photo, defaultDriverBitmap, AQuery.FADE_IN_NETWORK)
                                .height(defaultPhotoSizeDp)
                                .width(defaultPhotoSizeDp)
                                .getView().setOnClickListener(new WinnerClickListener(p2Winner));
                        views.id(R.id.gpi_p2_rl).getView().setOnClickListener(new RaceClickListener(1, country + " (" + circuit + ")", raceId, grandPrixNumber, sprintRound));
                        String location = p2Winner.split("\\(")[0];
                        location = location.substring(3, location.length() - 1).toLowerCase();
                        location = "flags/" + location + ".png";
                        views.id(R.id.gpi_p2_wflag_imageView).image(ImageUrls.loadDrawable(location, getContext().getResources().getAssets())).visible();
                        if (resultsCursor != null) {
                            resultsCursor.moveToFirst();
                            for (int i = 0; i < resultsCursor.getCount(); i++) {
                                // Same scan as for P1, matching res_type 2.
                                if (resultsCursor.getInt(1) == 2) {
                                    p2 += " " + resultsCursor.getString(0);
                                    break;
                                }
                                resultsCursor.moveToNext();
                            }
                        }
                    } else {
                        if (p2Winner != null && p2Winner.equalsIgnoreCase("None"))
                            p2 += " Canceled";
                        views.id(R.id.gpi_p2_win_textView).gone();
                        views.id(R.id.gpi_p2_wflag_imageView).gone();
                        views.id(R.id.gpi_p2_win_imageView).height(47).width(0);
                        views.id(R.id.gpi_p2_view_imageView).gone();
                    }
                    // Hardcoded P2 time for Belgium 2023
                    if (NewsUpdater.SEASON_YEAR.equalsIgnoreCase("2023")) {
                        if (country.equalsIgnoreCase("BELGIUM")) {
                            // Replaces the whole label, so any time or " Canceled" added above is
                            // dropped.
                            p2 = FormatUtils.normalizeSessionName(getString(R.string.vv_p2), country, 2, sprintRound) + ": 1:46.988";
                        }
                    }
                    views.id(R.id.gpi_p2_textView).text(p2);

                    // P3
                    p3Date = DateUtils.parseDate("yyyy-MM-dd HH:mm Z", mainCursor.getString(mainCursor.getColumnIndex("p3_start")) + timeZone, null, df);
                    views.id(R.id.gpi_p3_date_textView).text(DateUtils.formatSessionTime(p3Date, df, cal));
                    String p3 = FormatUtils.normalizeSessionName(getString(R.string.vv_p3), country, 2, sprintRound) + ":";
                    p3Winner = mainCursor.getString(mainCursor.getColumnIndex("p3_win"));
                    if (p3Winner != null && p3Winner.length() != 0 && !p3Winner.equalsIgnoreCase("None")) {
                        views.id(R.id.gpi_p3_win_textView).text(p3Winner).visible();
                        int defaultPhotoSizeDp = 63;
                        views.id(R.id.gpi_p3_win_imageView)
                                .image(ImageUrls.driverPhotoUrl(p3Winner, assets, getContext(), false), true, true, 0, R.drawable.no_photo, defaultDriverBitmap, AQuery.FADE_IN_NETWORK)
                                .height(defaultPhotoSizeDp)
                                .width(defaultPhotoSizeDp)
                                .getView().setOnClickListener(new WinnerClickListener(p3Winner));
                        views.id(R.id.gpi_p3_rl).getView().setOnClickListener(new RaceClickListener(2, country + " (" + circuit + ")", raceId, grandPrixNumber, sprintRound));
                        String location = p3Winner.split("\\(")[0];
                        location = location.substring(3, location.length() - 1).toLowerCase();
                        location = "flags/" + location + ".png";
                        views.id(R.id.gpi_p3_wflag_imageView).image(ImageUrls.loadDrawable(location, getContext().getResources().getAssets())).visible();
                        if (resultsCursor != null) {
                            resultsCursor.moveToFirst();
                            for (int i = 0; i < resultsCursor.getCount(); i++) {
                                // Same scan as for P1, matching res_type 3.
                                if (resultsCursor.getInt(1) == 3) {
                                    p3 += " " + resultsCursor.getString(0);
                                    break;
                                }
                                resultsCursor.moveToNext();
                            }
                        }
                    } else {
                        if (p3Winner != null && p3Winner.equalsIgnoreCase("None"))
                            p3 += " Canceled";
                        views.id(R.id.gpi_p3_win_textView).gone();
                        views.id(R.id.gpi_p3_wflag_imageView).gone();
                        views.id(R.id.gpi_p3_win_imageView).height(47).width(0);
                        views.id(R.id.gpi_p3_view_imageView).gone();
                    }
                    views.id(R.id.gpi_p3_textView).text(p3);

                    // Q + Winner
                    qDate = DateUtils.parseDate("yyyy-MM-dd HH:mm Z", mainCursor.getString(mainCursor.getColumnIndex("q_start")) + timeZone, null, df);
                    views.id(R.id.gpi_q_date_textView).text(DateUtils.formatSessionTime(qDate, df, cal));
                    String qualiText = FormatUtils.normalizeSessionName(getString(R.string.vv_q), country, 2, sprintRound) + ":";
                    qWinner = mainCursor.getString(mainCursor.getColumnIndex("q_win"));
                    // Unlike P1 to P3, "None" gets no special handling here: any non-empty q_win
                    // is shown as a winner.
                    if (qWinner != null && qWinner.length() != 0) {
                        hasQualiWinner = true;
                        views.id(R.id.gpi_q_win_textView).text(qWinner).visible();
                        int defaultPhotoSizeDp = 63;
                        views.id(R.id.gpi_q_win_imageView)
                                .image(ImageUrls.driverPhotoUrl(qWinner, assets, getContext(), false), true, true, 0, R.drawable.no_photo, defaultDriverBitmap, AQuery.FADE_IN_NETWORK)
                                .height(defaultPhotoSizeDp)
                                .width(defaultPhotoSizeDp)
                                .getView().setOnClickListener(new WinnerClickListener(qWinner));
                        views.id(R.id.gpi_q_rl).getView().setOnClickListener(new RaceClickListener(3, country + " (" + circuit + ")", raceId, grandPrixNumber, sprintRound));
                        String location = qWinner.split("\\(")[0];
                        location = location.substring(3, location.length() - 1).toLowerCase();
                        location = "flags/" + location + ".png";
                        views.id(R.id.gpi_q_wflag_imageView).image(ImageUrls.loadDrawable(location, getContext().getResources().getAssets())).visible();
                        // The quali time is appended only when sprintRound is 0, and only from a
                        // row with res_type 4 that also has grid 1.
                        if (sprintRound == 0) {
                            if (resultsCursor != null) {
                                resultsCursor.moveToFirst();
                                for (int i = 0; i < resultsCursor.getCount(); i++) {
                                    if (resultsCursor.getInt(1) == 4 && resultsCursor.getInt(2) == 1) {
                                        qualiText += " " + resultsCursor.getString(0);
                                        break;
                                    }
                                    resultsCursor.moveToNext();
                                }
                            }
                        }
                    } else {
                        views.id(R.id.gpi_q_win_textView).gone();
                        views.id(R.id.gpi_q_wflag_imageView).gone();
                        views.id(R.id.gpi_q_win_imageView).height(47).width(0);
                        views.id(R.id.gpi_q_view_imageView).gone();
                    }
                    views.id(R.id.gpi_q_textView).text(qualiText);

                    // R + winner
                    rDate = DateUtils.parseDate("yyyy-MM-dd HH:mm Z", mainCursor.getString(mainCursor.getColumnIndex("r_start")) + timeZone, null, df);
                    // The race label gets no time appended, and r_win has no "None" or canceled
                    // handling.
                    views.id(R.id.gpi_r_textView).text(FormatUtils.normalizeSessionName(getString(R.string.vv_r), country, 2, sprintRound) + ":");
                    views.id(R.id.gpi_r_date_textView).text(DateUtils.formatSessionTime(rDate, df, cal));
                    rWinner = mainCursor.getString(mainCursor.getColumnIndex("r_win"));
                    if (rWinner != null && rWinner.length() != 0) {
                        hasRaceWinner = true;
                        views.id(R.id.gpi_r_win_textView).text(rWinner).visible();
                        int defaultPhotoSizeDp = 63;
                        views.id(R.id.gpi_r_win_imageView)
                                .image(ImageUrls.driverPhotoUrl(rWinner, assets, getContext(), false), true, true, 0, R.drawable.no_photo, defaultDriverBitmap, AQuery.FADE_IN_NETWORK)
                                .height(defaultPhotoSizeDp)
                                .width(defaultPhotoSizeDp)
                                .getView().setOnClickListener(new WinnerClickListener(rWinner));
                        views.id(R.id.gpi_r_rl).getView().setOnClickListener(new RaceClickListener(4, country + " (" + circuit + ")", raceId, grandPrixNumber, sprintRound));
                        String location = rWinner.split("\\(")[0];
                        location = location.substring(3, location.length() - 1).toLowerCase();
                        location = "flags/" + location + ".png";
                        views.id(R.id.gpi_r_wflag_imageView).image(ImageUrls.loadDrawable(location, getContext().getResources().getAssets())).visible();
                    } else {
                        views.id(R.id.gpi_r_win_textView).gone();
                        views.id(R.id.gpi_r_wflag_imageView).gone();
                        views.id(R.id.gpi_r_win_imageView).height(47).width(0);
                        views.id(R.id.gpi_r_view_imageView).gone();
                    }

                    // Fastest lap
                    fastWinner = mainCursor.getString(mainCursor.getColumnIndex("r_fast"));
                    // The whole fastest-lap row is shown only when r_fast is non-empty. Its date
                    // slot holds the f_time column as stored, not a parsed date.
                    if (fastWinner != null && fastWinner.length() != 0) {
                        views.id(R.id.gpi_f_textView).text(FormatUtils.normalizeSessionName(getString(R.string.vv_f), country, 2, sprintRound) + ":");
                        views.id(R.id.gpi_f_date_textView).text(mainCursor.getString(mainCursor.getColumnIndex("f_time")));
                        views.id(R.id.gpi_f_win_textView).text(fastWinner).visible();
                        int defaultPhotoSizeDp = 63;
                        views.id(R.id.gpi_f_win_imageView)
                                .image(ImageUrls.driverPhotoUrl(fastWinner, assets, getContext(), false), true, true, 0, R.drawable.no_photo, defaultDriverBitmap, AQuery.FADE_IN_NETWORK)
                                .height(defaultPhotoSizeDp)
                                .width(defaultPhotoSizeDp)
                                .getView().setOnClickListener(new WinnerClickListener(fastWinner));
                        views.id(R.id.gpi_f_rl).visible().getView().setOnClickListener(new RaceClickListener(4, country + " (" + circuit + ")", raceId, grandPrixNumber, sprintRound));
                        String location = fastWinner.split("\\(")[0];
                        location = location.substring(3, location.length() - 1).toLowerCase();
                        location = "flags/" + location + ".png";
                        views.id(R.id.gpi_f_wflag_imageView).image(ImageUrls.loadDrawable(location, getContext().getResources().getAssets())).visible();
                    } else {
                        views.id(R.id.gpi_f_rl).gone();
                    }

                    // Lowercases the country, removes spaces and swaps "azerbaijan" for "baku";
                    // for example "Saudi Arabia" becomes "saudiarabia".
                    circuitSlug = country.toLowerCase().replaceAll(" ", "").replace("azerbaijan", "baku");
                    // The preference value "2" gives 120, "3" gives 160, and anything else,
                    // including the default resource, keeps 80.
                    String circuitImageSize = prefs.getString("pref_circuit_size", getResources().getString(R.string.pref_circuit_size_default));
                    int imageSize = 80;
                    if (circuitImageSize.equalsIgnoreCase("2"))
                        imageSize = 120;
                    else if (circuitImageSize.equalsIgnoreCase("3"))
                        imageSize = 160;
                    // Loaded from the network with no fallback image. A tap opens CircuitActivity
                    // with circuitSlug as the CIRCUIT extra, read at click time.
                    views.id(R.id.gpi_gp_stat_circ_imageView)
                            .image("https://files.example/F1/circuits/" + circuitSlug + "_s.png", true, true, 0, 0, null, AQuery.FADE_IN_NETWORK)
                            .visible()
                            .width(imageSize)
                            .height(imageSize)
                            .clicked(v -> startActivity(new Intent(getContext(), CircuitActivity.class).putExtra("CIRCUIT", circuitSlug)));

                    // Everything from here to the No.1 line, including GP number, laps, lap record
                    // and pole record, is filled only when the history cursor is non-null.
                    if (circuitHistoryCursor != null) {
                        int circuitWins = 0;
                        // 0 when a quali winner exists, else 1. This is the amount added to this
                        // circuit's count below, and only when a race winner exists.
                        int currentRaceCount = (qWinner != null && qWinner.length() > 0) ? 0 : 1;
                        while(circuitHistoryCursor.moveToNext()) {
                            int addedRaces = 0;
                            int wins = circuitHistoryCursor.getInt(1);
                            int lastSeason = circuitHistoryCursor.getInt(3);
                            // Only the row for this race's circuit can be adjusted. With a race
                            // winner, its count gains currentRaceCount and its last season becomes
                            // the season string resource passed through FormatUtils.toIntOrZero.
                            // For example, a count of 5 with no quali winner becomes 6.
                            if (circuit.equalsIgnoreCase(circuitHistoryCursor.getString(0))) {
                                if (rWinner != null && rWinner.length() > 0) {
                                    addedRaces = currentRaceCount;
                                    wins += addedRaces;
                                    lastSeason = FormatUtils.toIntOrZero(getString(R.string.season));
                                }
                            }
                            circuitWins += wins;
                            int res = -1;
                            // The cursor position picks one of nine text views in order. A
                            // position of 9 or more leaves res at -1.
                            switch (circuitHistoryCursor.getPosition()) {
                                case 0:
                                    res = R.id.gpi_circ1_textView;
                                    break;
                                case 1:
                                    res = R.id.gpi_circ2_textView;
                                    break;
                                case 2:
                                    res = R.id.gpi_circ3_textView;
                                    break;
                                case 3:
                                    res = R.id.gpi_circ4_textView;
                                    break;
                                case 4:
                                    res = R.id.gpi_circ5_textView;
                                    break;
                                case 5:
                                    res = R.id.gpi_circ6_textView;
                                    break;
                                case 6:
                                    res = R.id.gpi_circ7_textView;
                                    break;
                                case 7:
                                    res = R.id.gpi_circ8_textView;
                                    break;
                                case 8:
                                    res = R.id.gpi_circ9_textView;
                                    break;
                            }
                            String winsText;
                            // With first season A and last season B: more than 2 gives "5 at X
                            // (first in A, last in B)", exactly 2 gives "2 at X (A, B)", and 1 or
                            // 0 gives "1 at X (B)".
                            if (wins > 2)
                                winsText = String.valueOf(wins) + " at " + circuitHistoryCursor.getString(0) + " (first in " + circuitHistoryCursor.getString(2) + ", last in " + String.valueOf(lastSeason) + ")";
                            else if (wins == 2)
                                winsText = String.valueOf(wins) + " at " + circuitHistoryCursor.getString(0) + " (" + circuitHistoryCursor.getString(2) + ", " + String.valueOf(lastSeason) + ")";
                            else
                                winsText = String.valueOf(wins) + " at " + circuitHistoryCursor.getString(0) + " (" + String.valueOf(lastSeason) + ")";
                            views.id(res).text(winsText).visible();
                            // Only the final history row gets bottom padding of margin1.
                            if (circuitHistoryCursor.getPosition() + 1 == circuitHistoryCursor.getCount()) {
                                views.id(res).getView().setPadding(0, 0, 0,
                                        getResources().getDimensionPixelSize(R.dimen.margin1));
                            }
                        }
                        // GP no.
                        views.id(R.id.gpi_gp_stat_no_textView).text(FormatUtils.ordinal(mainCursor.getInt(mainCursor.getColumnIndex("gp_no"))) + " " + getString(R.string.vv_gp));
                        // Lap, length
                        int laps = mainCursor.getInt(mainCursor.getColumnIndex("laps"));
                        // Both length and the laps × length product are shown as km, with a dot
                        // before the last three digits.
                        int length = mainCursor.getInt(mainCursor.getColumnIndex("length"));
                        String text = String.valueOf(laps) + " " + getString(R.string.vv_xlaps) + " x ";
                        // A four-digit length such as 5412 is split by hand into "5.412 km". Any
                        // other width goes through DecimalFormat "#,###", with grouping commas or
                        // spaces turned into dots; for example 12345 gives "12.345" and 800 gives
                        // "800".
                        if (String.valueOf(length).length() == 4) {
                            text += String.valueOf(length).substring(0, 1) + "."
                                    + String.valueOf(length).substring(1, 4) + " km = ";
                        } else {
                            text += new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(DateUtils.ENGLISH)).format(length).replace(',', '.').replace(' ', '.') + " km = ";
                        }
                        int totalLength = laps * length;
                        // For example 57 laps × 5412 = 308484, which has six digits and is split
                        // into "308.484 km"; other widths use the same DecimalFormat route as
                        // above.
                        if (String.valueOf(totalLength).length() == 6) {
                            text += String.valueOf(totalLength).substring(0, 3) + "."
                                    + String.valueOf(totalLength).substring(3, 6) + " km";
                        } else {
                            text += new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(DateUtils.ENGLISH)).format(totalLength).replace(',', '.').replace(' ', '.') + " km";
                        }
                        views.id(R.id.gpi_gp_stat_laps_textView).text(text);
                        // Lap record
                        if(lapRecordCursor.moveToFirst()) {
                            // With a record row: a bold label plus the time, and a detail line of
                            // season, a short name built from the driver, team and engine columns,
                            // and two trailing spaces. Without a row, both lines show "-".
                            views.id(R.id.gpi_gp_stat_lap_rec_textView)
                                    .text(Html.fromHtml("<b>" + getString(R.string.vv_lap_rec) + "</b> "
                                            + lapRecordCursor.getString(0)));
                            text =  lapRecordCursor.getString(1) + ", "
                                    + FormatUtils.shortDriverName(lapRecordCursor.getString(2),
                                        lapRecordCursor.getString(3), lapRecordCursor.getString(4)) + "  ";
                            views.id(R.id.gpi_gp_stat_lap_rec_d_textView).text(text);
                        }
                        else {
                            views.id(R.id.gpi_gp_stat_lap_rec_textView)
                                    .text(Html.fromHtml("<b>" + getString(R.string.vv_lap_rec) + "</b> -"));
                            text = "-";
                            views.id(R.id.gpi_gp_stat_lap_rec_d_textView).text(text);
                        }
                        // Pole record
                        if(poleRecordCursor.moveToFirst()) {
                            // Same layout as the lap record, filled from the pole cursor.
                            views.id(R.id.gpi_gp_stat_pole_rec_textView)
                                    .text(Html.fromHtml("<b>" + getString(R.string.vv_pole_rec) + "</b> "
                                            + poleRecordCursor.getString(0)));
                            text =  poleRecordCursor.getString(1) + ", "
                                    + FormatUtils.shortDriverName(poleRecordCursor.getString(2),
                                    poleRecordCursor.getString(3), poleRecordCursor.getString(4)) + "  ";
                            views.id(R.id.gpi_gp_stat_pole_rec_d_textView).text(text);
                        }
                        else {
                            views.id(R.id.gpi_gp_stat_pole_rec_textView)
                                    .text(Html.fromHtml("<b>" + getString(R.string.vv_pole_rec) + "</b> -"));
                            text = "-";
                            views.id(R.id.gpi_gp_stat_pole_rec_d_textView).text(text);
                        }
                        // No.1
                        if (circuitWins > 0) {
                            // With no race winner yet, the upcoming race is counted on top; for
                            // example 34 becomes 35 before FormatUtils.ordinal.
                            if (rWinner == null || rWinner.length() == 0)
                                circuitWins += 1;
                            views.id(R.id.gpi_gp_stat_no1_textView)
                                    .text(FormatUtils.ordinal(circuitWins)
                                            + " " + mainCursor.getString(mainCursor.getColumnIndex("country_en2"))
                                            + " " + getString(R.string.vv_gp)).visible();
                        } else {
                            // With no earlier Grands Prix in the country, the heading uses ordinal
                            // 1. The first circuit line is filled with "1 at <circuit>
                            // (<season>)", and both lines get bottom padding.
                            views.id(R.id.gpi_gp_stat_no1_textView)
                                    .text(FormatUtils.ordinal(1)
                                            + " " + mainCursor.getString(mainCursor.getColumnIndex("country_en2")) + " "
                                            + getString(R.string.vv_gp)).getView().setPadding(0, 0, 0,
                                    getResources().getDimensionPixelSize(R.dimen.margin1));
                            String season = mainCursor.getString(mainCursor.getColumnIndex("season"));
                            views.id(R.id.gpi_circ1_textView).text("1 at " + circuit + " (" + season + ")")
                                    .visible().getView().setPadding(0, 0, 0,
                                    getResources().getDimensionPixelSize(R.dimen.margin1));
                        }
                    }
                    // The GP/circuit selector appears only when FormatUtils.isCountry accepts the
                    // country. The GP half sets circuitMode to false and the circuit half to true.
                    if (FormatUtils.isCountry(country)) {
                        views.id(R.id.gpi_gc_ll).visible();
                        views.id(R.id.gpi_gc_gp_ll).getView().setOnClickListener(new ToggleColorListener(false));
                        views.id(R.id.gpi_gc_circ_ll).getView().setOnClickListener(new ToggleColorListener(true));
                    }
                    else {
                        views.id(R.id.gpi_gc_ll).gone();
                    }
                    // Creating links to history
                    views.id(R.id.gpi_pBar_rl).gone();
                    views.id(R.id.gpi_scrollView).visible();
                    Bitmap defaultBitmap = views.getCachedImage(R.drawable.rounded);
                    views.id(R.id.gpi_hist_imageView).image(ImageUrls.drawable2017Url("grands_prix.jpg", assets, getContext(), false), true, true, 0, R.drawable.rounded, defaultBitmap, AQuery.FADE_IN_NETWORK);
                    // Every history link uses category 0 and the country as title. The GP list
                    // passes sortType 1 with ascending false; wins, poles, fastest laps and
                    // podiums pass ascending true with sortType 1, 2, 3 and 4.
                    views.id(R.id.gpi_hist_ll).getView().setOnClickListener(new HistoryClickListener(0, country, 1, false, circuitMode));
                    views.id(R.id.gpi_wins_imageView).image(ImageUrls.drawable2017Url("wins.jpg", assets, getContext(), false), true, true, 0, R.drawable.rounded, defaultBitmap, AQuery.FADE_IN_NETWORK);
                    views.id(R.id.gpi_wins_ll).getView().setOnClickListener(new HistoryClickListener(0, country, 1, true, circuitMode));
                    views.id(R.id.gpi_poles_imageView).image(ImageUrls.drawable2017Url("pole_positions.jpg", assets, getContext(), false), true, true, 0, R.drawable.rounded, defaultBitmap, AQuery.FADE_IN_NETWORK);
                    views.id(R.id.gpi_poles_ll).getView().setOnClickListener(new HistoryClickListener(0, country, 2, true, circuitMode));
                    views.id(R.id.gpi_laps_imageView).image(ImageUrls.drawable2017Url("fastest_laps.jpg", assets, getContext(), false), true, true, 0, R.drawable.rounded, defaultBitmap, AQuery.FADE_IN_NETWORK);
                    views.id(R.id.gpi_laps_ll).getView().setOnClickListener(new HistoryClickListener(0, country, 3, true, circuitMode));
                    views.id(R.id.gpi_pods_imageView).image(ImageUrls.drawable2017Url("podiums.jpg", assets, getContext(), false), true, true, 0, R.drawable.rounded, defaultBitmap, AQuery.FADE_IN_NETWORK);
                    views.id(R.id.gpi_pods_ll).getView().setOnClickListener(new HistoryClickListener(0, country, 4, true, circuitMode));
                    // The local country shadows the field, so the qualified name is needed to copy
                    // it out. web_id is the last value read from mainCursor before the close
                    // calls.
                    GpInfoFragment.this.country = country;
                    webId = mainCursor.getString(mainCursor.getColumnIndex("web_id"));
                    mainCursor.close();
                    circuitHistoryCursor.close();
                    resultsCursor.close();
                    lapRecordCursor.close();
                    poleRecordCursor.close();
                }
            } catch (Exception e) {
                // The log line carries the full stack trace text from ErrorUtils under the tag
                // gpstats.cal_frag.
                Log.d("gpstats.cal_frag", ErrorUtils.stackTraceString(e));
                // What was rendered is shown in place of the progress bar.
                views.id(R.id.gpi_pBar_rl).gone();
                views.id(R.id.gpi_scrollView).visible();
            } finally {
                // An empty result or a failed render leaves no cursor open either.
                closeCursors();
            }
        }

        @Override
        protected void onCancelled(Boolean fetchSuccessful) {
            // Reached instead of onPostExecute after onDestroy cancels the task, so cursors opened
            // in the background still get closed.
            closeCursors();
        }

        /**
         * Null checks are needed because the four secondary queries are skipped when the race row
         * is missing, and a query may return null.
         */
        private void closeCursors() {
            for (Cursor cursor : new Cursor[]{mainCursor, circuitHistoryCursor, resultsCursor, lapRecordCursor, poleRecordCursor})
                if (cursor != null)
                    cursor.close();
        }
    }

    /**
     * Holds the row's values as they were at render time and forwards them unchanged to
     * onRaceSelected.
     */
    private class RaceClickListener implements View.OnClickListener {

        int position;
        String title;
        long raceId;
        int grandPrixNo;
        int sprintRound;

        public RaceClickListener(int position, String title, long raceId, int grandPrixNo, int sprintRound) {
            this.position = position;
            this.title = title;
            this.raceId = raceId;
            this.grandPrixNo = grandPrixNo;
            this.sprintRound = sprintRound;
        }

        @Override
        public void onClick(View v) {
            listener.onRaceSelected(position, title, raceId, grandPrixNo, sprintRound);
        }
    }

    private class WinnerClickListener implements View.OnClickListener {

        /**
         * The raw winner column value, exactly as it was shown in the winner text view.
         */
        String winnerName;

        public WinnerClickListener(String winnerName) {
            this.winnerName = winnerName;
        }

        @Override
        public void onClick(View v) {
            listener.onWinnerSelected(winnerName);
        }
    }

    private class HistoryClickListener implements View.OnClickListener {

        /**
         * category and sortType are passed through to the host untouched; onPostExecute builds
         * them with category 0 and sortType 1 to 4.
         */
        int category, sortType;
        String title;
        boolean ascending, circuitMode;

        public HistoryClickListener(int category, String title, int sortType, boolean ascending, boolean circuitMode) {
            this.category = category;
            this.title = title;
            this.sortType = sortType;
            this.ascending = ascending;
            this.circuitMode = circuitMode;
        }

        @Override
        public void onClick(View v) {
            // Uses the fragment's current mode, not the one captured at creation
            listener.onHistorySelected(category, title, sortType, ascending, GpInfoFragment.this.circuitMode);
        }
    }

    /**
     * Each instance is bound to one half of the GP/circuit selector and carries that half's
     * circuitMode value.
     */
    private class ToggleColorListener implements View.OnClickListener {

        boolean enabled;

        public ToggleColorListener(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void onClick(View v) {
            // The fragment-wide field is set first, so later history taps see the new mode. The
            // chosen half is then colored Pager1 and the other Pager1_disabled.
            circuitMode = enabled;
            if (!circuitMode) {
                views.id(R.id.gpi_gc_gp_ll).backgroundColor(getResources().getColor(R.color.Pager1));
                views.id(R.id.gpi_gc_circ_ll).backgroundColor(getResources().getColor(R.color.Pager1_disabled));
            }
            else {
                views.id(R.id.gpi_gc_gp_ll).backgroundColor(getResources().getColor(R.color.Pager1_disabled));
                views.id(R.id.gpi_gc_circ_ll).backgroundColor(getResources().getColor(R.color.Pager1));
            }
        }
    }

    /**
     * Callbacks the hosting activity must implement; onAttach rejects any activity that does not.
     */
    public interface OnSelectedListener {
        public void onRaceSelected(int position, String title, long raceId, int grandPrixNo, int sprintRound);

        public void onHistorySelected(int category, String title, int sortType, boolean ascending, boolean circuitMode);

        public void onWinnerSelected(String winnerName);
    }
}
