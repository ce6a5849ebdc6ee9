/*
 * Draws a line chart of championship points, chosen by the launching intent's extras: either the
 * running points totals of the top five drivers or teams, or the per-race points and running
 * points gap of the top two. onCreate reads the extras into fields, sets the title and starts one
 * of four AsyncTask subclasses. Each task runs raw SQL through the content resolver at
 * DbContract.historySumUri in doInBackground and keeps LineDataSet fields of its own.
 * onPostExecute then puts the sets it built into the shared chart field on the main thread.
 * seasonMode picks between the current-season tables and the year-filtered tables, and also picks
 * the color scheme, so the fields must be set before a task is executed.
 */
package lt.jalvazo.gpstats;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.util.FormatUtils;
import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;

public class ChartActivity extends AppCompatActivity {

    /**
     * Bound once, when this class is initialized, to the reference MainActivity.appState holds at
     * that moment.
     */
    public final static NewsUpdater APP_STATE = MainActivity.appState;

    /**
     * Width given to every solid series line, i.e. each top-five line and both rivalry gap lines.
     */
    final float strokeWidth = 2f; //line thickness

    /**
     * 1 selects the top-five chart and 2 the rivalry chart; any other value starts no task and
     * leaves the chart empty.
     */
    int chartType;
    /**
     * 1 selects drivers; any other value selects teams.
     */
    int competitorType;
    /**
     * 1 reads the current-season tables (drs, teams, results, races); any other value reads ocal,
     * ores and ochamp, filtered by year.
     */
    int seasonMode;
    /**
     * Bound as the query argument for every season placeholder when seasonMode is not 1; no
     * default is supplied, so it is null when the extra is absent.
     */
    String year;
    LineChart chart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);

        // The activity relies on being started with an extras bundle; the defaults of 1 cover only
        // keys missing from that bundle.
        Bundle bundle = getIntent().getExtras();
        chartType = bundle.getInt("TYPE",1);
        competitorType = bundle.getInt("TYPE_DT",1);
        seasonMode = bundle.getInt("TYPE_H",1);
        year = bundle.getString("YEAR_H");

        chart = findViewById(R.id.chart);
        // Adds 7 units of offset above the plot area on top of the library's default padding.
        chart.setExtraTopOffset(7);


        // Both branches blank the chart description text so that only the legend labels the
        // series.
        if (chartType==1) { // top 5
            getSupportActionBar().setTitle("Top 5 championship");
            chart.getDescription().setText("");
            if (competitorType == 1) {
                // Each task is started with an empty Void array; none of the load methods read
                // their parameters.
                new DriverChartTask(this).execute(new Void[0]);
            }else{
                new TeamChartTask(this).execute(new Void[0]);
            }

        } else if(chartType==2) { // rivalry
            getSupportActionBar().setTitle("Top 2 points difference");
            chart.getDescription().setText("");
            if (competitorType == 1) {
                new DriverRivalryTask(this).execute(new Void[0]);
            }else{
                new TeamRivalryTask(this).execute(new Void[0]);
            }
        }

        // The up arrow this enables is handled in onOptionsItemSelected, where android.R.id.home
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every path returns true, so no item is passed on to the superclass handler; the settings
        // case falls through the switch to the final return.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.action_settings: {
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * With seasonMode 1, a fixed list of names matched case-insensitively takes priority, and an
     * unlisted driver is colored by order: 1 Orange, 2 Blue, 3 SeaGreen, 4 SteelBlue, anything
     * else Tan. For example, an unlisted driver at order 3 gets SeaGreen. Other modes ignore the
     * name and use getIndexedColor.
     */
    int getDriverColor(String driverName, int driverOrder){
        if(seasonMode==1){
            if(driverName.equalsIgnoreCase("Charles Leclerc")) return Color.RED;
            if(driverName.equalsIgnoreCase("Lewis Hamilton")) return Color.GRAY;
            if(driverName.equalsIgnoreCase("Max Verstappen")) return getResources().getColor(R.color.Navy);
            if(driverName.equalsIgnoreCase("Carlos Sainz")) return getResources().getColor(R.color.DarkRed);
            if(driverName.equalsIgnoreCase("George Russell")) return getResources().getColor(R.color.DarkGray);
            if(driverName.equalsIgnoreCase("Fernando Alonso")) return getResources().getColor(R.color.DarkGreen);

            if(driverOrder==1) return getResources().getColor(R.color.Orange);
            if(driverOrder==2) return getResources().getColor(R.color.Blue);
            if(driverOrder==3) return getResources().getColor(R.color.SeaGreen);
            if(driverOrder==4) return getResources().getColor(R.color.SteelBlue);
            return getResources().getColor(R.color.Tan);

        }else{
            return getIndexedColor(driverName, driverOrder);
        }
    }

    /**
     * With seasonMode 1, only the listed names get their own colors; every unlisted team gets
     * Color.GREEN whatever its order, so teamOrder matters only in other modes, through
     * getIndexedColor.
     */
    int getTeamColor(String teamName, int teamOrder){
        if(seasonMode==1){
            if(teamName.equalsIgnoreCase("Ferrari")) return Color.RED;
            if(teamName.equalsIgnoreCase("Mercedes")) return Color.GRAY;
            if(teamName.equalsIgnoreCase("Red Bull-Honda RBPT")) return getResources().getColor(R.color.Navy);
            if(teamName.equalsIgnoreCase("Alfa Romeo-Ferrari")) return getResources().getColor(R.color.DarkRed);
            if(teamName.equalsIgnoreCase("Williams-Mercedes")) return Color.LTGRAY;
            if(teamName.equalsIgnoreCase("Alpine-Renault")) return getResources().getColor(R.color.RoyalBlue);
            if(teamName.equalsIgnoreCase("McLaren-Mercedes")) return getResources().getColor(R.color.Orange);
            if(teamName.equalsIgnoreCase("Aston Martin-Mercedes")) return getResources().getColor(R.color.DarkGreen);
            return Color.GREEN;
        }else{
            return getIndexedColor(teamName, teamOrder);
        }
    }

    /**
     * Uses only the order: 1 SteelBlue, 2 Orange, 3 GRAY, 4 SeaGreen; 5, 0 and negative orders all
     * fall to Tan. The name argument is not read.
     */
    int getIndexedColor(String driverOrTeamName, int order){
        if(order==1) return getResources().getColor(R.color.SteelBlue);
        if(order==2) return getResources().getColor(R.color.Orange);
        if(order==3) return Color.GRAY;
        if(order==4) return getResources().getColor(R.color.SeaGreen);
        return getResources().getColor(R.color.Tan);
    }

    /**
     * Keeps the first character of the first space-separated word plus the last word, e.g. "Alpha
     * Beta Gamma" becomes "A. Gamma" and a single word "Gamma" becomes "G. Gamma". An empty name
     * leaves an empty first word, so substring(0,1) throws.
     */
    String abbreviateName(String name){
        String[] words = name.split(" ");
        return words[0].substring(0,1) + ". " + words[words.length-1];
    }

    /**
     * Builds one cumulative-points line per top-five driver. Slots dataSet1 to dataSet4 take the
     * groups closed inside the loop, and dataSet5 takes the group still open when the rows run
     * out.
     */
    private class DriverChartTask extends AsyncTask {
        LineDataSet dataSet1;
        LineDataSet dataSet2;
        LineDataSet dataSet3;
        LineDataSet dataSet4;
        LineDataSet dataSet5;

        /**
         * Largest number of points counted for one driver, including the extra x = 2 point; it is
         * updated by loadChartData.
         */
        int maxSeriesLength = 0;

        Context context;

        public DriverChartTask(Context context){
            this.context=context;
        }

        /**
         * Runs on the background thread. The SQL returns each driver's rows together, so a change
         * of name in column 1 closes the previous driver's points into the slot named by
         * seriesIndex. The method returns the highest running total seen across all drivers, or
         * whatever it had reached when an exception stopped it.
         */
        protected Float loadChartData(Void ... params) {

            List<Entry> dataPoints = new ArrayList<>();

            float runningTotal = 0, maxTotal=0;
            String sql;

            Cursor cursor;

            try{
                if(seasonMode==1){
                    // Current season: one row per race result of res_type 5 for the top five of
                    // drs, ranked by points and then by best_pos and best_pos_gp. maxp is the
                    // driver's season total, and ordering by it descending makes the leader's
                    // group come first, so it gets seriesIndex 1. Drivers with equal maxp are
                    // separated by name (column 2), which keeps each driver's rows together, and
                    // each group is then ordered by race (column 1).
                    sql = " select id_race, driver, points, " +
                            "  (select points from drs where name = results.driver) as maxp " +
                            " from results where res_type = 5 and driver in (" +
                            "  select name from drs where cur_season is not null order by points desc, best_pos, best_pos_gp limit 5) " +
                            " order by 4 desc, 2, 1 ";
                    cursor = context.getContentResolver().query(DbContract.historySumUri, null, sql, null, null);

                }else{
                    // Year mode: x is the race nr looked up in ocal, and maxp is the driver's
                    // championship position, sorted ascending so that P1 comes first. The three
                    // placeholders take year in order: the maxp subquery, the ores filter and the
                    // top-five subquery.
                    sql = "select (select nr from ocal where _id = ores.id_ocal), driver, points, "+
                            "\t(select pos from ochamp where type = 1 and season = ? and driver = ores.driver) as maxp "+
                            "\tfrom ores where season = ? and driver in ("+
                            "  select driver from ochamp where type = 1 and season = ? order by pos limit 5) "+
                            " order by 4, 1 ";

                    cursor = context.getContentResolver().query(DbContract.historySumUri, null,
                            sql, new String[]{year, year, year}, null);
                }

                // "##0.#" keeps at most one decimal and drops a trailing zero: 12.5 is shown as
                // "12.5" and 18.0 as "18".
                IValueFormatter formatter = new IValueFormatter() {
                    private DecimalFormat mFormat = new DecimalFormat("##0.#");
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        return mFormat.format(value);
                    }
                };

                // Starts empty so that the first row always opens a group.
                String prevDriverName="";
                // Counts the groups opened so far; while a group is open it equals that group's
                // 1-based rank, which also drives its color.
                int seriesIndex = 0;
                boolean addExtra = false;
                int seriesLength=0;

                while (cursor.moveToNext()) {

                    // this driver's first race row triggers an extra point at x = 2
                    if( ("1" + "Carlos Sainz").equalsIgnoreCase(cursor.getString(0)+cursor.getString(1))){
                        // The flag is used up on this driver's next row, in the else branch. If
                        // this row (race 1) gave 10 points and the next row is race 3 with 6
                        // points, the entries become (0,0), (1,10), (2,10), (3,16).
                        addExtra = true;
                    }

                    // Names are compared case-insensitively, so rows that differ only in letter
                    // case stay in one group.
                    if(! prevDriverName.equalsIgnoreCase(cursor.getString(1))){

                        // Nothing is closed on the very first row because dataPoints is still
                        // empty. Only indexes 1 to 4 have a slot here, which fits the query's
                        // limit of 5, with the fifth group left for dataSet5.
                        if(dataPoints.size()>0){
                            if(seriesIndex ==1){
                                // Each slot gets the same styling: abbreviated label, color from
                                // the driver's name and rank, values drawn at size 9 with the
                                // one-decimal formatter, a line legend form and no circles, so
                                // only the line and its value labels appear.
                                dataSet1 = new LineDataSet(dataPoints, abbreviateName(prevDriverName));
                                dataSet1.setColor(getDriverColor(prevDriverName, seriesIndex));
                                dataSet1.setValueTextSize(9f);
                                dataSet1.setValueFormatter(formatter);
                                dataSet1.setLineWidth(strokeWidth);
                                dataSet1.setForm(Legend.LegendForm.LINE);
                                dataSet1.setDrawCircles(false);
                            }if(seriesIndex ==2){
                                dataSet2 = new LineDataSet(dataPoints, abbreviateName(prevDriverName));
                                dataSet2.setColor(getDriverColor(prevDriverName, seriesIndex));
                                dataSet2.setValueTextSize(9f);
                                dataSet2.setValueFormatter(formatter);
                                dataSet2.setLineWidth(strokeWidth);
                                dataSet2.setForm(Legend.LegendForm.LINE);
                                dataSet2.setDrawCircles(false);
                            }if(seriesIndex ==3){
                                dataSet3 = new LineDataSet(dataPoints, abbreviateName(prevDriverName));
                                dataSet3.setColor(getDriverColor(prevDriverName, seriesIndex));
                                dataSet3.setValueTextSize(9f);
                                dataSet3.setValueFormatter(formatter);
                                dataSet3.setLineWidth(strokeWidth);
                                dataSet3.setForm(Legend.LegendForm.LINE);
                                dataSet3.setDrawCircles(false);
                            }if(seriesIndex ==4){
                                dataSet4 = new LineDataSet(dataPoints, abbreviateName(prevDriverName));
                                dataSet4.setColor(getDriverColor(prevDriverName, seriesIndex));
                                dataSet4.setValueTextSize(9f);
                                dataSet4.setValueFormatter(formatter);
                                dataSet4.setLineWidth(strokeWidth);
                                dataSet4.setForm(Legend.LegendForm.LINE);
                                dataSet4.setDrawCircles(false);
                            }
                        }

                        // Incremented after the previous group has been stored, so the group
                        // opened below gets the next rank.
                        seriesIndex++;

                        seriesLength = 1;
                        if(seriesLength>maxSeriesLength) maxSeriesLength = seriesLength;

                        prevDriverName = cursor.getString(1);
                        // Unlike the else branch, the first row's points replace the running total
                        // instead of adding to it, so one driver's totals never carry into the
                        // next driver's.
                        runningTotal = FormatUtils.toFloatOrZero( cursor.getString(2) );
                        if(runningTotal > maxTotal) maxTotal = runningTotal;

                        dataPoints = new ArrayList<>();
                        // Every line begins at (0,0), so the first race is drawn as a rise from
                        // zero; each later x is the race number in column 0, read through
                        // FormatUtils.toFloatOrZero.
                        dataPoints.add(new Entry(0f,0f));

                        dataPoints.add(new Entry(FormatUtils.toFloatOrZero( cursor.getString(0) ), runningTotal));

                    }else{

                        // The extra point repeats the total so far at x = 2, and it is placed
                        // before this row's own entry so that the x values stay in ascending
                        // order.
                        if(addExtra == true){
                            seriesLength++;
                            dataPoints.add(new Entry(2f,runningTotal));
                            addExtra = false;
                        }

                        seriesLength++;
                        if(seriesLength>maxSeriesLength) maxSeriesLength = seriesLength;
                        // Running sum: points of 25, 18 and 15 give entries at 25, 43 and 58.
                        runningTotal += FormatUtils.toFloatOrZero( cursor.getString(2) );
                        if(runningTotal > maxTotal) maxTotal = runningTotal;
                        dataPoints.add(new Entry(FormatUtils.toFloatOrZero(cursor.getString(0)), runningTotal));
                    }

                }

                // The group still pending when the cursor runs out is built here, whatever its
                // number, into dataSet5, which renderChart adds last.
                if(seriesIndex <=5 && dataPoints.size()>0){
                    dataSet5 = new LineDataSet(dataPoints, abbreviateName(prevDriverName));
                    dataSet5.setColor(getDriverColor(prevDriverName, seriesIndex));
                    dataSet5.setValueTextSize(9f);
                    dataSet5.setValueFormatter(formatter);
                    dataSet5.setLineWidth(strokeWidth);
                    dataSet5.setForm(Legend.LegendForm.LINE);
                    dataSet5.setDrawCircles(false);
                }
                cursor.close();

            }catch(Exception ex){}

            // renderChart draws whichever sets were built, whatever value this is.
            return maxTotal;
        }

        /**
         * Runs on the main thread after loadChartData. It styles the axes, adds the non-null slots
         * in order 1 to 5 so that the legend lists the drivers by rank, then replaces the chart's
         * data.
         */
        protected void renderChart(Float result) {

            try{

                IAxisValueFormatter xAxisFormatter = new IAxisValueFormatter() {
                    private DecimalFormat mFormat = new DecimalFormat("#0.#");
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        return mFormat.format(value);
                    }
                };

                XAxis xAxis = chart.getXAxis();
                // A granularity of 1 keeps x labels on whole race numbers, so no label such as 2.5
                // appears between races.
                xAxis.setGranularity(1f);
                xAxis.setValueFormatter(xAxisFormatter);
                xAxis.setTextColor(Color.GRAY);

                chart.getAxisLeft().setTextColor(Color.GRAY);
                chart.getAxisRight().setTextColor(Color.GRAY);

                List dataSets = new ArrayList<>();

                // Slots that were never filled are skipped; with no query rows at all, the chart
                // gets a LineData with no sets.
                if(dataSet1 != null) dataSets.add(dataSet1);
                if(dataSet2 != null) dataSets.add(dataSet2);
                if(dataSet3 != null) dataSets.add(dataSet3);
                if(dataSet4 != null) dataSets.add(dataSet4);
                if(dataSet5 != null) dataSets.add(dataSet5);

                Legend legend = chart.getLegend();
                legend.setEnabled(true);
                legend.setWordWrapEnabled(true);
                legend.setTextSize(12f);
                legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);

                LineData data = new LineData(dataSets);
                chart.setData(data);
                // setData alone does not redraw the view; invalidate makes the new lines appear.
                chart.invalidate();

            }catch(Exception ex){}

        }

        /**
         * The raw AsyncTask passes its Object array through; the load method's result becomes the
         * Float handed to onPostExecute.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return loadChartData((Void[]) params);
        }
        @Override
        protected void onPostExecute(Object result) {
            renderChart((Float) result);
        }
    }

    /**
     * Same grouping and slot scheme as DriverChartTask, but for teams: each point is a team's
     * summed points for one race, labels are full team names, and one team has a fixed deduction
     * at its fifth row.
     */
    private class TeamChartTask extends AsyncTask {
        LineDataSet dataSet1;
        LineDataSet dataSet2;
        LineDataSet dataSet3;
        LineDataSet dataSet4;
        LineDataSet dataSet5;

        int maxSeriesLength = 0;

        Context context;

        public TeamChartTask(Context context){
            this.context=context;
        }

        protected Float loadChartData(Void ... params) {

            List<Entry> dataPoints = new ArrayList<>();

            float runningTotal = 0, maxTotal=0;
            String sql;

            Cursor cursor;

            try{
                if(seasonMode==1){
                    // Current season: grouping by race and team adds up the points of all the
                    // team's drivers in that race. maxp is the team's season total from teams; in
                    // this ranking best_pos_gp sorts descending as the final tiebreak, unlike the
                    // driver query.
                    sql = " select id_race, team_f, sum(points)," +
                            "   (select points from teams where name = results.team_f) as maxp " +
                            "  from results where res_type = 5 and team_f in (" +
                            "  select name from teams order by points desc, best_pos, best_pos_gp desc limit 5)" +
                            "  group by id_race, team_f" +
                            "  order by 4 desc, 2, 1 ";
                    cursor = context.getContentResolver().query(DbContract.historySumUri, null, sql, null, null);

                }else{
                    // Year mode: groups by id_ocal and team_f, takes x from the race nr in ocal,
                    // and orders by the team's championship position, so P1's rows come first.
                    // year fills all three placeholders.
                    sql = "select (select nr from ocal where _id = ores.id_ocal), team_f, sum(points), "+
                            " (select pos from ochamp where type = 2 and season = ? and team_f = ores.team_f) as maxp "+
                            " from ores where season = ? and team_f in ("+
                            "  select team_f from ochamp where type = 2 and season = ? order by pos limit 5) "+
                            " group by id_ocal, team_f "+
                            " order by 4, 1 ";

                    cursor = context.getContentResolver().query(DbContract.historySumUri, null,
                            sql, new String[]{year, year, year}, null);
                }

                IValueFormatter formatter = new IValueFormatter() {
                    private DecimalFormat mFormat = new DecimalFormat("##0.#");
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        return mFormat.format(value);
                    }
                };

                String prevTeamName="";
                int seriesIndex = 0;
                int seriesLength=0;

                while (cursor.moveToNext()) {

                    // Each change of team name closes the previous team's series into the slot
                    // matching its rank, as in the driver task.
                    if(! prevTeamName.equalsIgnoreCase(cursor.getString(1))){

                        if(dataPoints.size()>0){
                            if(seriesIndex ==1){
                                // Team labels are used as stored, without abbreviateName.
                                dataSet1 = new LineDataSet(dataPoints, prevTeamName);
                                dataSet1.setColor(getTeamColor(prevTeamName, seriesIndex));
                                dataSet1.setValueTextSize(9f);
                                dataSet1.setValueFormatter(formatter);
                                dataSet1.setLineWidth(strokeWidth);
                                dataSet1.setForm(Legend.LegendForm.LINE);
                                dataSet1.setDrawCircles(false);
                            }if(seriesIndex ==2){
                                dataSet2 = new LineDataSet(dataPoints, prevTeamName);
                                dataSet2.setColor(getTeamColor(prevTeamName, seriesIndex));
                                dataSet2.setValueTextSize(9f);
                                dataSet2.setValueFormatter(formatter);
                                dataSet2.setLineWidth(strokeWidth);
                                dataSet2.setForm(Legend.LegendForm.LINE);
                                dataSet2.setDrawCircles(false);
                            }if(seriesIndex ==3){
                                dataSet3 = new LineDataSet(dataPoints, prevTeamName);
                                dataSet3.setColor(getTeamColor(prevTeamName, seriesIndex));
                                dataSet3.setValueTextSize(9f);
                                dataSet3.setValueFormatter(formatter);
                                dataSet3.setLineWidth(strokeWidth);
                                dataSet3.setForm(Legend.LegendForm.LINE);
                                dataSet3.setDrawCircles(false);
                            }if(seriesIndex ==4){
                                dataSet4 = new LineDataSet(dataPoints, prevTeamName);
                                dataSet4.setColor(getTeamColor(prevTeamName, seriesIndex));
                                dataSet4.setValueTextSize(9f);
                                dataSet4.setValueFormatter(formatter);
                                dataSet4.setLineWidth(strokeWidth);
                                dataSet4.setForm(Legend.LegendForm.LINE);
                                dataSet4.setDrawCircles(false);
                            }
                        }

                        seriesIndex++;

                        // seriesLength restarts at 1 on a team's first row, so the check below sees 5 on
                        // that team's fifth row.
                        seriesLength = 1;
                        if(seriesLength>maxSeriesLength) maxSeriesLength = seriesLength;

                        // The new group's first summed value starts its running total; the
                        // previous team's total is not carried over.
                        prevTeamName = cursor.getString(1);
                        runningTotal = FormatUtils.toFloatOrZero( cursor.getString(2) );
                        if(runningTotal > maxTotal) maxTotal = runningTotal;

                        dataPoints = new ArrayList<>();
                        dataPoints.add(new Entry(0f,0f));

                        dataPoints.add(new Entry(FormatUtils.toFloatOrZero( cursor.getString(0) ), runningTotal));

                    }else{

                        // seriesLength counts this team's rows, including the current one, and is
                        // checked just below.
                        seriesLength++;
                        if(seriesLength>maxSeriesLength) maxSeriesLength = seriesLength;

                        // 15 points are taken off this team's total at its fifth race
                        if(seriesLength==5 && prevTeamName.equalsIgnoreCase("Racing Point-Mercedes")){
                            // With 10 points on each of the first five rows, the totals run 10,
                            // 20, 30, 40 and then 35 instead of 50, and every later row builds on
                            // 35. This applies in both season modes.
                            runningTotal = runningTotal + FormatUtils.toFloatOrZero( cursor.getString(2) ) - 15;
                        }else{
                            runningTotal += FormatUtils.toFloatOrZero( cursor.getString(2) );
                        }

                        if(runningTotal > maxTotal) maxTotal = runningTotal;
                        dataPoints.add(new Entry(FormatUtils.toFloatOrZero(cursor.getString(0)), runningTotal));
                    }

                }

                // The last team read is stored in dataSet5, which renderChart appends after the
                // four slots filled inside the loop.
                if(seriesIndex <=5 && dataPoints.size()>0){
                    dataSet5 = new LineDataSet(dataPoints, prevTeamName);
                    dataSet5.setColor(getTeamColor(prevTeamName, seriesIndex));
                    dataSet5.setValueTextSize(9f);
                    dataSet5.setValueFormatter(formatter);
                    dataSet5.setLineWidth(strokeWidth);
                    dataSet5.setForm(Legend.LegendForm.LINE);
                    dataSet5.setDrawCircles(false);
                }
                cursor.close();

            }catch(Exception ex){}

            // As in the driver task, this is the highest running total reached and is not needed
            // for drawing.
            return maxTotal;
        }

        protected void renderChart(Float result) {

            try{

                IAxisValueFormatter xAxisFormatter = new IAxisValueFormatter() {
                    private DecimalFormat mFormat = new DecimalFormat("#0.#");
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        return mFormat.format(value);
                    }
                };

                XAxis xAxis = chart.getXAxis();
                xAxis.setGranularity(1f);
                xAxis.setValueFormatter(xAxisFormatter);
                xAxis.setTextColor(Color.GRAY);

                chart.getAxisLeft().setTextColor(Color.GRAY);
                chart.getAxisRight().setTextColor(Color.GRAY);

                List dataSets = new ArrayList<>();

                // Appended in rank order, which is also the legend order.
                if(dataSet1 != null) dataSets.add(dataSet1);
                if(dataSet2 != null) dataSets.add(dataSet2);
                if(dataSet3 != null) dataSets.add(dataSet3);
                if(dataSet4 != null) dataSets.add(dataSet4);
                if(dataSet5 != null) dataSets.add(dataSet5);

                Legend legend = chart.getLegend();
                legend.setEnabled(true);
                legend.setWordWrapEnabled(true);
                legend.setTextSize(12f);
                legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);

                LineData data = new LineData(dataSets);
                chart.setData(data);
                chart.invalidate();

            }catch(Exception ex){}

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadChartData((Void[]) params);
        }
        @Override
        protected void onPostExecute(Object result) {
            renderChart((Float) result);
        }
    }

    /**
     * Compares the top two drivers: one dashed line with circles per driver for each race's
     * points, and one solid line per driver for the running gap, seen from each driver's side.
     */
    private class DriverRivalryTask extends AsyncTask {
        LineDataSet leaderPointsSet;
        LineDataSet runnerUpPointsSet;
        LineDataSet leaderGapSet;
        LineDataSet runnerUpGapSet;

        /**
         * Set to the number of race rows read, but only when that number is above zero.
         */
        int raceCount = 0;

        Context context;

        public DriverRivalryTask(Context context){
            this.context=context;
        }

        /**
         * Makes two queries. The first finds the two top drivers, leader first; the second gives
         * one row per race with each driver's points in that race, 0 when the driver has no
         * result. The return value is the largest positive running gap, leader minus runner-up,
         * and renderRivalryChart draws only when it is above 0.
         */
        protected Float loadRivalryData(Void ... params) {

            float maxDiff=0;
            String sql="";

            try{

                Cursor topCursor;

                if(seasonMode==1){
                    // Same ranking as the top-five query, limited to two, so row 1 is the leader
                    // and row 2 the runner-up.
                    sql = "select name from drs where cur_season is not null "+
                            " order by points desc, best_pos, best_pos_gp limit 2 ";
                    topCursor = context.getContentResolver().query(DbContract.historySumUri, null,sql, null, null);
                }else{
                    sql = "select driver from ochamp where type = 1 and season = ? "+
                            " order by pos limit 2 ";
                    topCursor = context.getContentResolver().query(DbContract.historySumUri, null,sql,
                            new String[]{year}, null);
                }

                // Fewer than two rows ends the method with 0, so nothing is drawn; the topCursor
                // is closed first because this return skips the close at the end.
                if(topCursor.getCount()!=2) {
                    topCursor.close();
                    return 0f;
                }

                // Index 0 is the leader and index 1 the runner-up. In seasonMode 1 the array
                // itself is the selection args, so the first ? is bound to the leader.
                String[] drivers = new String[2];
                topCursor.moveToNext();
                drivers[0] = topCursor.getString(0);
                topCursor.moveToNext();
                drivers[1] = topCursor.getString(0);

                Cursor raceCursor;

                if(seasonMode==1){
                    // Every race in races, in number order. Column 1 is r_win turned into '' when
                    // null, and the loop skips any race whose column 1 is shorter than two
                    // characters.
                    sql = "select nr, Coalesce(r_win,''), "+
                            " Coalesce((select points from results where id_race = races.nr and res_type = 5 and driver = ?),0), "+
                            " Coalesce((select points from results where id_race = races.nr and res_type = 5 and driver = ?),0) "+
                            " from races order by 1 ";
                    raceCursor = context.getContentResolver().query(DbContract.historySumUri, null,sql,
                            drivers, null);
                }else{
                    // Year mode: column 1 is the driver column of ocal, used by the loop in the
                    // same way as r_win; the placeholders take leader, runner-up, then year.
                    sql = "select nr, driver, "+
                            " Coalesce((select points from ores where id_ocal = ocal._id and driver = ?),0), "+
                            " Coalesce((select points from ores where id_ocal = ocal._id and driver = ?),0) "+
                            " from ocal where season = ? "+
                            " order by nr ";
                    raceCursor = context.getContentResolver().query(DbContract.historySumUri, null,sql,
                            new String[]{drivers[0], drivers[1], year}, null);
                }

                // All four lists start at (0,0), so each line starts from the origin before race
                // 1.
                List<Entry> leaderPoints = new ArrayList<>();
                leaderPoints.add(new Entry(0f,0f));

                List<Entry> runnerUpPoints = new ArrayList<>();
                runnerUpPoints.add(new Entry(0f,0f));

                List<Entry> leaderGap = new ArrayList<>();
                leaderGap.add(new Entry(0f,0f));

                List<Entry> runnerUpGap = new ArrayList<>();
                runnerUpGap.add(new Entry(0f,0f));

                // Cumulative leader-minus-runner-up difference; it can go negative when the
                // runner-up is ahead.
                float gap = 0;
                int rowCount=0;

                while (raceCursor.moveToNext()) {
                    rowCount++;

                    if( raceCursor.getString(1).length()>1 ){

                        // With 25 against 18 in race 1 the gap becomes 7; with 15 against 25 in
                        // race 2 it becomes -3, and maxDiff stays at 7.
                        gap += FormatUtils.toFloatOrZero( raceCursor.getString(2) ) - FormatUtils.toFloatOrZero( raceCursor.getString(3) );
                        if(gap > maxDiff) maxDiff = gap;

                        // The points lines take each race's own points, not a running total.
                        leaderPoints.add(new Entry(FormatUtils.toFloatOrZero(raceCursor.getString(0)), FormatUtils.toFloatOrZero(raceCursor.getString(2)) ));

                        runnerUpPoints.add(new Entry(FormatUtils.toFloatOrZero(raceCursor.getString(0)), FormatUtils.toFloatOrZero(raceCursor.getString(3)) ));

                        leaderGap.add(new Entry(FormatUtils.toFloatOrZero(raceCursor.getString(0)), gap ));

                        // The runner-up's gap line mirrors the leader's, except that a gap within
                        // half a point of zero either way is drawn as 0: a gap of 7 gives -7,
                        // while 0.5 or -0.5 gives 0.
                        if(gap > 0.5 || gap < -0.5 ){
                            runnerUpGap.add(new Entry(FormatUtils.toFloatOrZero(raceCursor.getString(0)), gap * -1f ));
                        }else{
                            runnerUpGap.add(new Entry(FormatUtils.toFloatOrZero(raceCursor.getString(0)), 0 ));
                        }

                    }

                }

                // rowCount also counts the races the filter skipped, so the sets can be built with
                // only their origin entry.
                if(rowCount>0){

                    raceCount = rowCount;

                    // One-decimal value labels, shared by all four sets.
                    IValueFormatter formatter = new IValueFormatter() {
                        private DecimalFormat mFormat = new DecimalFormat("##0.#");
                        @Override
                        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                            return mFormat.format(value);
                        }
                    };

                    // The leader always takes rank 1 in the color lookup and the runner-up rank 2.
                    // The points sets are dashed (16 drawn, 10 gap) with circles in the line color
                    // and a circle legend form, which tells them apart from the solid gap lines.
                    leaderPointsSet = new LineDataSet(leaderPoints, abbreviateName(drivers[0]) + " pts.");
                    leaderPointsSet.setColor(getDriverColor(drivers[0], 1));
                    leaderPointsSet.setCircleColor(getDriverColor(drivers[0], 1));
                    leaderPointsSet.setValueTextSize(9f);
                    leaderPointsSet.setValueFormatter(formatter);
                    leaderPointsSet.enableDashedLine(16f, 10f, 0f);
                    leaderPointsSet.setForm(Legend.LegendForm.CIRCLE);

                    runnerUpPointsSet = new LineDataSet(runnerUpPoints,  abbreviateName(drivers[1]) + " pts.");
                    runnerUpPointsSet.setColor(getDriverColor(drivers[1], 2));
                    runnerUpPointsSet.setCircleColor(getDriverColor(drivers[1], 2));
                    runnerUpPointsSet.setValueTextSize(9f);
                    runnerUpPointsSet.setValueFormatter(formatter);
                    runnerUpPointsSet.enableDashedLine(16f, 10f, 0f);
                    runnerUpPointsSet.setForm(Legend.LegendForm.CIRCLE);

                    // Gap lines are solid at strokeWidth with no circles and are labeled with the
                    // bare abbreviated name, so " pts." marks only the points lines.
                    leaderGapSet = new LineDataSet(leaderGap, abbreviateName(drivers[0]));
                    leaderGapSet.setColor(getDriverColor(drivers[0], 1));
                    leaderGapSet.setValueTextSize(9f);
                    leaderGapSet.setValueFormatter(formatter);
                    leaderGapSet.setLineWidth(strokeWidth);
                    leaderGapSet.setDrawCircles(false);
                    leaderGapSet.setForm(Legend.LegendForm.LINE);

                    runnerUpGapSet = new LineDataSet(runnerUpGap, abbreviateName(drivers[1]));
                    runnerUpGapSet.setColor(getDriverColor(drivers[1], 2));
                    runnerUpGapSet.setValueTextSize(9f);
                    runnerUpGapSet.setValueFormatter(formatter);
                    runnerUpGapSet.setLineWidth(strokeWidth);
                    runnerUpGapSet.setDrawCircles(false);
                    runnerUpGapSet.setForm(Legend.LegendForm.LINE);

                }

                raceCursor.close();
                topCursor.close();

            }catch(Exception ex){}

            // Stays 0 when the leader was never ahead on the running gap, and also when an
            // exception occurred before any gap above 0 was recorded.
            return maxDiff;
        }

        /**
         * Runs on the main thread. It draws only when the leader's running gap was above 0 at some
         * race; otherwise the chart keeps whatever data it had. The gap lines are added before the
         * points lines, which sets the legend order.
         */
        protected void renderRivalryChart(Float result) {

            if(result>0){
                try{

                    IAxisValueFormatter xAxisFormatter = new IAxisValueFormatter() {
                        private DecimalFormat mFormat = new DecimalFormat("#0.#");
                        @Override
                        public String getFormattedValue(float value, AxisBase axis) {
                            return mFormat.format(value);
                        }
                    };

                    XAxis xAxis = chart.getXAxis();
                    xAxis.setGranularity(1f);
                    xAxis.setValueFormatter(xAxisFormatter);
                    xAxis.setTextColor(Color.GRAY);

                    chart.getAxisLeft().setTextColor(Color.GRAY);
                    chart.getAxisRight().setTextColor(Color.GRAY);

                    List dataSets = new ArrayList<>();

                    // A set is still null here only if the race query returned no rows.
                    if(leaderGapSet != null) dataSets.add(leaderGapSet);
                    if(runnerUpGapSet != null) dataSets.add(runnerUpGapSet);
                    if(leaderPointsSet != null) dataSets.add(leaderPointsSet);
                    if(runnerUpPointsSet != null) dataSets.add(runnerUpPointsSet);

                    Legend legend = chart.getLegend();
                    legend.setEnabled(true);
                    legend.setWordWrapEnabled(true);
                    legend.setTextSize(12f);
                    legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);

                    LineData data = new LineData(dataSets);
                    chart.setData(data);
                    chart.invalidate();

                }catch(Exception ex){}
            }

        }

        /**
         * Casts the raw parameters through to the typed load method; onPostExecute unboxes its
         * result the same way.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return loadRivalryData((Void[]) params);
        }
        @Override
        protected void onPostExecute(Object result) {
            renderRivalryChart((Float) result);
        }
    }

    /**
     * Same two-query rivalry as DriverRivalryTask, but each race value is the sum of the points
     * scored by all of a team's drivers, and labels use full team names.
     */
    private class TeamRivalryTask extends AsyncTask {
        LineDataSet leaderPointsSet;
        LineDataSet runnerUpPointsSet;
        LineDataSet leaderGapSet;
        LineDataSet runnerUpGapSet;

        int raceCount = 0;

        Context context;

        public TeamRivalryTask(Context context){
            this.context=context;
        }

        protected Float loadRivalryData(Void ... params) {

            float maxDiff=0;
            String sql="";

            try{

                Cursor topCursor;

                if(seasonMode==1){
                    sql = "select name from teams "+
                            " order by points desc, best_pos, best_pos_gp limit 2 ";
                    // Current-season ranking for teams: points, then best_pos, then best_pos_gp,
                    // the last one ascending here.
                    topCursor = context.getContentResolver().query(DbContract.historySumUri, null,sql, null, null);
                }else{
                    sql = "select team_f from ochamp where type = 2 and season = ? "+
                            " order by pos limit 2 ";
                    topCursor = context.getContentResolver().query(DbContract.historySumUri, null,sql,
                            new String[]{year}, null);
                }

                // Anything other than exactly two teams ends the method with 0, so
                // renderRivalryChart draws nothing.
                if(topCursor.getCount()!=2) {
                    topCursor.close();
                    return 0f;
                }

                String[] teams = new String[2];
                topCursor.moveToNext();
                teams[0] = topCursor.getString(0);
                topCursor.moveToNext();
                teams[1] = topCursor.getString(0);

                Cursor raceCursor;

                if(seasonMode==1){
                    // Each subquery adds up the points of every res_type 5 result for that team in
                    // that race; Coalesce turns a race with no rows into 0.
                    sql = "select nr, Coalesce(r_win,''), "+
                            " Coalesce((select sum(points) from results where id_race = races.nr and res_type = 5 and team_f = ?),0), "+
                            " Coalesce((select sum(points) from results where id_race = races.nr and res_type = 5 and team_f = ?),0) "+
                            " from races order by 1 ";
                    raceCursor = context.getContentResolver().query(DbContract.historySumUri, null,sql,
                            teams, null);
                }else{
                    // Year mode sums ores points per race and team; column 1 is ocal's driver
                    // column, used as the same race filter as in the driver task.
                    sql = "select nr, driver, "+
                            " Coalesce((select sum(points) from ores where id_ocal = ocal._id and team_f = ?),0), "+
                            " Coalesce((select sum(points) from ores where id_ocal = ocal._id and team_f = ?),0) "+
                            " from ocal where season = ? "+
                            "order by nr ";
                    raceCursor = context.getContentResolver().query(DbContract.historySumUri, null,sql,
                            new String[]{teams[0], teams[1], year}, null);
                }

                List<Entry> leaderPoints = new ArrayList<>();
                leaderPoints.add(new Entry(0f,0f));

                List<Entry> runnerUpPoints = new ArrayList<>();
                runnerUpPoints.add(new Entry(0f,0f));

                List<Entry> leaderGap = new ArrayList<>();
                leaderGap.add(new Entry(0f,0f));

                List<Entry> runnerUpGap = new ArrayList<>();
                runnerUpGap.add(new Entry(0f,0f));

                float gap = 0;
                int rowCount=0;

                while (raceCursor.moveToNext()) {
                    rowCount++;

                    // Races whose column 1 is shorter than two characters add nothing to the gap
                    // or to any line.
                    if( raceCursor.getString(1).length()>1 ){

                        // A race with team sums of 43 against 33 adds 10 to the running gap.
                        gap += FormatUtils.toFloatOrZero( raceCursor.getString(2) ) - FormatUtils.toFloatOrZero( raceCursor.getString(3) );
                        if(gap > maxDiff) maxDiff = gap;

                        leaderPoints.add(new Entry(FormatUtils.toFloatOrZero(raceCursor.getString(0)), FormatUtils.toFloatOrZero(raceCursor.getString(2)) ));

                        runnerUpPoints.add(new Entry(FormatUtils.toFloatOrZero(raceCursor.getString(0)), FormatUtils.toFloatOrZero(raceCursor.getString(3)) ));

                        leaderGap.add(new Entry(FormatUtils.toFloatOrZero(raceCursor.getString(0)), gap ));

                        // Near-zero gaps are drawn as 0 on the runner-up's mirror line, as in the
                        // driver task.
                        if(gap > 0.5 || gap < -0.5 ){
                            runnerUpGap.add(new Entry(FormatUtils.toFloatOrZero(raceCursor.getString(0)), gap * -1f ));
                        }else{
                            runnerUpGap.add(new Entry(FormatUtils.toFloatOrZero(raceCursor.getString(0)), 0 ));
                        }

                    }

                }

                if(rowCount>0){

                    raceCount = rowCount;

                    IValueFormatter formatter = new IValueFormatter() {
                        private DecimalFormat mFormat = new DecimalFormat("##0.#");
                        @Override
                        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                            return mFormat.format(value);
                        }
                    };

                    // Team labels are used in full, followed by " pts.", and colors come from
                    // getTeamColor with rank 1 for the leader and 2 for the runner-up.
                    leaderPointsSet = new LineDataSet(leaderPoints, teams[0] + " pts.");
                    leaderPointsSet.setColor(getTeamColor(teams[0], 1));
                    leaderPointsSet.setCircleColor(getTeamColor(teams[0], 1));
                    leaderPointsSet.setValueTextSize(9f);
                    leaderPointsSet.setValueFormatter(formatter);
                    leaderPointsSet.enableDashedLine(16f, 10f, 0f);
                    leaderPointsSet.setForm(Legend.LegendForm.CIRCLE);

                    runnerUpPointsSet = new LineDataSet(runnerUpPoints,  teams[1] + " pts.");
                    runnerUpPointsSet.setColor(getTeamColor(teams[1], 2));
                    runnerUpPointsSet.setCircleColor(getTeamColor(teams[1], 2));
                    runnerUpPointsSet.setValueTextSize(9f);
                    runnerUpPointsSet.setValueFormatter(formatter);
                    runnerUpPointsSet.enableDashedLine(16f, 10f, 0f);
                    runnerUpPointsSet.setForm(Legend.LegendForm.CIRCLE);

                    // The solid gap lines carry the bare team names in the legend.
                    leaderGapSet = new LineDataSet(leaderGap, teams[0]);
                    leaderGapSet.setColor(getTeamColor(teams[0], 1));
                    leaderGapSet.setValueTextSize(9f);
                    leaderGapSet.setValueFormatter(formatter);
                    leaderGapSet.setLineWidth(strokeWidth);
                    leaderGapSet.setForm(Legend.LegendForm.LINE);
                    leaderGapSet.setDrawCircles(false);

                    runnerUpGapSet = new LineDataSet(runnerUpGap, teams[1]);
                    runnerUpGapSet.setColor(getTeamColor(teams[1], 2));
                    runnerUpGapSet.setValueTextSize(9f);
                    runnerUpGapSet.setValueFormatter(formatter);
                    runnerUpGapSet.setLineWidth(strokeWidth);
                    runnerUpGapSet.setForm(Legend.LegendForm.LINE);
                    runnerUpGapSet.setDrawCircles(false);

                }

                raceCursor.close();
                topCursor.close();

            }catch(Exception ex){}

            // The largest positive running gap seen; 0 also covers the case with fewer than two
            // teams.
            return maxDiff;
        }

        /**
         * Draws only when result is above 0, adding the gap lines first and then the points lines,
         * as in the driver rivalry task.
         */
        protected void renderRivalryChart(Float result) {

            if(result>0){
                try{

                    IAxisValueFormatter xAxisFormatter = new IAxisValueFormatter() {
                        private DecimalFormat mFormat = new DecimalFormat("#0.#");
                        @Override
                        public String getFormattedValue(float value, AxisBase axis) {
                            return mFormat.format(value);
                        }
                    };

                    XAxis xAxis = chart.getXAxis();
                    xAxis.setGranularity(1f);
                    xAxis.setValueFormatter(xAxisFormatter);
                    xAxis.setTextColor(Color.GRAY);

                    chart.getAxisLeft().setTextColor(Color.GRAY);
                    chart.getAxisRight().setTextColor(Color.GRAY);

                    List dataSets = new ArrayList<>();

                    // Sets left null, because the race query returned no rows, are skipped.
                    if(leaderGapSet != null) dataSets.add(leaderGapSet);
                    if(runnerUpGapSet != null) dataSets.add(runnerUpGapSet);
                    if(leaderPointsSet != null) dataSets.add(leaderPointsSet);
                    if(runnerUpPointsSet != null) dataSets.add(runnerUpPointsSet);

                    Legend legend = chart.getLegend();
                    legend.setEnabled(true);
                    legend.setWordWrapEnabled(true);
                    legend.setTextSize(12f);
                    legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);

                    LineData data = new LineData(dataSets);
                    chart.setData(data);
                    chart.invalidate();

                }catch(Exception ex){}
            }

        }

        /**
         * Passes the load method's Float through the untyped AsyncTask to onPostExecute on the
         * main thread.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return loadRivalryData((Void[]) params);
        }
        @Override
        protected void onPostExecute(Object result) {
            renderRivalryChart((Float) result);
        }
    }
}
