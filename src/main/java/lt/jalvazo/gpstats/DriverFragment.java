/*
 * Shows one driver's profile inside a fragment. onCreateView reads the driver's name and flags
 * from the arguments and, if there is something to look up, starts DriverLoadTask. The task
 * queries the drivers content provider in the background and fills the layout on the UI thread
 * through the AQuery wrapper `views`. The death details, the death-video thumbnail and the
 * current-season rows are shown or hidden depending on the `fatal` argument and the row's
 * `cur_season` value. onPause cancels the task, and the task closes its cursor on both the finish
 * path and the cancel path.
 */
package lt.jalvazo.gpstats;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;
import app.util.DateUtils;
import app.util.FormatUtils;
import app.util.ImageUrls;

public class DriverFragment extends Fragment {

	/**
	 * Shared state held by MainActivity; onPostExecute writes the driver's web-site and twitter
	 * links into it for other screens to read.
	 */
	final NewsUpdater appState = MainActivity.appState;
	/**
	 * Created only when a load is started, so it stays null if onCreateView found neither a name
	 * nor an id.
	 */
	AQuery views;
	long driverId;
	String driverName;
	String driverFullName;
	boolean fatal;
	/**
	 * Holds the 11-character video id once trimmed; the click listeners read this field when they
	 * fire, not when they are created.
	 */
	String dieVideo;
	DriverLoadTask loadTask;
	DriverSelectListener listener;

	// Container Activity must implement this interface
	public interface DriverSelectListener {
		void openVideo(String videoId, boolean longClick);
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The host activity must implement DriverSelectListener, because the video thumbnail's
			// click handlers call it; any other host fails here at attach time.
			listener = (DriverSelectListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnSelectedListener");
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driver, container, false);

		// The id defaults to 0 and missing strings become empty strings, so the check below never
		// sees null.
		driverId = getArguments().getLong("DR_ID", 0L);
		driverName = getArguments().getString("DR_NAME");
		driverFullName = getArguments().getString("DR_NAME_FULL");
		fatal = getArguments().getBoolean("FATAL");
		if(driverFullName==null)
			driverFullName="";
		if(driverName==null)
			driverName="";
		// A load is started only when a name or a positive id was passed; otherwise the inflated
		// layout is returned unfilled.
		if(!driverName.isEmpty() || driverId>0){
			views = new AQuery(getActivity(), rootView);
			loadDriver();
		}
		return rootView;
	}

	@Override
	public void onPause() {
		// cancel(true) may interrupt the background query; the cancelled task then runs
		// onCancelled instead of onPostExecute.
		if (loadTask!=null)
			loadTask.cancel(true);
		super.onPause();
	}

	@SuppressWarnings("unchecked")
	public void loadDriver() {
		loadTask = new DriverLoadTask(getActivity());
		// The lookup key is the driver name taken from the arguments, passed as the single
		// parameter params[0].
		loadTask.execute(driverName);
	}

	private class DriverLoadTask extends AsyncTask<String, Void, Boolean> { 

		Context context;
		Cursor c;
		
		public DriverLoadTask(Context context) {
			super();
			this.context = context;
		}

		/**
		 * Runs off the UI thread. It leaves the cursor open and positioned on the first matching
		 * row so onPostExecute can read it; the result is false when the query returns no cursor
		 * or no rows.
		 */
		protected Boolean doInBackground(String... params) {
			
			// Matches rows whose surname equals the name exactly, with all columns selected; only
			// the first match is used.
			c = context.getContentResolver().query(DbContract.drsUri, new String[]{"*"}, 
					"surname=?", new String[]{params[0]}, null);
			return c!=null? c.moveToFirst(): false;
		}
		
