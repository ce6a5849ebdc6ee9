/*
 * Receives ModelFragment's picks and starts the next screen. A model year becomes a page index in
 * the static seasonIndex before ModelsActivity starts. A year range goes to ODecActivity together
 * with the whole list.
 */
package lt.jalvazo.gpstats;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.util.FormatUtils;
import lt.jalvazo.f1results.R;

/**
 * Hosts ModelFragment's list: model years (opens ModelsActivity) or, in history mode, year ranges
 * (opens ODecActivity).
 */
public class ModelActivity extends AppCompatActivity implements ModelFragment.ModelSelectionListener
{
    /** Which list ModelFragment shows: hist_years when true, model_years when false. */
    public static boolean historyMode;
    /** The page ModelsActivity opens at. */
    public static int seasonIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model);
    }

    @Override
    public void onModelSelected(int position)
    {
        // The same year-to-page rule as OCalActivity and StatsActivity.
        int year=FormatUtils.toIntOrZero(getResources().getStringArray(R.array.model_years)[position]);
        // Years after 1976 subtract 1953 and the rest subtract 1952, so 1980 gives 27 and 1970
        // gives 18.
        seasonIndex=(year>1976) ? year-1953 : year-1952;
        startActivity(new Intent(this, ModelsActivity.class));
    }

    @Override
    public void onHistoryModelSelected(int position, String[] years)
    {
        // ODecActivity gets POS, COUNT and YEARS: the tapped index, the list length and the list
        // itself.
        Intent intent=new Intent(this, ODecActivity.class);
        intent.putExtra("POS", position);
        intent.putExtra("COUNT", years.length);
        intent.putExtra("YEARS", years);
        startActivity(intent);
    }
}
