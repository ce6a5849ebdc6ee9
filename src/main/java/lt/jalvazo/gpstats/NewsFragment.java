/*
 * Shows stored news items as a list of cards with headline, date, summary and an optional
 * thumbnail. onActivityCreated builds the adapter and starts loader 17 over every column of the
 * news table; onLoadFinished passes the cursor to bindCursor, which swaps it into the adapter.
 * Each row's holder keeps that row's id, link, date, header, photo address and full text. The
 * card's tap and long-tap listeners hand these to the host's OnNewsSelectedListener. Below Android
 * N, https photos load through ImageLoadTask; all other photos go through SimpleViewBuilder.
 */
package lt.jalvazo.gpstats;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;

public class NewsFragment extends ListFragment implements LoaderManager.LoaderCallbacks {

	/**
	 * Downloads one photo off the main thread and sets it on the target view only if that view is
	 * still bound to the same address.
	 */
	private class ImageLoadTask extends AsyncTask {

		ImageView target;
		// The photo address the view showed when this task started.
		Object boundUrl;

		/**
		 * Opens the address with URL.openStream and decodes the stream. Any exception leaves the
		 * result null, and showBitmap still applies that null.
		 */
		protected Bitmap loadBitmap(String... params) {
			String link = params[0];
			java.net.URL myFileUrl = null;
			Bitmap bitmap = null;
			try {
				myFileUrl = new java.net.URL(link);
				InputStream is = myFileUrl.openStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
			}
			return bitmap;
		}

