/*
 * Binds PdfInfo items to phone rows and holds the per-item actions that the tablet adapter reuses:
 * freePaidText, openOrDownload, findPdf, showAlert and DownloadTask are static and take the
 * adapter to refresh. A tap goes to openOrDownload, which either starts MuPDFActivity on the PDF
 * file (inside the unpacked folder for zips) or runs a DownloadTask. The static isDownloading flag
 * is shared by both adapters, so openOrDownload starts no second download while one is running.
 * Each bind re-reads the downloaded state from disk, so the list follows files that were added or
 * removed once it is redrawn.
 */
package com.rennenor.link51.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennenor.link51.R;
import com.rennenor.link51.activity.CustomPDFViewerActivity;
import com.rennenor.link51.activity.MuPDFActivity;
import com.rennenor.link51.model.PdfInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Phone list of magazines, one list_row per PdfInfo: name, date, free or paid and downloaded
 * state, a button that downloads or opens the magazine, and in delete mode a delete icon for
 * downloaded ones.
 */
public class LazyListAdapter extends BaseAdapter {

	/** True while a magazine is being downloaded. */
	public static boolean isDownloading = false;
	/** Items deleted while offline, deleted once the network is back. */
	public static ArrayList<PdfInfo> isDelete = new ArrayList<PdfInfo>();
	/** Identifier of the magazine open in the reader, the name of its folder. */
	public static String pdfName;

	Context context;
	OneComAppPrefs appPrefs;
	String guid;
	CustomPDFViewerActivity pdfViewerActivity;
	private ArrayList<PdfInfo> data;
	private boolean readyToDelete = false;

	/**
	 * Caches a row's views on its tag, so findViewById runs only when a row is first inflated.
	 */
	public static class ViewHolder {
		TextView name, date, freePaid, state;
		ImageView deleteImg;
		Button viewDownloadBtn;
	}

	public LazyListAdapter(CustomPDFViewerActivity activity, ArrayList<PdfInfo> data) {
		this.context = activity;
		this.pdfViewerActivity = activity;
		// A null list becomes an empty one, so getCount and getView need no null check.
		this.data = data != null ? data : new ArrayList<PdfInfo>();
		appPrefs = OneComAppPrefs.getSingleInstance();
		guid = appPrefs.getAppPrefs().getString("guid", "");
	}

	public void setReadyToDelete(boolean readyToDelete) {
		this.readyToDelete = readyToDelete;
		// Redraws the rows at once so that delete icons appear or disappear.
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
			holder.name = (TextView) convertView.findViewById(R.id.list_image);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.freePaid = (TextView) convertView.findViewById(R.id.freePaid);
			holder.state = (TextView) convertView.findViewById(R.id.list_new);
			holder.deleteImg = (ImageView) convertView.findViewById(R.id.list_delete);
			holder.viewDownloadBtn = (Button) convertView.findViewById(R.id.download);
			// list_row is shared with the tablet adapter, whose second and third columns are
			// thumbnail1 and thumbnail2; a phone row hides both.
			convertView.findViewById(R.id.thumbnail1).setVisibility(View.GONE);
			convertView.findViewById(R.id.thumbnail2).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PdfInfo pdfInfo = data.get(position);
		// Rechecks the disk on every bind, so a copy deleted or added since the last redraw shows
		// correctly; this touches the file system for each visible row.
		pdfInfo.setIsDownloaded();
		holder.name.setText(pdfInfo.getName());
		holder.date.setText(pdfInfo.getModifiedDate());
		holder.freePaid.setText(freePaidText(pdfInfo));
		setBtnDetails(holder, pdfInfo, holder.viewDownloadBtn);
		// The icon is hidden in the other case because a recycled row may have shown it for a
		// different item.
		if (readyToDelete && pdfInfo.getIsDownloaded()) {
			holder.deleteImg.setVisibility(View.VISIBLE);
			holder.deleteImg.setOnClickListener(new LazyListAdapterDeleteListener(this, pdfInfo, holder));
		} else {
			holder.deleteImg.setVisibility(View.GONE);
		}
		return convertView;
	}

