package com.norribex.meter.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.norribex.ildm.ui.ActionSheetDialog;
import com.pelvivo.supermeterbox.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shares a page: a sheet of share actions; e-mail (ACTION_SEND with the page image and the
 * note), album (the image saved as a JPEG in the public Pictures folder) and CSV (the page's
 * values written to a .csv file in the app's folder on the external storage).
 */
public class ShareUtil {
	private static ShareUtil instance;
	private Activity activity;
	private ActionSheetDialog sheet;
	private String mailContent;
	private Bitmap smallImg;
	private List<String[]> csvDataList;

	public static synchronized ShareUtil getInstance() {
		if (instance == null) {
			instance = new ShareUtil();
		}
		return instance;
	}

	public void initShare(Activity activity) {
		this.activity = activity;
		sheet = new ActionSheetDialog(activity).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true);
	}

	public void addSheetItems(String[] labels, ActionSheetDialog.OnSheetItemClickListener[] listeners) {
		for (int i = 0; i < labels.length; i++) {
			sheet.addSheetItem(labels[i], R.color.sheetdialog_text_color, listeners[i]);
		}
	}

	public void setMailContent(String text) {
		mailContent = text;
	}

	public void setSmall_Img(Bitmap bitmap) {
		smallImg = bitmap;
	}

	public void setCsvDataList(List<String[]> rows) {
		csvDataList = rows;
	}

	public void showShare() {
		sheet.show();
	}

	public void sendPhotoToEmail() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_TEXT, mailContent == null ? "" : mailContent);
		File file = saveImage(appDir("share"));
		if (file != null) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		}
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_email)));
	}

	public void saveToPhotoBox() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				activity.getString(R.string.app_name));
		File file = saveImage(dir);
		if (file != null) {
			MediaScannerConnection.scanFile(activity, new String[] { file.getPath() }, null, null);
		}
		done(file);
	}

	public void exportToCSV() {
		File file = new File(appDir("csv"), "iLDM_" + stamp() + ".csv");
		file.getParentFile().mkdirs();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			w.write("Shape,Part,Value\r\n");
			if (csvDataList != null) {
				for (String[] row : csvDataList) {
					for (int i = 0; i < row.length; i++) {
						w.write((i > 0 ? "," : "") + "\"" + row[i].replace("\"", "\"\"") + "\"");
					}
					w.write("\r\n");
				}
			}
		} catch (IOException e) {
			file = null;
		}
		done(file);
	}

	/** A folder under the app's folder on the external storage. */
	private File appDir(String name) {
		return new File(Environment.getExternalStorageDirectory(), AppConfig.getAppName(activity) + "/" + name);
	}

	private File saveImage(File dir) {
		if (smallImg == null || smallImg.isRecycled()) {
			return null;
		}
		dir.mkdirs();
		File file = new File(dir, "iLDM_" + stamp() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			smallImg.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file;
		} catch (IOException e) {
			return null;
		}
	}

	private void done(File file) {
		Toast.makeText(activity, file == null ? activity.getString(R.string.ildm_share_failed)
				: activity.getString(R.string.ildm_saved_to, file.getPath()), Toast.LENGTH_LONG).show();
	}

	private static String stamp() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}
}
