/*
 * Builds a fixed screen of thirteen picture tiles. Each tile loads its image through
 * SimpleViewBuilder and reports a hard-coded index to the host activity when tapped. onAttach
 * requires the host to implement OnStatSelectedListener, and onCreateView inflates the layout,
 * wires every tile and then calls restoreScrollPosition. That method uses MainActivity.tabMode, a
 * static value shared with the activity, to post a one-time scroll to the top or the bottom, and
 * then resets the value to 0.
 */
package lt.jalvazo.gpstats;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import lt.jalvazo.f1results.R;
import app.ui2.SimpleViewBuilder;
import app.util.ImageUrls;

public class StatsOverviewFragment extends Fragment {
   /**
    * Bound to the inflated view in onCreateView, so it can find the tiles by id.
    */
   private SimpleViewBuilder imageLoader;

   /**
    * The host activity, set in onAttach; every tile click is routed to it.
    */
   OnStatSelectedListener listener;

   public interface OnStatSelectedListener {
      public void onStatSelected(int index);
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      try {
         // The host must implement OnStatSelectedListener; otherwise attaching fails with the
         // ClassCastException below.
         listener = (OnStatSelectedListener) context;
      }
      catch (ClassCastException e) {
         throw new ClassCastException(context.toString() + " must implement OnSelectedListener");
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflated without attaching to the container; the fragment framework adds the view itself.
      View view = inflater.inflate(R.layout.fragment_sta, container, false);
      imageLoader = new SimpleViewBuilder(getActivity(), view);

      // Populate stats
      AssetManager assets = getResources().getAssets();
      // Decoded once and shared as the placeholder of all thirteen image loads.
      Bitmap placeholder = imageLoader.getBitmap(R.drawable.rounded);

      imageLoader.into(R.id.sta_wc_imageView).load(
              ImageUrls.drawable2017Url("world_champions.jpg", assets, getActivity(), false),
              true, true,
              0, R.drawable.rounded, placeholder, -2);
      // The listener goes on the tile's container, not on its image, so a tap anywhere on the tile
      // counts.
      imageLoader.into(R.id.sta_wc_ll).getView().setOnClickListener(new StatClickListener(1));

      imageLoader.into(R.id.sta_mc_imageView).load(
              ImageUrls.drawable2017Url("multiple_champions.jpg", assets, getActivity(), false),
              true, true,
              0, R.drawable.rounded, placeholder, -2);
      imageLoader.into(R.id.sta_mc_ll).getView().setOnClickListener(new StatClickListener(2));

      imageLoader.into(R.id.sta_mw_imageView).load(
              ImageUrls.drawable2017Url("wins.jpg", assets, getActivity(), false),
              true, true,
              0, R.drawable.rounded, placeholder, -2);
      imageLoader.into(R.id.sta_mw_ll).getView().setOnClickListener(new StatClickListener(5));

      imageLoader.into(R.id.sta_mp_imageView).load(
              ImageUrls.drawable2017Url("pole_positions.jpg", assets, getActivity(), false),
              true, true,
              0, R.drawable.rounded, placeholder, -2);
      imageLoader.into(R.id.sta_mp_ll).getView().setOnClickListener(new StatClickListener(6));

      imageLoader.into(R.id.sta_ml_imageView).load(
              ImageUrls.drawable2017Url("fastest_laps.jpg", assets, getActivity(), false),
              true, true,
              0, R.drawable.rounded, placeholder, -2);
      imageLoader.into(R.id.sta_ml_ll).getView().setOnClickListener(new StatClickListener(7));

      imageLoader.into(R.id.sta_mpd_imageView).load(
              ImageUrls.drawable2017Url("podiums.jpg", assets, getActivity(), false),
              true, true,
              0, R.drawable.rounded, placeholder, -2);
      imageLoader.into(R.id.sta_mpd_ll).getView().setOnClickListener(new StatClickListener(8));

      imageLoader.into(R.id.sta_mg_imageView).load(
              ImageUrls.drawable2017Url("grands_prix.jpg", assets, getActivity(), false),
              true, true,
              0, R.drawable.rounded, placeholder, -2);
      imageLoader.into(R.id.sta_mg_ll).getView().setOnClickListener(new StatClickListener(9));

      imageLoader.into(R.id.sta_mpt_imageView).load(
              ImageUrls.drawable2017Url("points.jpg", assets, getActivity(), false),
              true, true,
              0, R.drawable.rounded, placeholder, -2);
      imageLoader.into(R.id.sta_mpt_ll).getView().setOnClickListener(new StatClickListener(10));

      imageLoader.into(R.id.sta_bm_imageView).load(
              ImageUrls.drawable2017Url("best_cars.jpg", assets, getActivity(), false),
              true, true,
              0, R.drawable.rounded, placeholder, -2);
      // The indexes are fixed per tile and are not in tile order (31, 32, 33, then 11 and 34); the
      // host decides what each one means.
      imageLoader.into(R.id.sta_bm_ll).getView().setOnClickListener(new StatClickListener(31));

      imageLoader.into(R.id.sta_df_imageView).load(
              ImageUrls.drawable2017Url("fatalities.jpg", assets, getActivity(), false),
              true, true,
              0, R.drawable.rounded, placeholder, -2);
      imageLoader.into(R.id.sta_df_ll).getView().setOnClickListener(new StatClickListener(32));

      imageLoader.into(R.id.sta_nw_imageView).load(
              ImageUrls.drawable2017Url("national_wins.jpg", assets, getActivity(), false),
              true, true,
              0, R.drawable.rounded, placeholder, -2);
      imageLoader.into(R.id.sta_nw_ll).getView().setOnClickListener(new StatClickListener(33));

      imageLoader.into(R.id.sta_1w_imageView).load(
              ImageUrls.drawable2017Url("one_time_wins.jpg", assets, getActivity(), false),
              true, true,
              0, R.drawable.rounded, placeholder, -2);
      imageLoader.into(R.id.sta_1w_ll).getView().setOnClickListener(new StatClickListener(11));

      imageLoader.into(R.id.sta_ores_imageView).load(
              ImageUrls.drawable2017Url("1950_2016.jpg", assets, getActivity(), false),
              true, true,
              0, R.drawable.rounded, placeholder, -2);
      imageLoader.into(R.id.sta_ores_ll).getView().setOnClickListener(new StatClickListener(34));

      // getView() is still null inside onCreateView, so the freshly inflated view is passed in.
      restoreScrollPosition(view);

      return view;
   }

