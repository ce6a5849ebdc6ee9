/*
 * Lists the races of one season, each row showing the race, its winner with photo and flag, pole
 * and fastest lap, and icons for notes, hat-tricks and titles. onActivityCreated fixes the season,
 * builds the adapter and starts loader 1, whose query reads the season's rows plus each winner's
 * nation. onLoadFinished hands the cursor to bindRows, which caches per-row country, number and
 * note arrays before swapping the cursor into the adapter. The host activity must implement
 * OnCalendarSelectedListener: row clicks pass it the cached arrays and every item id, and photo
 * taps pass it the winner's name.
 */
package lt.jalvazo.gpstats;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;

import lt.jalvazo.f1results.R;
import lt.jalvazo.gpstats.db.DbContract;
import app.ui2.SimpleViewBuilder;
import app.ui2.ViewBuilder;
import app.util.DateUtils;
import app.util.FormatUtils;
import app.util.ImageUrls;

import java.text.SimpleDateFormat;

public class CalendarFragment2 extends ListFragment implements LoaderManager.LoaderCallbacks {

	/**
	 * Holds a row's child views so getView can fill them without looking each one up again.
	 */
	private static class CalendarViewHolder {
		TextView raceName;
		TextView team;
		TextView winner;
		TextView shared;
		TextView pole;
		TextView fastestLap;
		ImageView flag;
		ImageView winnerFlag;
		ImageView photo;
		ImageView importantIcon;
		ImageView fatalIcon;
		ImageView hatIcon;
		ImageView driverChampIcon;
		TextView note;
		ImageView constructorChampIcon;
	}

	/**
	 * Fills each row by hand from the cursor's named columns; the base class only binds "_id" into
	 * cal_no_textView, and only when super.getView builds the view.
	 */
	private class CalendarAdapter extends SimpleCursorAdapter {

		final AssetManager assets;

		/**
		 * One formatter per adapter, used for both parsing and formatting each row's date.
		 */
		final SimpleDateFormat dateFormat = new SimpleDateFormat("", DateUtils.ENGLISH);

