/*
 * Binds rows of up to three PdfInfo items to the three columns of the shared list_row layout. It
 * reuses the phone adapter's static helpers for the price text and for opening or downloading, so
 * both adapters share the isDownloading guard. Each bind redraws all three columns from scratch
 * because rows are recycled: empty slots are hidden, and delete icons are reset and shown only in
 * delete mode for copies on disk.
 */
package com.rennenor.link51.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennenor.link51.R;
import com.rennenor.link51.activity.CustomPDFViewerActivity;
import com.rennenor.link51.model.PdfInfo;

import java.util.ArrayList;

/**
 * Tablet list of magazines, three to a list_row: each column shows name, date, free or paid and
 * downloaded state, a tap downloads or opens it, and in delete mode downloaded ones get a delete
 * icon.
 */
public class LazyListAdapterForTab extends BaseAdapter {

	/** Items deleted while offline, deleted once the network is back. */
	public static ArrayList<PdfInfo> isDeleteTab = new ArrayList<PdfInfo>();

	Context context;
	OneComAppPrefs appPrefs;
	String guid;
	CustomPDFViewerActivity pdfViewerActivity;
	/**
	 * Each element is one screen row; every array needs at least three entries, and a null entry
	 * leaves that column empty.
	 */
	private ArrayList<PdfInfo[]> data;
	private boolean readyToDelete = false;

	public static class ViewHolder {
		/**
		 * Index i in each array belongs to column i, filled from the matching row of the id table
		 * in getView.
		 */
		View[] column = new View[3];
		TextView[] name = new TextView[3], date = new TextView[3], freePaid = new TextView[3], state = new TextView[3];
		ImageView colOneDeleteImg, colTwoDeleteImg, colThreeDeleteImg;
	}

	public LazyListAdapterForTab(CustomPDFViewerActivity activity, ArrayList<PdfInfo[]> data) {
		this.context = activity;
		this.pdfViewerActivity = activity;
		this.data = data != null ? data : new ArrayList<PdfInfo[]>();
		appPrefs = OneComAppPrefs.getSingleInstance();
		guid = appPrefs.getAppPrefs().getString("guid", "");
	}

	public void setReadyToDelete(boolean readyToDelete) {
		this.readyToDelete = readyToDelete;
		notifyDataSetChanged();
	}

	public boolean isReadyToDelete() {
		return readyToDelete;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_row, parent, false);
			holder = new ViewHolder();
			// Row i of this table lists column i's container, name, date, price and state view
			// ids, in the order the loop reads them.
			int[][] ids = { { R.id.thumbnail, R.id.list_image, R.id.date, R.id.freePaid, R.id.list_new },
					{ R.id.thumbnail1, R.id.list_image1, R.id.date1, R.id.freePaid1, R.id.list_new1 },
					{ R.id.thumbnail2, R.id.list_image2, R.id.date2, R.id.freePaid2, R.id.list_new2 } };
			for (int i = 0; i < 3; i++) {
				holder.column[i] = convertView.findViewById(ids[i][0]);
				holder.name[i] = (TextView) convertView.findViewById(ids[i][1]);
				holder.date[i] = (TextView) convertView.findViewById(ids[i][2]);
				holder.freePaid[i] = (TextView) convertView.findViewById(ids[i][3]);
				holder.state[i] = (TextView) convertView.findViewById(ids[i][4]);
			}
			holder.colOneDeleteImg = (ImageView) convertView.findViewById(R.id.list_delete);
			holder.colTwoDeleteImg = (ImageView) convertView.findViewById(R.id.list_delete1);
			holder.colThreeDeleteImg = (ImageView) convertView.findViewById(R.id.list_delete2);
			// Tablet columns respond to taps themselves, so the phone's single button is hidden.
			convertView.findViewById(R.id.download).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so that the delete listeners created below can capture the whole row.
		final PdfInfo[] row = data.get(position);
		ImageView[] deleteImgs = { holder.colOneDeleteImg, holder.colTwoDeleteImg, holder.colThreeDeleteImg };
		for (int i = 0; i < 3; i++) {
			final PdfInfo pdfInfo = row[i];
			// Reset first, since a recycled row may still show icons left from another item.
			deleteImgs[i].setVisibility(View.GONE);
			if (pdfInfo == null) {
				// INVISIBLE rather than GONE keeps the empty column's space, so the filled columns
				// stay in place.
				holder.column[i].setVisibility(View.INVISIBLE);
				continue;
			}
			// Refreshed from disk on each bind, as in the phone adapter.
			pdfInfo.setIsDownloaded();
			holder.column[i].setVisibility(View.VISIBLE);
			holder.name[i].setText(pdfInfo.getName());
			holder.date[i].setText(pdfInfo.getModifiedDate());
			holder.freePaid[i].setText(LazyListAdapter.freePaidText(pdfInfo));
			// The tablet label invites a tap, because the whole column acts as the download or
			// open control.
			holder.state[i].setText(pdfInfo.getIsDownloaded() ? "Downloaded" : "Tap to download");
			holder.column[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// pdfInfo is a new final variable in each iteration, so each column's listener
					// opens its own item.
					LazyListAdapter.openOrDownload(context, pdfInfo, LazyListAdapterForTab.this);
				}
			});
			if (readyToDelete && pdfInfo.getIsDownloaded()) {
				deleteImgs[i].setVisibility(View.VISIBLE);
				// Each column gets its own listener class, which is given the whole row and holder
				// rather than the single item.
				deleteImgs[i].setOnClickListener(i == 0 ? new LazyListAdapterForTabColOneListener(this, row, holder)
						: i == 1 ? new LazyListAdapterForTabColTwoListener(this, row, holder)
						: new LazyListAdapterForTabColThreeListener(this, row, holder));
			}
		}
		return convertView;
	}
}
