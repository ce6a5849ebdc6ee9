/*
 * Shows the calendar rows held in the shared app state as a list, and styles each row either as a
 * section header or as an entry with a rank, source text, photo and flag. populateList builds a
 * CategoryAdapter whose row count comes from stats.buildCalendarIndexes(). Its getView reads each
 * row's data from stats.calendarRows at the same position, so the two must line up.
 * onActivityCreated creates the SimpleViewBuilder before populating the list, because getView
 * needs it. Clicking a labelled row passes that row's content to the host activity through
 * OnCategorySelectedListener, which onAttach requires the host to implement.
 */
package lt.jalvazo.gpstats;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import lt.jalvazo.f1results.R;
import app.stats.StatsSummary;
import app.ui2.SimpleViewBuilder;
import app.util.ImageUrls;

public class CategoryListFragment extends ListFragment {

   /**
    * Copied from MainActivity.appState once, when the class is first loaded, so a later
    * reassignment of appState is not seen here.
    */
   public static final NewsUpdater stats;
   /**
    * Created in onActivityCreated, and every getView call styles its row through it, so no row may
    * be drawn before it exists.
    */
   private SimpleViewBuilder imageLoader;
   private ArrayAdapter adapter;

   static {
      stats = MainActivity.appState;
   }
   public interface OnCategorySelectedListener {
      public void onItemSelected(String selectedName);
   }

   OnCategorySelectedListener listener;

