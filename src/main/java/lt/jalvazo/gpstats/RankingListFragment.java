/*
 * Shows the standing rows held in the shared app state as a list, and styles each one either as a
 * section header or as a ranked entry with a photo and a flag. populateList creates a
 * RankingAdapter sized by stats.buildStandingIndexes(). Its getView pulls each row's data from
 * stats.standingRows by the same position. The SimpleViewBuilder is made in onActivityCreated just
 * before the list is populated, since every row is styled through it. Tapping a labelled row sends
 * the row's content to the host activity, which onAttach requires to implement
 * OnItemSelectedListener.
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

public class RankingListFragment extends ListFragment {

   /**
    * Taken from MainActivity.appState once, at class load time; a later change to appState does
    * not reach this field.
    */
   public static final NewsUpdater stats;
   /**
    * Assigned in onActivityCreated and used by every getView call, so rows can only be drawn after
    * that.
    */
   private SimpleViewBuilder imageLoader;
   private ArrayAdapter adapter;

   static {
      stats = MainActivity.appState;
   }

   public interface OnItemSelectedListener {
      public void onItemSelected(String selectedName);
   }

   OnItemSelectedListener listener;

   /**
    * Requires the fragment's view, as setListShown does. With no standing rows, the list is given
    * a null adapter.
    */
   public void populateList() {
      setListShown(true);
      if (stats.standingRows == null || stats.standingRows.isEmpty()) {
         adapter = null;
         setListAdapter(adapter);
      } else {
         // The array fixes only the adapter's row count. getView reads rows from standingRows,
         // which therefore needs at least that many entries.
         adapter = new RankingAdapter(getActivity(),
                 R.layout.fragment_stats_row,
                 R.id.s_name_textView,
                 stats.buildStandingIndexes()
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
      // Must be set before populateList, because getView uses it for every row.
      imageLoader = new SimpleViewBuilder(getActivity(), getView());
      populateList();
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      try {
         // A host activity that does not implement OnItemSelectedListener makes attaching fail
         // with the ClassCastException below.
         listener = (OnItemSelectedListener) context;
      }
      catch (ClassCastException e) {
         throw new ClassCastException(context.toString() + " must implement OnSelectedListener");
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The instance, and with it the adapter and loader fields, survives configuration changes.
      setRetainInstance(true);
      // No adapter is set until onActivityCreated fills the list.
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
    * Child views of one row, plus the name that its click listener sends to the host.
    */
   private static class RankingViewHolder {
      String name;
      TextView titleView;
      TextView countView;
      TextView infoView;
      ImageView photoView;
      ImageView flagView;
      RelativeLayout rowLayout;
   };

   /**
    * Non-static, so it can use the fragment's stats, imageLoader, listener and resources.
    */
   private class RankingAdapter extends ArrayAdapter {
      /**
       * Looked up when the adapter is constructed, so the fragment has to be attached then.
       */
      AssetManager assets = getResources().getAssets();

      public RankingAdapter(Context context, int layout, int textViewResId,
                            String[] objects) {
         super(context, layout, textViewResId, objects);
      }

      @Override
      public View getView(int pos, View v, ViewGroup parent) {
         RankingViewHolder holder;

         // Outside the try block, so a bad position in standingRows is not swallowed.
         final StatsSummary item = (StatsSummary) stats.standingRows.get(pos);

         // Untagged views get a fresh holder. super.getView also writes the index string into
         // s_name_textView, and the code below replaces that text.
         if (v == null || v.getTag() == null) {
            holder = new RankingViewHolder();
            v = super.getView(pos, v, parent);
            holder.titleView = (TextView) v.findViewById(R.id.s_name_textView);
            holder.countView = (TextView) v.findViewById(R.id.s_count_textView);
            holder.photoView = (ImageView) v.findViewById(R.id.s_foto_imageView);
            holder.flagView = (ImageView) v.findViewById(R.id.s_flag_imageView);
            holder.infoView = (TextView) v.findViewById(R.id.s_info_textView);
            holder.rowLayout = (RelativeLayout) v.findViewById(R.id.Rl_row);
         } else {
            holder = (RankingViewHolder) v.getTag();
         }
         try {
            // A recycled row still holds the click listener of the row it showed before. Only
            // labelled rows below get one again.
            v.setOnClickListener(null);
            v.setClickable(false);
            holder.name = item.getContent();
            // Section header rows
            if (holder.name.equalsIgnoreCase("drivers") ||
                    holder.name.equalsIgnoreCase("teams") ||
                    holder.name.equalsIgnoreCase("engines")
                    ) {
               // The header test is an exact, case-insensitive comparison, so "DRIVERS" is a
               // header but "Drivers 2016" is not. Headers show italic black text, no count, no
               // info line and the PagerUnd background.
               holder.titleView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
               imageLoader.into(holder.titleView).text(item.getContent())
                       .textColor(Color.BLACK);
               holder.countView.setText("");
               imageLoader.into(holder.infoView).gone();
               imageLoader.into(holder.rowLayout)
                       .backgroundColor(getResources().getColor(R.color.PagerUnd));
            } else {
               // Each property the header branch sets is set again for entries, so a recycled row
               // loses its header look. For example, clicks 1 and content "Name" show "1. Name",
               // with the rank in the count view.
               holder.titleView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
               imageLoader.into(holder.titleView)
                       .text(String.valueOf(item.getClicks()) + ". " + item.getContent())
                       .textColor(Color.RED);

               holder.countView.setText(String.valueOf(item.getRank()));
               imageLoader.into(holder.infoView).text(item.getSource()).visible();
               imageLoader.into(holder.rowLayout).backgroundColor(Color.WHITE);
            }

            // Only a row with a non-empty label becomes clickable and gets a photo and a flag.
            if (item.getLabel().length() > 0) {
               v.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     // Uses holder.name as it stands when the row is tapped.
                     listener.onItemSelected(holder.name);
                  }
               });
               Bitmap placeholder = imageLoader.getBitmap(R.drawable.no_photo);
               imageLoader.into(holder.photoView).load(
                       ImageUrls.driverPhotoUrl(holder.name, assets, getActivity(), false),
                       true, true,
                       0, R.drawable.no_photo, placeholder, -2)
                       .height(60).width(60);
               // For example, the label "New Zealand" becomes "flags/new_zealand.png" in the
               // assets.
               String path = "flags/" + item.getLabel().toLowerCase()
                       .replaceAll(" ", "_") + ".png";
               imageLoader.into(holder.flagView).image(ImageUrls.loadDrawable(path, getResources().getAssets()))
                       .height(18);
            } else {  // No label: collapse the photo and flag views
               // Zero sizes keep a reused view from showing the previous row's photo and flag.
               imageLoader.into(holder.photoView).height(0).width(0);
               imageLoader.into(holder.flagView).height(0);
            }
         } catch (Exception e) { }
         return v;
      }
   }
}