		protected void onPostExecute(Boolean result) {
			
			// On success every value comes from the first row, and `driverId` is overwritten with
			// that row's `_id`.
			if(result) {
				appState.driverWebSiteUrl = c.getString(c.getColumnIndex("web_site"));
				appState.driverTwitterUrl = c.getString(c.getColumnIndex("twitter"));
				// Rewrites the first occurrence of "twitter" in the link to "mobile.twitter".
				if(appState.driverTwitterUrl!=null)appState.driverTwitterUrl = appState.driverTwitterUrl.replaceFirst("twitter", "mobile.twitter");
				int seasonGp			= c.getInt(c.getColumnIndex("s_gp_no"));
				int curSeason			= c.getInt(c.getColumnIndex("cur_season"));
				String drName			= c.getString(c.getColumnIndex("name"));
				driverId 				= c.getLong(c.getColumnIndex("_id"));

				
				// The cached no_photo bitmap is the placeholder while the photo loads and is also
				// used if the load fails.
				Bitmap placeholder = views.getCachedImage(R.drawable.no_photo);
				views.id(R.id.drv_foto_imageView)
				.image(ImageUrls.driverPhotoUrl(drName, getResources().getAssets(), getActivity(), false), true, true, 0,	
							R.drawable.no_photo, placeholder, AQuery.FADE_IN_NETWORK);
				
				
				views.id(R.id.drv_name_textView).text(drName);
		
				String bornDate			= c.getString(c.getColumnIndex("born_date"));
				String dieDate			= c.getString(c.getColumnIndex("die_date"));

				views.id(R.id.drv_born_textView).text(getString(R.string.vv_dob)+" "+bornDate);
				// A living driver gets an age from the birth date alone. A death date gives the
				// age at death, followed by the year of death.
				if(dieDate==null || dieDate.length()==0){
					// Expects three dash-separated numbers, passed in order to DateUtils; for
					// example "1960-04-21" gives 1960, 4, 21. Any other shape shows the label
					// followed directly by "-".
					String[] birthParts = bornDate.split("-");
					if(birthParts !=null && birthParts.length==3){
						String age = DateUtils.ageFromBirthDate(FormatUtils.toIntOrZero(birthParts[0]), 
								FormatUtils.toIntOrZero(birthParts[1]), FormatUtils.toIntOrZero(birthParts[2]));
						views.id(R.id.drv_age_textView).text(getString(R.string.vv_age)+" "+age);
					}else
						views.id(R.id.drv_age_textView).text(getString(R.string.vv_age)+"-");
				}else{
					String[] birthParts = bornDate.split("-");
					String[] deathParts = dieDate.split("-");
					if(birthParts !=null && birthParts.length==3 && deathParts !=null && deathParts.length==3){
						String age = DateUtils.ageBetweenDates(FormatUtils.toIntOrZero(birthParts[0]), 
															FormatUtils.toIntOrZero(birthParts[1]), 
															FormatUtils.toIntOrZero(birthParts[2]),
															FormatUtils.toIntOrZero(deathParts[0]), 
															FormatUtils.toIntOrZero(deathParts[1]), 
															FormatUtils.toIntOrZero(deathParts[2]));
						// deathParts[0] is shown as the year after the age, e.g. "<dage> 34 <in> 1994".
						views.id(R.id.drv_age_textView).text(getString(R.string.vv_dage)+" "+age+" "+getString(R.string.vv_dage_in)+" "+deathParts[0]);
					}else
						views.id(R.id.drv_age_textView).text(getString(R.string.vv_age)+"-");
				}
				views.id(R.id.drv_nat_textView).text(c.getString(c.getColumnIndex("national")));
				// The flag asset name comes from the nation, lower-cased with spaces changed to
				// underscores; for example "New Zealand" gives "flags/new_zealand.png".
				String flag = "flags/"+c.getString(c.getColumnIndex("nation")).toLowerCase().replaceAll(" ", "_")+".png";
				views.id(R.id.drv_flag_imageView).image(ImageUrls.loadDrawable(flag, getResources().getAssets())).visible();
		
				//wc best
				String wcBest = c.getString(c.getColumnIndex("champ_pos"));
				if(wcBest==null)
					wcBest = "-";
				// champ_pos holds semicolon-separated parts. With three or more parts, a first
				// part of "1" shows parts 1 and 2 under the champion label; otherwise it shows the
				// ordinal of part 0 followed by part 2. A null value, or one with fewer parts, is
				// shown unchanged, for example "-".
				String[] champParts = wcBest.split(";");
				String champLabel=getString(R.string.vv_wc_best);
				if(champParts.length > 2){
					if(champParts[0].equalsIgnoreCase("1")){
						wcBest = champParts[1]+champParts[2];
						champLabel=getString(R.string.vv_wc);
					}else
						wcBest = FormatUtils.toOrdinalString(champParts[0])+champParts[2];
				}
				
				views.id(R.id.drv_wc_textView).text(champLabel);
				views.id(R.id.drv_wc_d_textView).text(wcBest);
				
				// The fatal flag comes from the arguments, not the row; it decides whether the
				// death rows, the death photo and the video are shown or all hidden.
				if(fatal){
					views.id(R.id.drv_stat_head_ll).visible();
					views.id(R.id.drv_fat_head_ll).visible();
					views.id(R.id.drv_de_tableRow).visible();
					String dieEvent = c.getString(c.getColumnIndex("die_event"));
					views.id(R.id.drv_de_d_textView).text(dieEvent);
					views.id(R.id.drv_dp_tableRow).visible();
					String diePlace = c.getString(c.getColumnIndex("die_place"));
					views.id(R.id.drv_dp_d_textView).text(diePlace);
					views.id(R.id.drv_dc_tableRow).visible();
					String dieCar = c.getString(c.getColumnIndex("die_car"));
					views.id(R.id.drv_dc_d_textView).text(dieCar);
					String dieNote = c.getString(c.getColumnIndex("die_note"));
					// The note row appears only when the note is non-empty; the other death rows
					// are shown even when their values are null.
					if(dieNote!=null && dieNote.length() > 0){
						views.id(R.id.drv_dn_tableRow).visible();
						views.id(R.id.drv_dn_d_textView).text(dieNote);
					}
					views.id(R.id.progress_ll).visible();
					// The death photo's file name is the first word of the surname, with two fixed
					// name substitutions, lower-cased.
					views.id(R.id.drv_dfoto_imageView).progress(R.id.drv_progress).image("https://files.example/F1/Fatals/"+c.getString(c.getColumnIndex("surname")).split(" ")[0].replace("Trips", "von_trips").replace("Angelis", "de_angelis").toLowerCase()+".jpg", true, true, 0, 0, null, AQuery.FADE_IN_NETWORK, Float.MAX_VALUE).visible();
					
					dieVideo = c.getString(c.getColumnIndex("die_video"));
					// Values shorter than 11 characters show no video. Longer values are trimmed
					// so that only their last 11 characters are kept as the id.
					if(dieVideo!=null && dieVideo.length()>=11){
						views.id(R.id.youtube_imageView).visible();
						AssetManager assets = getResources().getAssets();
						Bitmap loading=views.getCachedImage(R.drawable.empty_trans);
						views.id(R.id.play_imageView).image(ImageUrls.drawableUrl("youtube.png", assets, getActivity(), false), 
								true, true, 0,	R.drawable.empty_trans, loading, AQuery.FADE_IN_NETWORK);
						// keep only the trailing 11-character YouTube video id
						dieVideo = dieVideo.substring(dieVideo.length()-11, dieVideo.length());
						// The video container youtube_rl becomes visible only after the thumbnail
						// has actually loaded; a failed load leaves it hidden.
						BitmapAjaxCallback responseListener = new BitmapAjaxCallback(){
				            @Override
				            public void callback(String response, ImageView imageView, Bitmap loadedBitmap, AjaxStatus status) {
				            	imageView.setImageBitmap(loadedBitmap);
				                if (loadedBitmap != null) {
				                	views.id(imageView).image(loadedBitmap, Float.MAX_VALUE);
				                	views.id(R.id.youtube_rl).visible();
				                }
				            }
				        };
				        views.id(R.id.youtube_imageView)
				        .image("http://img.youtube.com/vi/"+dieVideo+"/hqdefault.jpg", true, true, 0, 0, responseListener)
				        .clicked(new View.OnClickListener(){
	
							@Override
							public void onClick(View v) {
								// A normal click passes false and a long click passes true, so the
								// host can open the video in two different ways.
								listener.openVideo(dieVideo, false);
							}})
							.longClicked(new View.OnLongClickListener(){
	
								@Override
								public boolean onLongClick(View v) {
									listener.openVideo(dieVideo, true);
									return true;
								}
							});
					}
				}else{
					views.id(R.id.drv_stat_head_ll).gone();
					views.id(R.id.drv_fat_head_ll).gone();
					views.id(R.id.drv_de_tableRow).gone();
					views.id(R.id.drv_dp_tableRow).gone();
					views.id(R.id.drv_dc_tableRow).gone();
					views.id(R.id.drv_dn_tableRow).gone();
					views.id(R.id.drv_dfoto_imageView).gone();
					views.id(R.id.progress_ll).gone();
					views.id(R.id.youtube_rl).gone();
				}
	
				// A `cur_season` of 0 means only career figures are shown and every current-season
				// row is hidden; otherwise career and season values are combined.
				if(curSeason==0){
					views.id(R.id.drv_c_stat_head_ll).gone();
					views.id(R.id.drv_c_wins_tableRow).gone();
					views.id(R.id.drv_c_poles_tableRow).gone();
					views.id(R.id.drv_c_laps_tableRow).gone();
					views.id(R.id.drv_c_pods_tableRow).gone();
					
					views.id(R.id.drv_gp_d_textView).text(c.getString(c.getColumnIndex("gp_no")));
					String win = c.getString(c.getColumnIndex("wins"));
					// With no wins, the wins row switches its label and shows the best race finish
					// as an ordinal instead.
					if(FormatUtils.toIntOrZero(win) == 0){
						win = FormatUtils.toOrdinalString(c.getString(c.getColumnIndex("best_race")));
						views.id(R.id.drv_wins_textView).text(getString(R.string.vv_race_best));
					}
					views.id(R.id.drv_wins_d_textView).text(win);
					String poles = c.getString(c.getColumnIndex("poles"));
					if(FormatUtils.toIntOrZero(poles) == 0){
						poles = FormatUtils.toOrdinalString(c.getString(c.getColumnIndex("best_grid")));
						// A best grid of 100 is treated as no recorded grid and shown as "-", as
						// is a null result.
						if(poles==null || poles.equalsIgnoreCase("100th"))
							poles="-";
						views.id(R.id.drv_poles_textView).text(getString(R.string.vv_grid_best));
					}
					views.id(R.id.drv_poles_d_textView).text(poles);
					
					views.id(R.id.drv_laps_d_textView).text(c.getString(c.getColumnIndex("laps")));
					String pods = c.getString(c.getColumnIndex("podiums"));
					views.id(R.id.drv_pods_d_textView).text(pods);
				}else{
					views.id(R.id.drv_c_stat_head_ll).visible();
					views.id(R.id.drv_c_wins_tableRow).visible();
					views.id(R.id.drv_c_poles_tableRow).visible();
					
					int bestPosDr = 		c.getInt(c.getColumnIndex("best_pos_dr"));
		
					String gp = c.getString(c.getColumnIndex("gp_no"));
					if(gp==null)
						gp = "-";
					else
						gp = gp.trim();
					
					String firstGp = c.getString(c.getColumnIndex("first_gp"));
					if(firstGp==null)
						firstGp = "-";
					else
						firstGp = firstGp.trim();
					// gp_no missing or "-" falls back to the season count alone, for example "6
					// (season)", or to "-" when there were no season races. Otherwise the first
					// word of gp_no is added to seasonGp; for example "45" with firstGp "1990" and
					// 6 season races gives "51 (1990-season)".
					if(gp==null || gp.length() <= 0 || gp.equalsIgnoreCase("-")){
						if(seasonGp <= 0){
							gp = "-";
						}else
							gp = seasonGp+" ("+getString(R.string.season)+")";
					}else{
						int careerGp = FormatUtils.toIntOrZero(gp.split(" ")[0].trim());
						gp = (careerGp+seasonGp)+" ("+firstGp+"-"+getString(R.string.season)+")";
					}
					views.id(R.id.drv_gp_d_textView).text(gp);
					String win = c.getString(c.getColumnIndex("wins"));
					String swin = c.getString(c.getColumnIndex("s_wins"));
					String bpos = c.getString(c.getColumnIndex("best_pos_dr"));
										
					// The career and season win counts are combined by sumPositions. A total of 0
					// shows the better of best_race and best_pos_dr as an ordinal instead, with
					// "0" shown as "-".
					int totalWins = FormatUtils.sumPositions(win, swin);
					win = String.valueOf(totalWins);
					if(totalWins == 0){
						win = FormatUtils.ordinal(FormatUtils.bestPosition(c.getString(c.getColumnIndex("best_race")), bpos));
						if(win.equalsIgnoreCase("0"))
							win="-";
						views.id(R.id.drv_wins_textView).text(getString(R.string.vv_race_best));
					}
					// A driver with no career starts and either no season races or no season
					// finishing position shows "-", whatever was computed above.
					if((c.getString(c.getColumnIndex("gp_no"))==null || 
							c.getString(c.getColumnIndex("gp_no")).trim().equalsIgnoreCase("-")) && 
							(seasonGp==0 ||	bestPosDr ==0))
						win="-";
					views.id(R.id.drv_wins_d_textView).text(win);
		
					if(FormatUtils.toIntOrZero(swin)==0 ){
						// With no season wins, the season row shows the best season position as an
						// ordinal. It is then forced to "-" when best_pos_dr is 0, which hides the
						// row.
						swin = FormatUtils.toOrdinalString(bpos);
						views.id(R.id.drv_c_wins_textView).text(getString(R.string.vv_race_best));
					}
					
					if(bestPosDr == 0)swin = "-";
					// The season header is toggled here and again in the poles block; because the
					// poles block runs later, its decision is the one that stays visible.
					if(seasonGp > 0 && !swin.equalsIgnoreCase("-")){
						views.id(R.id.drv_c_stat_head_ll).visible();
						views.id(R.id.drv_c_wins_tableRow).visible();
						views.id(R.id.drv_c_wins_d_textView).text(swin);
					}else{
						views.id(R.id.drv_c_stat_head_ll).gone();
						views.id(R.id.drv_c_wins_tableRow).gone();
					}
		
					String poles = c.getString(c.getColumnIndex("poles"));
					String spoles = c.getString(c.getColumnIndex("s_poles"));
					String sbgrid = c.getString(c.getColumnIndex("s_best_grid"));
					
					int totalPoles = FormatUtils.sumPositions(poles, spoles);
					String shownPoles = String.valueOf(totalPoles);

					if(totalPoles==0){
						shownPoles = FormatUtils.ordinal(FormatUtils.bestPosition(c.getString(c.getColumnIndex("best_grid")), sbgrid));
						views.id(R.id.drv_poles_textView).text(getString(R.string.vv_grid_best));
					}
					// Career poles become "-" when there is no season grid (null, empty or 100),
					// no career starts and no season races.
					if((sbgrid==null || sbgrid.length()==0 || FormatUtils.toIntOrZero(sbgrid)==100) && 
							(c.getString(c.getColumnIndex("gp_no"))==null ||
							c.getString(c.getColumnIndex("gp_no")).trim().equalsIgnoreCase("-")) && 
							seasonGp==0) shownPoles="-";
					if(shownPoles.equalsIgnoreCase("100th")) shownPoles="-";
					views.id(R.id.drv_poles_d_textView).text(shownPoles);
					
					// With no season poles and a real season grid (not 100), the season row shows
					// the best season grid as an ordinal.
					if(FormatUtils.toIntOrZero(spoles)==0 && FormatUtils.toIntOrZero(sbgrid)!=100){
						spoles = FormatUtils.toOrdinalString(sbgrid);
						views.id(R.id.drv_c_poles_textView).text(getString(R.string.vv_grid_best));
					}
					if(spoles!=null && spoles.length() > 0){
						views.id(R.id.drv_c_stat_head_ll).visible();
						views.id(R.id.drv_c_poles_tableRow).visible();
						views.id(R.id.drv_c_poles_d_textView).text(spoles);
					}else{
						views.id(R.id.drv_c_stat_head_ll).gone();
						views.id(R.id.drv_c_poles_tableRow).gone();
					}
				
					String laps = c.getString(c.getColumnIndex("laps"));
					String slaps = c.getString(c.getColumnIndex("s_laps"));
					// Laps and podiums combine career and season values with the same helper. A
					// total of 0 is shown as "-", and each season row is shown only when its
					// season value is above 0.
					int totalLaps = FormatUtils.sumPositions(laps, slaps);
					laps = String.valueOf(totalLaps);
					if(totalLaps == 0)
						laps = "-";
					views.id(R.id.drv_laps_d_textView).text(laps);
					if(FormatUtils.toIntOrZero(slaps)>0)
					{
						views.id(R.id.drv_c_laps_tableRow).visible();
						views.id(R.id.drv_c_laps_d_textView).text(slaps);
					}else
						views.id(R.id.drv_c_laps_tableRow).gone();
					
					
					String podiums = c.getString(c.getColumnIndex("podiums"));
					String podiumsCur = c.getString(c.getColumnIndex("s_podiums"));
					int totalPodiums = FormatUtils.sumPositions(podiums, podiumsCur);
					podiums = String.valueOf(totalPodiums);
					if(totalPodiums == 0)
						podiums = "-";
					views.id(R.id.drv_pods_d_textView).text(podiums);
					if(FormatUtils.toIntOrZero(podiumsCur) > 0)
					{
						views.id(R.id.drv_c_pods_tableRow).visible();
						views.id(R.id.drv_c_pods_d_textView).text(podiumsCur);
					}else
						views.id(R.id.drv_c_pods_tableRow).gone();
				}
				// The cursor is closed only after every column has been read; the failure branch
				// closes it too when the query returned one.
				c.close();
			}else{
				// When no row matched, the full name from the arguments is shown as is and the
				// flag is hidden.
				views.id(R.id.drv_name_textView).text(driverFullName);
				views.id(R.id.drv_flag_imageView).gone();
				if(c!=null)
					c.close();
			}
		}

		// A task cancelled in onPause skips onPostExecute, so its cursor is closed here.
		@Override
		protected void onCancelled(Boolean result) {
			if(c!=null)
				c.close();
		}
	}
}
