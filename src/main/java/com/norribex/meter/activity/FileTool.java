package com.norribex.meter.activity;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes screenshots to files.
 */
public class FileTool {
	public FileTool(Context context) {
	}

	/** Saves the bitmap as PNG at path, creating the folder if needed. */
	public void saveScreenImage(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				throw new IOException("cannot write " + path);
			}
		} finally {
			out.close();
		}
	}
}