   private class StatClickListener implements View.OnClickListener {
      /**
       * The value that one tile's listener hands to onStatSelected.
       */
      int statIndex;

      public StatClickListener(int statIndex) {
         this.statIndex = statIndex;
      }

      @Override
      public void onClick(View v) {
         listener.onStatSelected(statIndex);
      }
   }

   /**
    * Kept as a field so the posted runnables can reach it after this method returns.
    */
   ScrollView scrollView;

   /**
    * A null argument falls back to getView(). Nothing happens unless MainActivity.tabMode is
    * positive and the scroll view is found.
    */
   public void restoreScrollPosition(View inflatedView) {
      if (inflatedView == null) {
         inflatedView = getView();
      }
      if (MainActivity.tabMode > 0 && inflatedView != null) {
         // Without a scroll view in the layout, tabMode is left as it is, so a later call can
         // still apply it.
         scrollView = inflatedView.findViewById(R.id.sta_scrollView);
         if (scrollView != null) {
            Runnable runnable;
            // Mode 2 scrolls to the bottom, any other positive mode to the top
            if (MainActivity.tabMode == 2) {
               runnable = new Runnable(){
                  @Override
                  public void run() {
                     // The bottom of the scroll view's single child is the furthest scroll offset.
                     // For example, content 2400 pixels tall scrolls to y 2400, and ScrollView
                     // limits the offset to the largest one it can reach.
                     scrollView.scrollTo(0, scrollView.getChildAt(0).getBottom());
                  }
               };
            }
            else {
               runnable = new Runnable(){
                  @Override
                  public void run() {
                     scrollView.scrollTo(0, scrollView.getTop());
                  }
               };
            }
            // Posting runs the scroll after the pending layout pass, when the child's size is
            // known.
            scrollView.post(runnable);
            // Resetting the mode makes the scroll happen once; later calls do nothing until
            // MainActivity sets tabMode positive again.
            MainActivity.tabMode = 0;
         }
      }
   }
}
