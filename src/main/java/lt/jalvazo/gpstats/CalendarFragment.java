/*
 * Shows the current season's races as a list and works out which race weekend is on now and how
 * many days remain until the next one. The race rows come from a CursorLoader on
 * DbContract.racesUri, filtered by the season string resource. On the first load only,
 * updateFromCursor walks the rows to find the last finished race, the upcoming one and the one
 * after it. It scrolls the list toward the upcoming race and writes two static MainActivity
 * fields, raceWeekendCountry and nextRaceCountdown. CalendarAdapter reads those fields to draw
 * "today" and countdown badges on each row, and shows the latest session winner with a photo. Row
 * and photo clicks go to the host activity through OnRaceSelectedListener.
 */
package lt.jalvazo.gpstats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;
import com.androidquery.AbstractAQuery;

import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;

import app.util.DateUtils;
import app.util.FormatUtils;
import app.util.ImageUrls;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks {

    /**
     * Created in onCreate with no cursor; it gets the loaded cursor in updateFromCursor and loses
     * it in onLoaderReset.
     */
    CalendarAdapter adapter;

    /**
     * The host activity, set in onAttach; both row clicks and winner-photo clicks go through it.
     */
    OnRaceSelectedListener listener;

    /**
     * First row to bring to the top of the list, set from the walk in updateFromCursor; the scroll
     * itself uses one row more.
     */
    int scrollTarget = 0;
    /**
     * Bound to the activity and this fragment's root view in onActivityCreated; the adapter uses
     * it for every text, visibility, size and image change, so rows must not be drawn before it
     * exists.
     */
    AQuery imageLoader;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Trying to be sure that context implement interface listener
        try {
            // Fails fast at attach time, so later calls on listener never meet a host of the wrong
            // type.
            listener = (OnRaceSelectedListener) context;
            // Our activity implement interface
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied;
        // ListFragment expects this layout to contain a ListView with id android.R.id.list.
        @SuppressLint("InflateParams")
        View v = inflater.inflate(R.layout.list_fragment_0, null);
        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.imageLoader = new AQuery(getActivity(), getView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only "nr" is bound automatically by SimpleCursorAdapter; every other view in the row is
        // filled by hand in getView.
        adapter = new CalendarAdapter(getActivity(), R.layout.fragment_cal,
                null, new String[] { "nr" },
                new int[] { R.id.cal_no_textView }, Integer.MIN_VALUE);
        setListAdapter(adapter);

        // Get Loader and start background thread
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's hold on the cursor the loader is about to release.
        adapter.swapCursor(null);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        // The adapter and updateFromCursor both look columns up by these names, so a name missing
        // here makes getColumnIndex return -1 there.
        String[] projection = {
                BaseColumns._ID,
                "nr",
                "country",
                "circuit",
                "date_start",
                "date_end",
                "p1_win",
                "p2_win",
                "p3_win",
                "q_win",
                "r_win",
                "nr",
                "p1_start",
                "r_start",
                "sprint"
        };

        String selection = "season=?";
        // No sort order is passed, so rows arrive in the provider's default order, which the walk
        // and the scroll position both rely on.
        String[] selectionArgs = {getString(R.string.season)};

        // Races of the current season
        return new CursorLoader(getActivity(), DbContract.racesUri,
                projection, selection, selectionArgs, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks type hands the data over as Object, so it is cast back to the
        // Cursor made by the CursorLoader.
        updateFromCursor(loader, (Cursor) data);
    }

    /**
     * Reads the finished, upcoming and following races from the cursor, hands the cursor to the
     * adapter, then derives the static race-weekend and countdown values from practice and race
     * start dates. Because the walk runs only while MainActivity.loaded is false, later loads
     * leave all these locals empty and the static values stay as the first load set them.
     */
    public void updateFromCursor(Loader loader, Cursor cursor) {

        String lastCountry = "", lastRaceStart = "", lastP1Start = "";
        String upcomingCountry = "", upcomingP1Start = "", upcomingRaceStart = "";
        String nextCountry = "", nextP1 = "";
        int nextNr = 0;

        // Runs once per process: rows are walked in season order until the first race with no
        // first-practice winner. The rows before it leave the last finished race in last*, that
        // race goes to upcoming*, and the row after it to next*. nextNr counts the rows visited,
        // including the unfinished one.
        if (!MainActivity.loaded) {
            while (cursor.moveToNext()) {

                nextNr = nextNr + 1;

                String p1Win = cursor.getString(cursor.getColumnIndex("p1_win"));

                if (p1Win == null || p1Win.length() == 0) {
                    upcomingCountry = cursor.getString(cursor.getColumnIndex("country"));
                    upcomingP1Start = cursor.getString(cursor.getColumnIndex("p1_start"));
                    upcomingRaceStart = cursor.getString(cursor.getColumnIndex("r_start"));
                    // The look-ahead moves the cursor past the unfinished row; this is harmless
                    // because getView positions the cursor itself for each row.
                    if (cursor.moveToNext()) {
                        nextCountry = cursor.getString(cursor.getColumnIndex("country"));
                        nextP1 = cursor.getString(cursor.getColumnIndex("p1_start"));
                    }
                    break;

                } else {
                    lastCountry = cursor.getString(cursor.getColumnIndex("country"));
                    lastP1Start = cursor.getString(cursor.getColumnIndex("p1_start"));
                    lastRaceStart = cursor.getString(cursor.getColumnIndex("r_start"));
                }
            }
        }
        // Runs after the walk because the walk moves the cursor's position; the adapter
        // repositions it per row.
        adapter.swapCursor(cursor);

        if (!MainActivity.loaded) {
            MainActivity.loaded = true;
            // Example: if the first unfinished race is the 10th row, nextNr is 10, scrollTarget is
            // 3 and the list scrolls so position 4 is at the top, leaving the upcoming race a few
            // rows below it. With 7 or fewer rows visited no scroll happens.
            if (nextNr > 7) {
                scrollTarget = nextNr - 7;
                // Posted so the scroll runs after the list has laid out the rows of the new
                // cursor.
                getListView().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The extra 1 turns scrollTarget into the position scrolled to, with a
                            // 500 ms scroll and no top offset.
                            scrollToPosition(getListView(), scrollTarget + 1, 0, 500);
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        }

        // Any parse failure here ends the update silently, so raceWeekendCountry and nextRaceCountdown may be
        // only partly updated.
        try {
            // Null start columns become empty strings so the length checks below skip the date
            // work instead of throwing.
            if (lastP1Start == null) lastP1Start = "";
            if (lastRaceStart == null) lastRaceStart = "";

            if (lastP1Start.length() > 0) {
                // Only the first space-separated token is kept, so a value such as "2024-03-01
                // 11:30" is read as the date "2024-03-01".
                String[] p1List = lastP1Start.split(" ");
                String[] rList = lastRaceStart.split(" ");
                lastP1Start = p1List[0].trim();
                lastRaceStart = rList[0].trim();
                String dateFormat = "yyyy-MM-dd";
                // Both counts are taken against the current time with the same
                // DateUtils.daysBetween call, so their signs can be compared directly.
                int daysToP1 = DateUtils.daysBetween(new Date(), DateUtils.parseDate(dateFormat, lastP1Start, null, null));
                int daysToRace = DateUtils.daysBetween(new Date(), DateUtils.parseDate(dateFormat, lastRaceStart, null, null));
                // raceWeekendCountry is set only when the race offset is zero or more and the practice
                // offset is zero or less, i.e. the two offsets from now bracket today.
                if (daysToRace >= 0 && daysToP1 <= 0) {
                    MainActivity.raceWeekendCountry = lastCountry;
                } else {
                    MainActivity.raceWeekendCountry = "";
                }
            }
            // The upcoming race is checked after the last one, so when both weekends bracket today
            // the upcoming country wins raceWeekendCountry.
            if (upcomingP1Start == null) upcomingP1Start = "";
            if (upcomingRaceStart == null) upcomingRaceStart = "";

            if (upcomingP1Start.length() > 0) {
                String[] p1List = upcomingP1Start.split(" ");
                String[] rList = upcomingRaceStart.split(" ");
                upcomingP1Start = p1List[0].trim();
                upcomingRaceStart = rList[0].trim();
                String dateFormat = "yyyy-MM-dd";
                int daysToP1 = DateUtils.daysBetween(new Date(), DateUtils.parseDate(dateFormat, upcomingP1Start, null, null));
                int daysToRace = DateUtils.daysBetween(new Date(), DateUtils.parseDate(dateFormat, upcomingRaceStart, null, null));
                if (daysToRace >= 0 && daysToP1 <= 0) {
                    MainActivity.raceWeekendCountry = upcomingCountry;
                } else if (daysToP1 > 0) {
                    // Stored as "Country;N", for example "Monaco;3"; getView splits this on ';' to
                    // match the row and read the day count.
                    MainActivity.nextRaceCountdown = upcomingCountry + ";" + String.valueOf(daysToP1);
                } else {
                    // The upcoming weekend is neither under way nor ahead by this reading, so the
                    // countdown is cleared and the fallback below looks at the race after it.
                    MainActivity.nextRaceCountdown = "";
                }
            }

            // nextRaceCountdown is static, so a value left from earlier still blocks this fallback to the
            // race after the unfinished one.
            if (MainActivity.nextRaceCountdown.length() == 0) {
                if (nextP1 == null) nextP1 = "";

                if (nextP1.length() > 0) {
                    String[] p1List = nextP1.split(" ");
                    nextP1 = p1List[0].trim();
                    String dateFormat = "yyyy-MM-dd";
                    int daysToP1 = DateUtils.daysBetween(new Date(), DateUtils.parseDate(dateFormat, nextP1, null, null));
                    // For the following race, a zero offset to its first practice marks that
                    // race's weekend as the current one.
                    if (daysToP1 == 0) {
                        MainActivity.raceWeekendCountry = nextCountry;
                    } else if (daysToP1 > 0) {
                        MainActivity.nextRaceCountdown = nextCountry + ";" + String.valueOf(daysToP1);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    void scrollToPosition(final AbsListView listView, final int position, final int offset, final int duration) {
        // Starts the first smooth scroll at once; the position is an adapter index, so 0 is the
        // first race.
        listView.smoothScrollToPositionFromTop(position, offset, duration);

        // For further positions, scroll once more after the list has stopped.
        if(position > 5) {
            // A long smooth scroll can stop short of its target, so a one-shot listener repeats it
            // once the list goes idle.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if(scrollState == SCROLL_STATE_IDLE) {
                        listView.setOnScrollListener(null);
                        // The listener removes itself first so this second scroll, 100 ms shorter,
                        // does not trigger another one.
                        listView.smoothScrollToPositionFromTop(position, offset, duration-100);
                    }
                }
            });
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        int size;
        long[] ids;
        // Collects the id of every row in adapter order, so the receiver gets the whole season's
        // race ids alongside the clicked position.
        if (adapter != null) {
            size = adapter.getCount();
            ids = new long[size];
            for(int i = 0; i < size; i++) {
                ids[i] = adapter.getItemId(i);
            }
        } else {
            // Without an adapter the listener still gets the position, with a size of 1 and no id
            // array.
            size = 1;
            ids = null;
        }

        listener.onRaceSelected(position, ids, size);
    }

    /**
     * Implemented by the host activity, as onAttach requires.
     */
    public interface OnRaceSelectedListener {
        void onRaceSelected(int position, long[] ids, int size);
        /**
         * Receives the winner name stored as the photo's content description in getView.
         */
        void onPhotoClicked(String driver);
    }

    /**
     * Draws one race row: number, name and circuit, date range, sprint label, latest session
     * winner with photo, flag, and a countdown or "today" badge. The row takes a wider "finished"
     * layout once any session has a winner and a narrower "upcoming" layout before that.
     */
    private class CalendarAdapter extends SimpleCursorAdapter {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat("", DateUtils.ENGLISH);
        Calendar calendar = Calendar.getInstance();

        /**
         * Passed to ImageUrls so driver photos and flags can be looked up from the app's assets.
         */
        AssetManager am = CalendarFragment.this.getResources().getAssets();

        public CalendarAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The cursor is moved here because the column reads below all rely on it being at this
            // row.
            Cursor cursor = getCursor();
            cursor.moveToPosition(position);

            ViewHolder holder;

            // A new holder and click listener are made when the recycled view is missing or
            // carries no holder tag.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                // The superclass inflates or reuses the row and fills the "nr" text view from the
                // cursor.
                convertView = super.getView(position, convertView, parent);

                holder.noText = convertView.findViewById(R.id.cal_no_textView);
                holder.nameText = convertView.findViewById(R.id.cal_name_textView);
                holder.dateText = convertView.findViewById(R.id.cal_date_textView);
                holder.rwinText = convertView.findViewById(R.id.cal_rwin_textView);
                holder.todayText = convertView.findViewById(R.id.cal_today_textView);
                holder.sprintText = convertView.findViewById(R.id.cal_sprint_textView);
                holder.flagImage = convertView.findViewById(R.id.cal_flag_imageView);
                holder.fotoImage = convertView.findViewById(R.id.cal_foto_imageView);
                holder.viewImage = convertView.findViewById(R.id.cal_view_imageView);

                final ViewHolder clickedHolder = holder;
                // The listener reads the content description at click time, so it reports the
                // winner last drawn into this view.
                holder.fotoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoClicked(String.valueOf(clickedHolder.fotoImage.getContentDescription()));
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String line, rwinName = "";

            int countryIndex = cursor.getColumnIndex("country");
            int circuitIndex = cursor.getColumnIndex("circuit");
            int dateStartIndex = cursor.getColumnIndex("date_start");
            int dateEndIndex = cursor.getColumnIndex("date_end");
            int nrIndex = cursor.getColumnIndex("nr");
            // A sprint value of 1 shows the sprint label; any other value hides it.
            int sprint = cursor.getInt(cursor.getColumnIndex("sprint"));

            imageLoader.id(holder.nameText)
                    .text(cursor.getString(nrIndex) + ". " + cursor.getString(countryIndex) + " (" + cursor.getString(circuitIndex) + ")");

            // Start and end are parsed with day and short month only, for example "29 Mar".
            Date dateStart = DateUtils.parseDate("d MMM", cursor.getString(dateStartIndex), null, sdf);
            Date dateEnd = DateUtils.parseDate("d MMM", cursor.getString(dateEndIndex), null, sdf);

            if (dateStart == null || dateEnd == null) {
                imageLoader.id(holder.dateText).text("");
            } else {
                // Example: 1 Mar to 3 Mar gives "1 - 3 March" through the same-month branch; 29
                // Mar to 2 Apr gives "29 March - 2 April".
                line = DateUtils.formatDate("d MMMM", dateEnd, null, sdf);
                if(DateUtils.isSameMonth(dateStart, dateEnd, calendar)) {
                    line = DateUtils.dayOfMonth(dateStart, null) + " - " + line;
                } else {
                    line = DateUtils.formatDate("d MMMM", dateStart, null, sdf) + " - " + line;
                }
                imageLoader.id(holder.dateText).text(line);
            }

            // Today
            String country = cursor.getString(countryIndex);
            // The countdown badge shows only on the row whose country matches the country before
            // ';', compared case-insensitively.
            if (MainActivity.nextRaceCountdown.length() > 0 && country.equalsIgnoreCase(MainActivity.nextRaceCountdown.split(";")[0])) {
                String[] countdown = MainActivity.nextRaceCountdown.split(";");
                if (countdown.length > 1) {
                    // A count above 1 shows the number of days left and exactly 1 shows
                    // "tomorrow"; other counts, and text that FormatUtils.toIntOrZero reads as
                    // zero, change nothing here.
                    if (FormatUtils.toIntOrZero(countdown[1]) > 1) {
                        imageLoader.id(holder.todayText)
                                .text(countdown[1] + " " + getString(R.string.vv_c_days_left) + " ")
                                .background(R.color.ForestGreen).visible();
                    } else if (FormatUtils.toIntOrZero(countdown[1]) == 1) {
                        imageLoader.id(holder.todayText)
                                .text(getString(R.string.vv_c_tomorrow) + " ")
                                .background(R.color.ForestGreen).visible();
                    }
                }
            } else {
                // Rows for other countries hide the badge, because views are recycled between
                // rows.
                imageLoader.id(holder.todayText).gone();
            }

            // Sprint
            AbstractAQuery sprintLabel = imageLoader.id(holder.sprintText);
            if (sprint == 1) {
                sprintLabel.visible();
            } else {
                sprintLabel.gone();
            }

            // Winners are checked from the last session back: race, then pole, then the third,
            // second and first practice, so the row shows the latest result. Example: an empty
            // r_win with a filled q_win shows the pole label and the first part of the q_win
            // value.
            String winner = cursor.getString(cursor.getColumnIndex("r_win"));
            if (winner != null && winner.length() > 0) {
                line = FormatUtils.normalizeSessionName(getString(R.string.vv_winner), country, 1, sprint) + ": " + FormatUtils.firstPart(winner);
                rwinName = winner;
            } else {
                winner = cursor.getString(cursor.getColumnIndex("q_win"));
                if (winner != null && winner.length() > 0) {
                    line = FormatUtils.normalizeSessionName(getString(R.string.vv_pole), country, 1, sprint) + ": " + FormatUtils.firstPart(winner);
                    rwinName = winner;
                } else {
                    winner = cursor.getString(cursor.getColumnIndex("p3_win"));
                    if (winner != null && winner.length() > 0) {
                        line = FormatUtils.normalizeSessionName(getString(R.string.vv_p3), country, 1, sprint) + ": " + FormatUtils.firstPart(winner);
                        rwinName = winner;
                    } else {
                        winner = cursor.getString(cursor.getColumnIndex("p2_win"));
                        if (winner != null && winner.length() > 0) {
                            line = FormatUtils.normalizeSessionName(getString(R.string.vv_p2), country, 1, sprint) + ": " + FormatUtils.firstPart(winner);
                            rwinName = winner;
                        } else {
                            winner = cursor.getString(cursor.getColumnIndex("p1_win"));
                            if (winner != null && winner.length() > 0) {
                                line = FormatUtils.normalizeSessionName(getString(R.string.vv_p1), country, 1, sprint) + ": " + FormatUtils.firstPart(winner);
                                rwinName = winner;
                            } else line = null;
                        }
                    }
                }
            }

            // line is null when no session of this race has a result yet, which switches the row to
            // the upcoming style.
            if (line != null && line.length() > 0) {
                // The finished style hides the badge at the end of this branch, so countdown and
                // "today" badges only remain on rows with no result yet.
                imageLoader.id(holder.rwinText).text(line).visible();
                Bitmap defBitmap = imageLoader.getCachedImage(R.drawable.no_photo);

                // The full winner string chooses the photo and is stored as the content
                // description; no_photo is both the fallback resource and the preset bitmap.
                imageLoader.id(holder.fotoImage)
                        .image(ImageUrls.driverPhotoUrl(rwinName, am, CalendarFragment.this.getActivity(), false), true, true,
                                0, R.drawable.no_photo, defBitmap, AQuery.FADE_IN_NETWORK)
                        .visible().getView().setContentDescription(rwinName);

                // The finished style shows the number column and uses 60 for the flag and row
                // image heights, against 0 and 40 in the upcoming style.
                imageLoader.id(holder.noText).width(67);
                imageLoader.id(holder.flagImage)
                        .image(ImageUrls.flagDrawable(cursor.getString(countryIndex), am, CalendarFragment.this.getActivity())).height(60);

                imageLoader.id(holder.viewImage).height(60);
                imageLoader.id(holder.todayText).gone();
            } else {
                // The upcoming style hides both the winner line and the photo, so no winner click
                // can come from such a row.
                imageLoader.id(holder.rwinText).gone();
                imageLoader.id(holder.fotoImage).gone();

                imageLoader.id(holder.noText).width(0);
                imageLoader.id(holder.flagImage)
                        .image(ImageUrls.flagDrawable(cursor.getString(countryIndex), am, CalendarFragment.this.getActivity())).height(40);

                imageLoader.id(holder.viewImage).height(40);

                // Today
                if (MainActivity.raceWeekendCountry.length() > 0 && country.equalsIgnoreCase(MainActivity.raceWeekendCountry)) {
                    // The red "today" badge shows only on result-less rows whose country matches
                    // raceWeekendCountry, compared case-insensitively.
                    imageLoader.id(holder.todayText)
                            .text(getString(R.string.vv_c_today) + " ")
                            .background(R.color.Red).visible();
                }
            }

            // Returns the view from the superclass with every custom view set for this row.
            return convertView;
        }
    }

    /**
     * Holds the row's looked-up views so that getView finds each one once per new holder.
     */
    private static class ViewHolder {
        TextView noText;
        TextView nameText;
        TextView dateText;
        TextView rwinText;
        TextView todayText;
        TextView sprintText;
        ImageView flagImage;
        ImageView fotoImage;
        ImageView viewImage;
    }

}