		public CalendarAdapter(Context context, int layout, Cursor cursor,
				String[] from, int[] to, int flags) {
			super(context, layout, cursor, from, to, flags);
			assets = getActivity().getAssets();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Cursor cursor = getCursor();
			// The cursor is moved to this row first, because every column read below comes from
			// its current position.
			cursor.moveToPosition(position);

			final CalendarViewHolder holder;

			if (convertView==null || convertView.getTag() == null) {
				holder = new CalendarViewHolder();

				// The base adapter inflates the layout or reuses the given view and binds "_id" to
				// cal_no_textView.
				convertView = super.getView(position, convertView, parent);
				holder.raceName = (TextView) convertView.findViewById(R.id.cal_name_textView);
				holder.team = (TextView) convertView.findViewById(R.id.cal_team_textView);
				holder.winner = (TextView) convertView.findViewById(R.id.cal_rwin_textView);
				holder.shared = (TextView) convertView.findViewById(R.id.cal_shared_textView);
				holder.pole = (TextView) convertView.findViewById(R.id.cal_pole_textView);
				holder.fastestLap = (TextView) convertView.findViewById(R.id.cal_flap_textView);
				holder.flag = (ImageView) convertView.findViewById(R.id.cal_flag_imageView);
				holder.winnerFlag = (ImageView) convertView.findViewById(R.id.cal_wflag_imageView);
				holder.photo = (ImageView) convertView.findViewById(R.id.cal_foto_imageView);
				holder.importantIcon = (ImageView) convertView.findViewById(R.id.cal_imp_imageView);
				holder.fatalIcon = (ImageView) convertView.findViewById(R.id.cal_fat_imageView);
				holder.hatIcon = (ImageView) convertView.findViewById(R.id.cal_hat_imageView);
				holder.driverChampIcon = (ImageView) convertView.findViewById(R.id.cal_dc_imageView);
				holder.note = (TextView) convertView.findViewById(R.id.cal_note1_textView);
				holder.constructorChampIcon = (ImageView) convertView.findViewById(R.id.cal_cc_imageView);

				// The photo tap sends the name stored as the photo's content description. That
				// description is reset to the current row's winner on every bind, so a reused view
				// reports the row it now shows.
				final CalendarViewHolder finalHolder = holder;
				holder.photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onDriverSelected(String.valueOf(finalHolder.photo.getContentDescription()));
					}
				});

			} else {
				holder = (CalendarViewHolder) convertView.getTag();
			}

			final int countryIndex = cursor.getColumnIndex("country");
			final int dateIndex = cursor.getColumnIndex("date");
			final int gpNumberIndex = cursor.getColumnIndex("nr");

			// A stored date such as "2021-03-28" is shown as "28 March", spelled in
			// DateUtils.ENGLISH.
			String date = DateUtils.formatDate("d MMMM",
					DateUtils.parseDate("yyyy-MM-dd",
							cursor.getString(dateIndex), null, dateFormat), null, dateFormat);
			imageLoader.into(holder.raceName).text(Html.fromHtml(
					FormatUtils.colorText(cursor.getString(gpNumberIndex) + ". " + cursor.getString(countryIndex), "RED") +
					FormatUtils.colorText(" (" + date + ")", "GREY")
			));

			// race winner
			final String winner = cursor.getString(cursor.getColumnIndex("driver"));
			imageLoader.into(holder.winner).text(winner);

			// A null shared column becomes empty, so the length checks here and in the pole block
			// need no null test.
			String sharing = cursor.getString(cursor.getColumnIndex("shared"));
			if (sharing == null) sharing = "";
			if (sharing.length() > 0) {
				imageLoader.into(holder.shared).text(getString(R.string.vv_shared) + " " + sharing).visible();
			} else {
				imageLoader.into(holder.shared).gone();
			}

			// team
			imageLoader.into(holder.team).text(cursor.getString(cursor.getColumnIndex("team")));

			// pole-sitter
			final String pole = cursor.getString(cursor.getColumnIndex("pole"));
			// compact is read from OCalActivity.collapsed once, when this fragment is created.
			if (!compact) {
				View poleView;
				int paddingTop;
				// When the shared line is shown, the pole line gets 29 pixels of top padding
				// instead of 3.
				if (sharing.length() > 0) {
					poleView = imageLoader.into(holder.pole).
							text(getString(R.string.vv_p) + ": " + pole).visible().getView();
					paddingTop = 29;
				} else {
					poleView = imageLoader.into(holder.pole).
							text(getString(R.string.vv_p) + ": " + pole).visible().getView();
					paddingTop = 3;
				}
				poleView.setPadding(0, paddingTop,
						0, 0);
			} else {
				imageLoader.into(holder.pole).gone();
			}

			// fastest lap
			final String fastestLap = cursor.getString(cursor.getColumnIndex("flap"));
			final ViewBuilder viewBuilder = imageLoader.into(holder.fastestLap);
			if (!compact) {
				viewBuilder.text(getString(R.string.vv_f) + ": " + fastestLap).
						visible();
			} else {
				viewBuilder.gone();
			}

			// flag
			imageLoader.into(holder.flag).image(
					ImageUrls.flagDrawable(cursor.getString(countryIndex), assets, getContext()));

			// driver photo
			final Bitmap emptyPhoto = imageLoader.getBitmap(R.drawable.no_photo);


			// Loads the winner's photo from the address ImageUrls builds, with no_photo as the
			// placeholder and fallback, and fades it in.
			SimpleViewBuilder photoBuilder = (SimpleViewBuilder) imageLoader.into(holder.photo).load(ImageUrls.driverPhotoUrl(winner, assets, getContext(), false), true, true, 0, R.drawable.no_photo, emptyPhoto, AQuery.FADE_IN_NETWORK);
			photoBuilder.getView().setContentDescription(winner);

			// winner's flag
			imageLoader.into(holder.winnerFlag).image(
					ImageUrls.flagDrawable(cursor.getString(cursor.getColumnIndex("nation")), assets, getContext()));

			// blanks
			imageLoader.into(holder.importantIcon).invisible();
			imageLoader.into(holder.fatalIcon).invisible();
			imageLoader.into(holder.hatIcon).invisible();
			imageLoader.into(holder.driverChampIcon).invisible();
			imageLoader.into(holder.constructorChampIcon).invisible();

			// important note
			String importantNote = cursor.getString(cursor.getColumnIndex("note_imp"));
			if (importantNote == null) importantNote = "";

			// All five icon views are hidden above, and each flag that applies then takes the next
			// slot by this counter. The first applicable icon therefore always lands in the
			// importantIcon view. Example: a row with only a hat-trick and a driver title puts the
			// hat image in slot 1 and the driver image in slot 2.
			int icons = 0;

			if (importantNote.length() > 0) {
				icons++;
				imageLoader.into(getIconView(icons, holder)).image(R.drawable.important).visible();
			}

			// fatal note
			String fatalNote = cursor.getString(cursor.getColumnIndex("note_fat"));
			if (fatalNote == null) fatalNote = "";

			if (fatalNote.length() > 0) {
				icons++;
				imageLoader.into(getIconView(icons, holder)).image(R.drawable.death).visible();
			}

			// hat-trick
			Boolean hattrick = false;
			// A hat-trick means the winner's name also matches pole and fastest lap, ignoring
			// case. For example, "X", "x" and "X" set it.
			if (winner.equalsIgnoreCase(pole) && winner.equalsIgnoreCase(fastestLap)) {
				hattrick = true;
			}
			if (hattrick) {
				icons++;
				imageLoader.into(getIconView(icons, holder)).image(R.drawable.hat).visible();
			}

			// driver champ
			if (cursor.getInt(cursor.getColumnIndex("driver_ch")) > 0) {
				icons++;
				imageLoader.into(getIconView(icons, holder)).image(R.drawable.driver).visible();
			}

			// constructor champ
			if (cursor.getInt(cursor.getColumnIndex("constr_ch")) > 0) {
				icons++;
				imageLoader.into(getIconView(icons, holder)).image(R.drawable.constr).visible();
			}

			// ot_win equal to 2 adds the oc12 icon in the next free slot after any earlier icons.
			if (cursor.getInt(cursor.getColumnIndex("ot_win")) == 2) {
				icons++;
				imageLoader.into(getIconView(icons, holder)).image(R.drawable.oc12).visible();
			}

			// note:
			if (!compact) {
				// Expanded rows show the fatal note above the important note when both exist;
				// compact rows never show the note.
				if (fatalNote.length() > 0 && importantNote.length() > 0) {
					imageLoader.into(holder.note).text(fatalNote + "\n" + importantNote).visible();
				} else if (fatalNote.length() > 0) {
					imageLoader.into(holder.note).text(fatalNote).visible();
				} else if (importantNote.length() > 0) {
					imageLoader.into(holder.note).text(importantNote).visible();
				} else {
					imageLoader.into(holder.note).gone();
				}
			} else {
				imageLoader.into(holder.note).gone();
			}

			return convertView;
		}

	}

	SimpleViewBuilder imageLoader;

	public interface OnCalendarSelectedListener {
		public void onRowSelected(int position, long ids[], int size, String countries[], String nums[], String notes[]);
		public void onNoRaces(int loaderId);
		public void onDriverSelected(String driver);
	}

	OnCalendarSelectedListener listener;

	int selectedRow = 0;

	int rowCount = -1;
	String countries[];
	String numbers[];
	String notes[];

	boolean compact = OCalActivity.collapsed;

	CalendarAdapter adapter;

	String season;

	/**
	 * Runs for each finished cursor. It walks every row once to build the arrays passed on row
	 * clicks, then swaps the cursor into the adapter. With zero rows the host gets onNoRaces(1),
	 * and the arrays keep their earlier contents.
	 */
	public void bindRows(Loader loader, Cursor data) {
		rowCount = data.getCount();

		if (rowCount==0) {
			listener.onNoRaces(1);
		} else {
			countries = new String[rowCount];
			numbers = new String[rowCount];
			notes = new String[rowCount];
		}

		// The loop moves the cursor itself, so it starts from the first row; getView repositions
		// it for each row later.
		data.moveToFirst();
		for (int i=0; i<rowCount; i++) {
			countries[i] = data.getString(data.getColumnIndex("country"));
			numbers[i] = data.getString(data.getColumnIndex("nr"));

			final String rawNote = data.getString(data.getColumnIndex("note"));
			String note = "";
			if (rawNote!=null) {
				// Keeps the non-empty lines of note that lack "Fastest Lap: ". For example, note
				// "A\nFastest Lap: B\n\nC" with note_fat "D" and a null note_imp gives "A\nC\nD".
				String lines[] = rawNote.split("\n");
				for (int j=0; j<lines.length; j++) {
					if (!lines[j].contains("Fastest Lap: ") && lines[j].length()>0) {
						if (note.length()>0) note += "\n";
						note += lines[j];
					}
				}
			}
			// With nothing kept, the fatal note becomes the whole note; otherwise a non-empty one
			// is appended after a newline. The important note below follows the same rule.
			if (note.length()==0) {
				final String fatalNote = data.getString(data.getColumnIndex("note_fat"));
				if (fatalNote!=null) note = fatalNote;
			} else {
				String fatalNote = data.getString(data.getColumnIndex("note_fat"));
				if (fatalNote==null) fatalNote = "";
				if (fatalNote.length()>0) note += "\n" + fatalNote;
			}
			if (note.length()==0) {
				String impNote = data.getString(data.getColumnIndex("note_imp"));
				if (impNote!=null) note = impNote;
			} else {
				String impNote = data.getString(data.getColumnIndex("note_imp"));
				if (impNote==null) impNote = "";
				if (impNote.length()>0) note += "\n" + impNote;
			}
			notes[i] = note;

			data.moveToNext();
		}

		adapter.swapCursor(data);
	}

	/**
	 * Restarting loader 1 reruns onCreateLoader, so the current value of season is queried afresh.
	 */
	public void reloadRows() {
		LoaderManager.getInstance(this).restartLoader(1, null, this);
	}

	/**
	 * Maps the running icon count (1 to 5) to the view for that slot; any other value yields null.
	 */
	public ImageView getIconView(int slot, CalendarViewHolder holder) {
		switch (slot) {
			case 1:
				return holder.importantIcon;
			case 2:
				return holder.fatalIcon;
			case 3:
				return holder.hatIcon;
			case 4:
				return holder.driverChampIcon;
			case 5:
				return holder.constructorChampIcon;
		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageLoader = new SimpleViewBuilder(getContext());
	}

	@Override
	public void onLoaderReset(Loader loader) {
		adapter.swapCursor(null);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Context context = getContext();

		String sql;

		// Seasons whose number reads below 1961 leave out the INDIANAPOLIS 500 row. The subquery
		// adds each winner's nation from drs for the winner flag.
		if (FormatUtils.toIntOrZero(season) < 1961) {
			sql = "select ocal.*, "
					+ " (select nation from drs where drs.name = ocal.driver) as nation "
					+ " from ocal where season=? "
					+ " and country <> 'INDIANAPOLIS 500'";
		} else {
			sql = "select ocal.*, "
					+ " (select nation from drs where drs.name = ocal.driver) as nation "
					+ " from ocal where season=? ";
		}

		// season is bound as the single query parameter rather than spliced into the SQL text.
		String params[] = new String[] { season };

		return new CursorLoader(context, DbContract.historySumUri, null, sql, params, null);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Attaching fails with a ClassCastException naming the context unless the host implements
		// the listener.
		try {
			listener = (OnCalendarSelectedListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnSelectedListener");
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		bindRows(loader, cursor);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();
		// The fragment must be created with arguments holding "SEASON".
		// A season set since by OCalActivity.selectYear stays when the view is rebuilt.
		if (season == null)
			season = args.getString("SEASON");

		// The adapter is created with a null cursor; rows appear once bindRows swaps in the loaded
		// one.
		adapter = new CalendarAdapter(getContext(), R.layout.fragment_ocal, null, new String[] { "_id" },
				new int[] { R.id.cal_no_textView }, Integer.MIN_VALUE);
		setListAdapter(adapter);

		// initLoader reuses an existing loader 1 and its data after a rebuild instead of querying
		// again.
		LoaderManager.getInstance(this).initLoader(1, null, this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Passes every item id so the host can move through the season. With no adapter, ids is
		// null and size stays 1.
		long[] ids;
		int size = 1;
		if (adapter != null) {
			size = adapter.getCount();
			ids = new long[size];
			for (int i=0; i<size; i++) {
				ids[i] = adapter.getItemId(i);
			}
		} else {
			ids = null;
		}

		listener.onRowSelected(position, ids, size, countries, numbers, notes);
	}

}