   /**
    * Needs the fragment's view to exist, as setListShown does. A null or empty calendarRows leaves
    * the list with no adapter at all.
    */
   public void populateList() {
      setListShown(true);
      if (stats.calendarRows == null || stats.calendarRows.isEmpty()) {
         adapter = null;
         setListAdapter(adapter);
      } else {
         // The String array only sets how many rows the adapter reports. getView takes each row's
         // data from calendarRows by position, so calendarRows must hold at least as many entries
         // as the array.
         adapter = new CategoryAdapter(getActivity(),
                 R.layout.fragment_stats_row,
                 R.id.s_name_textView,
                 stats.buildCalendarIndexes()
         );
         setListAdapter(adapter);
      }
   }
   @Override
   public void onStop() {
      super.onStop();
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Built before populateList so the adapter's getView can use it. getView() here is the
      // fragment's already created root view.
      imageLoader = new SimpleViewBuilder(getActivity(), getView());
      populateList();
   }
   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      try {
         // The host activity must implement the interface; otherwise attaching fails with a
         // ClassCastException that carries the message below.
         listener = (OnCategorySelectedListener) context;
      }
      catch (ClassCastException e) {
         throw new ClassCastException(context.toString() + " must implement OnSelectedListener");
      }
   }
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Keeps this instance, and its adapter and loader fields, across configuration changes.
      setRetainInstance(true);
      // Starts with no adapter. The list is filled once onActivityCreated calls populateList.
      setListAdapter(null);
   }
   @Override
   public void onPause() {
      super.onPause();
   }
   @Override
   public void onListItemClick(ListView l, View v, final int position, long id) {
   }
   @Override
   public void onResume() {
      super.onResume();
   }

   /**
    * Holds the child views of one row, plus the name that the row's click listener reports.
    */
   private static class CategoryViewHolder {
      String name;
      TextView titleView;
      TextView countView;
      TextView infoView;
      ImageView photoView;
      ImageView flagView;
      RelativeLayout rowLayout;
   };

   /**
    * An inner class, so it reaches stats, imageLoader, listener and getResources() of the
    * enclosing fragment.
    */
   private class CategoryAdapter extends ArrayAdapter {
      /**
       * Fetched when the adapter is built, which needs the fragment to be attached.
       */
      AssetManager assets = getResources().getAssets();

      public CategoryAdapter(Context context, int layout, int textViewResId,
                             String[] objects) {
         super(context, layout, textViewResId, objects);
      }
      @Override
      public View getView(int pos, View v, ViewGroup parent) {
         CategoryViewHolder holder;

         // Read outside the try block, so a position past the end of calendarRows throws out of
         // getView instead of being caught.
         final StatsSummary item = (StatsSummary) stats.calendarRows.get(pos);

         // A view without a tag gets a new holder. super.getView inflates or reuses the row and
         // writes the index string into s_name_textView, which is overwritten below.
         if (v == null || v.getTag() == null) {
            holder = new CategoryViewHolder();
            v = super.getView(pos, v, parent);
            holder.titleView = (TextView) v.findViewById(R.id.s_name_textView);
            holder.countView = (TextView) v.findViewById(R.id.s_count_textView);
            holder.photoView = (ImageView) v.findViewById(R.id.s_foto_imageView);
            holder.flagView = (ImageView) v.findViewById(R.id.s_flag_imageView);
            holder.infoView = (TextView) v.findViewById(R.id.s_info_textView);
            holder.rowLayout = (RelativeLayout) v.findViewById(R.id.Rl_row);
         } else {
            holder = (CategoryViewHolder) v.getTag();
         }
         try {
            // A recycled row still holds the click listener of the row it showed before. Only
            // labelled rows below get one again.
            v.setOnClickListener(null);
            v.setClickable(false);
            // Stored on the holder so that the click listener reads it when the row is tapped.
            holder.name = item.getContent();
            // Section header rows
            if (holder.name.contains("Drivers") ||
                    holder.name.contains("Teams") ||
                    holder.name.contains("Engines")
                    ) {
               // The header test is a case-sensitive substring match, so "Top Teams" is a header
               // but "teams" is not. Headers get italic black text, an empty count, a hidden info
               // line and the PagerUnd background.
               holder.titleView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
               imageLoader.into(holder.titleView).text(item.getContent())
                       .textColor(Color.BLACK);
               holder.countView.setText("");
               imageLoader.into(holder.infoView).gone();
               imageLoader.into(holder.rowLayout).backgroundColor(getResources().getColor(R.color.PagerUnd));
            } else {
               // Every style property set for headers is set again here, so a recycled header row
               // does not keep its look. For example, clicks 3 and content "Name" give the title
               // "3. Name".
               holder.titleView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
               imageLoader.into(holder.titleView)
                       .text(String.valueOf(item.getClicks()) + ". " + item.getContent())
                       .textColor(Color.RED);

               holder.countView.setText(String.valueOf(item.getRank()));
               imageLoader.into(holder.infoView).text(item.getSource()).visible();
               imageLoader.into(holder.rowLayout).backgroundColor(Color.WHITE);
            }

            // Only a row with a non-empty label can be clicked and shows a photo and a flag.
            if (item.getLabel().length() > 0) {
               v.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     // Reads holder.name at click time rather than the value it had when the
                     // listener was set.
                     listener.onItemSelected(holder.name);
                  }
               });
               Bitmap placeholder = imageLoader.getBitmap(R.drawable.no_photo);
               imageLoader.into(holder.photoView).load(
                       ImageUrls.driverPhotoUrl(holder.name, assets, getActivity(), false),
                       true, true,
                       0, R.drawable.no_photo, placeholder, -2)
                       .height(60).width(60);
               // The label is lowercased and its spaces become underscores, so the label "Great
               // Britain" loads "flags/great_britain.png" from the assets.
               String path = "flags/" + item.getLabel().toLowerCase()
                       .replaceAll(" ", "_") + ".png";
               imageLoader.into(holder.flagView).image(ImageUrls.loadDrawable(path, getResources().getAssets())).height(18);
            } else {  // No label: collapse the photo and flag views
               // Without this, a recycled view would keep the photo and flag sizes of the labelled
               // row it showed before.
               imageLoader.into(holder.photoView).height(0).width(0);
               imageLoader.into(holder.flagView).height(0);
            }
         } catch (Exception e) { }
         return v;
      }

   }
}