	/** Shows the row's downloaded state on its button, which reads or downloads the magazine. */
	public void setBtnDetails(ViewHolder holder, final PdfInfo pdfInfo, View view) {
		Button button = (Button) view;
		// The button and the state label both follow the flag that getView has just refreshed.
		button.setText(pdfInfo.getIsDownloaded() ? "Read" : "Download");
		holder.state.setText(pdfInfo.getIsDownloaded() ? "Downloaded" : "");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOrDownload(context, pdfInfo, LazyListAdapter.this);
			}
		});
	}

	static String freePaidText(PdfInfo pdfInfo) {
		String price = pdfInfo.getPrice();
		// Free when the price is null, blank, or made only of zeros and dots: "0", "0.00" and "."
		// are free, while "0.50" contains a 5 and gives "Paid 0.50".
		if (price == null || price.trim().length() == 0 || price.trim().matches("[0.]+"))
			return "Free";
		return "Paid " + price;
	}

	/** Opens a downloaded magazine in the reader, or downloads it. */
	static void openOrDownload(Context context, PdfInfo pdfInfo, BaseAdapter adapter) {
		if (pdfInfo.getIsDownloaded()) {
			File file = new File(pdfInfo.getZipPath());
			// A zip product's copy is a folder, and its PDF is the first .pdf file that listFiles
			// returns. That order is not defined, so a folder holding several PDFs may open any of
			// them.
			if (file.isDirectory())
				file = findPdf(file);
			if (file != null && file.isFile()) {
				// Recorded only when a file is actually about to open.
				pdfName = pdfInfo.getIdentifier();
				CustomPDFViewerActivity.LOG.debug("LazyListAdapter....Opening " + file);
				Intent intent = new Intent(context, MuPDFActivity.class);
				intent.setData(Uri.fromFile(file));
				context.startActivity(intent);
			} else {
				// A copy without its PDF is removed, so it can be downloaded again.
				CustomPDFViewerActivity.LOG.error("LazyListAdapter....No PDF found in " + pdfInfo.getZipPath());
				// Removing the copy and clearing the flag makes the next tap start a download
				// rather than fail again.
				ResponseParser.deleteDirectory(new File(pdfInfo.getZipPath()));
				pdfInfo.setIsDownloaded(false);
				adapter.notifyDataSetChanged();
				showAlert(context, "The magazine could not be found. Please download it again.");
			}
		} else if (!isDownloading) {
			// execute() runs onPreExecute at once on this thread, and onPreExecute sets
			// isDownloading. A second tap before the download ends therefore finds the flag true
			// and is ignored.
			new DownloadTask(context, pdfInfo, adapter).execute();
		}
	}

	/**
	 * Looks only at the folder's top level, not inside subfolders; returns null for an empty
	 * folder or when listFiles gives null.
	 */
	static File findPdf(File folder) {
		File[] files = folder.listFiles();
		if (files != null)
			for (File file : files)
				if (file.isFile() && file.getName().toLowerCase().endsWith(".pdf"))
					return file;
		return null;
	}

	static void showAlert(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
				.setPositiveButton("OK", null).show();
	}

	/**
	 * Fetches the product's file into the pdf folder: a PDF under its final name once complete,
	 * a zip unpacked into the magazine's folder and then removed. A failure leaves nothing behind.
	 */
	static class DownloadTask extends AsyncTask<Void, Void, Boolean> {
		private final Context context;
		private final PdfInfo pdfInfo;
		private final BaseAdapter adapter;
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both of which run on the main
		 * thread.
		 */
		private ProgressDialog progress;

		DownloadTask(Context context, PdfInfo pdfInfo, BaseAdapter adapter) {
			this.context = context;
			this.pdfInfo = pdfInfo;
			this.adapter = adapter;
		}

		@Override
		protected void onPreExecute() {
			// Stays true for the whole download, because only onPostExecute clears it, whether the
			// download succeeded or failed.
			isDownloading = true;
			progress = new ProgressDialog(context);
			progress.setMessage("Downloading " + pdfInfo.getName());
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			File target = new File(pdfInfo.getZipPath());
			// Downloads go to a temporary name beside the final one. For identifier "abc", a zip
			// is fetched to .../pdf/abc.zip and unpacked into .../pdf/abc/, and a PDF is fetched
			// to .../pdf/abc.pdf.part and renamed to .../pdf/abc.pdf, so a half-written PDF never
			// carries the name that setIsDownloaded() tests.
			File file = new File(target.getPath() + (pdfInfo.getIsZip() ? ".zip" : ".part"));
			try {
				// Creates the pdf folder the first time it is needed.
				file.getParentFile().mkdirs();
				PdfServerRequest.downloadFile(pdfInfo.getPdfServerPath(), file);
				if (pdfInfo.getIsZip()) {
					new Decompress(file.getPath(), target.getPath() + "/").unzip();
					// The archive is removed once unpacked, so only the folder remains.
					file.delete();
					// An archive with no PDF at its top level counts as a failed download.
					if (findPdf(target) == null)
						throw new IOException("No PDF in " + file.getName());
				} else if (!file.renameTo(target)) {
					throw new IOException("Could not save " + target);
				}
				CustomPDFViewerActivity.LOG.debug("LazyListAdapter....Downloaded " + pdfInfo.getName());
				return true;
			} catch (IOException e) {
				CustomPDFViewerActivity.LOG.error("LazyListAdapter....Download failed for " + pdfInfo.getName(), e);
				// Deleting both names covers either kind of product, whichever step failed.
				file.delete();
				ResponseParser.deleteDirectory(target);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean isDone) {
			isDownloading = false;
			if (progress.isShowing())
				progress.dismiss();
			// Set from the task's result rather than the disk; the next bind's setIsDownloaded()
			// checks the disk again anyway.
			pdfInfo.setIsDownloaded(isDone);
			adapter.notifyDataSetChanged();
			if (!isDone)
				showAlert(context, "Download failed. Please check your connection and try again.");
		}
	}
}