		protected void showBitmap(Bitmap result) {
			// A recycled view that now shows another row keeps that row's photo.
			if (boundUrl != null && boundUrl.equals(target.getTag())) {
				target.setImageBitmap(result);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadBitmap((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			Bitmap b = (Bitmap) result;
			showBitmap(b);
		}

		/**
		 * Records the view's tag at start; getView sets that tag to the photo address before it
		 * starts the task.
		 */
		public ImageLoadTask(ImageView target) {
			this.target = target;
			this.boundUrl = target.getTag();
		}
	}

	/**
	 * Besides view references, holds the current row's data. The click listeners are created once
	 * per view, so they read whichever row was bound last.
	 */
	private static class NewsViewHolder {
		TextView title;
		TextView date;
		TextView text;
		ImageView image;
		RelativeLayout container;
		String link;
		long newsId;
		String formattedDate;
		String photoUrl;
		String header;
		String fullText;
	}

	private class NewsAdapter extends SimpleCursorAdapter {

		final SimpleDateFormat dateFormat = new SimpleDateFormat("", DateUtils.ENGLISH);
		final AssetManager assets;

		public NewsAdapter(Context context, int layout, Cursor cursor,
				String[] from, int[] to, int flags) {
			super(context, layout, cursor, from, to, flags);
			assets = getActivity().getAssets();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Cursor cursor = getCursor();
			cursor.moveToPosition(position);

			final Bitmap emptyBitmap = imageLoader
					.getBitmap(R.drawable.empty);

			final NewsViewHolder holder;
			if (convertView == null || convertView.getTag()==null) {
				holder = new NewsViewHolder();
				convertView = super.getView(position, convertView, parent);

				holder.title = (TextView) convertView.findViewById(R.id.nws_head_textView);
				holder.date = (TextView) convertView.findViewById(R.id.nws_date_textView);
				holder.text = (TextView) convertView.findViewById(R.id.nws_text_textView);
				holder.image = (ImageView) convertView.findViewById(R.id.nws_foto_imageView);
				holder.container = (RelativeLayout) convertView.findViewById(R.id.nws_rl);
				// A tap is forwarded only when link is non-empty and contains "http"; a short tap
				// passes false as longTap.
				holder.container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (holder.link != null && holder.link.length() > 0 && holder.link.contains("http")) {
							newsListener.onNewsSelected(holder.newsId, holder.formattedDate, holder.header, holder.photoUrl, holder.link, holder.fullText, false);
						}
					}
				});
				holder.container.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Returns true only when the news was forwarded, so otherwise the long
						// press is not consumed.
						if (holder.link != null && holder.link.length() > 0 && holder.link.contains("http")) {
							newsListener.onNewsSelected(holder.newsId, holder.formattedDate, holder.header, holder.photoUrl, holder.link, holder.fullText, true);
							return true;
						} else {
							return false;
						}
					}
				});
			} else {
				holder = (NewsViewHolder) convertView.getTag();
			}

			holder.link = cursor.getString(cursor.getColumnIndex("link"));
			holder.formattedDate = DateUtils.reformatDate("HH:mm, EEEE, d MMMM yyyy",
					cursor.getString(cursor.getColumnIndex("date")),
					dateFormat);
			holder.photoUrl = cursor.getString(cursor.getColumnIndex("foto"));
			// The tag is set to the address before any load, so ImageLoadTask can tell whether the
			// view still shows this row.
			holder.image.setTag(holder.photoUrl);
			holder.header = cursor.getString(cursor.getColumnIndex("header"));
			holder.fullText = cursor.getString(cursor.getColumnIndex("fulltext"));
			holder.newsId = cursor.getLong(cursor.getColumnIndex("_id"));

			imageLoader.into(holder.title).text(holder.header);
			imageLoader.into(holder.text).text(Html.fromHtml(cursor.getString(cursor.getColumnIndex("text"))));

			// Rows with a photo put the date on two lines, breaking after the weekday, with a 7,4
			// margin beside the thumbnail. Rows without a photo show holder.formattedDate on one
			// line and shrink the image to width 0, height 17.
			if (holder.photoUrl != null && holder.photoUrl.length() > 0) {
				imageLoader.into(holder.date).text(
						DateUtils.reformatDate("HH:mm, EEEE,\nd MMMM yyyy",
								cursor.getString(cursor.getColumnIndex("date")), dateFormat)).
						margin(7,4,0,0);
				// Thumbnail width depends on the photo host, checked in order. An address
				// containing "motorsport" gets 120, "circlesix" 150, "bbci" 140 and any other 130,
				// each 80 high.
				int thumbWidth;
				if (holder.photoUrl.contains("motorsport")) {
					thumbWidth = 120;
				} else if (holder.photoUrl.contains("circlesix")) {
					thumbWidth = 150;
				} else if (holder.photoUrl.contains("bbci")) {
					thumbWidth = 140;
				} else {
					thumbWidth = 130;
				}

				// Only the first "https" in a motorsport address becomes "http"; the view's tag
				// keeps the unchanged address.
				if (holder.photoUrl.contains("motorsport")) {
					holder.photoUrl = holder.photoUrl.replaceFirst("https", "http");
				}

				ViewBuilder imageBuilder;
				// Before Android N, https photos load through ImageLoadTask, and the builder is
				// then used only to size the view.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N
						&& holder.photoUrl.contains("https")) {
					new ImageLoadTask(holder.image).execute(new String[]{holder.photoUrl});
					imageBuilder = imageLoader.into(holder.image);
				} else {
					imageBuilder = imageLoader.into(holder.image).load(holder.photoUrl, true, true, 140, R.drawable.empty, emptyBitmap, AQuery.FADE_IN_NETWORK);
				}

				imageBuilder.width(thumbWidth).height(80);
			} else {
				imageLoader.into(holder.date).text(holder.formattedDate).margin(0,0,0,0);
				imageLoader.into(holder.image).width(0).height(17);
			}

			// firstLink holds the link of row 0 each time that row is bound.
			if (position==0) {
				firstLink = holder.link;
			}

			// Unread items (read equal to 0) get the vlgray card background, and read ones get the
			// gray one.
			if (cursor.getInt(cursor.getColumnIndex("read")) == 0) {
				imageLoader.into(holder.container).background(R.drawable.shadow_10_2bv_vlgray);
			} else {
				imageLoader.into(holder.container).background(R.drawable.shadow_10_2bv_gray);
			}

			return convertView;
		}

	}

	SimpleViewBuilder imageLoader;
	String firstLink;

	OnNewsSelectedListener newsListener;

	public interface OnNewsSelectedListener {
		public void onNewsSelected(long newsId, String date, String title, String imageUrl, String page, String text, boolean longTap);
	}

	NewsAdapter adapter;

	public void bindCursor(Loader loader, Cursor data) {
		for (int i = 0; i < data.getColumnCount(); i++) {
		}

		adapter.swapCursor(data);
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
		return new CursorLoader(context, DbContract.newsUri, new String[]{"*"}, null, null, null);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			newsListener = (OnNewsSelectedListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnSelectedListener");
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		bindCursor(loader, cursor);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapter = new NewsAdapter(getContext(), R.layout.fragment_nws, null, new String[]{"_id"},
				new int[]{R.id.nws_head_textView}, Integer.MIN_VALUE);
		setListAdapter(adapter);

		// Loader id 17 identifies this fragment's news query within its LoaderManager.
		LoaderManager.getInstance(this).initLoader(17, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		return inflater.inflate(R.layout.list_fragment_0, null);

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

	}

}
