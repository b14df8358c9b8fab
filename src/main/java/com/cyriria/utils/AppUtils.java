package com.cyriria.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class AppUtils {

	/**
	 * Returns 0 when context is null; otherwise scales by screen density, so 10dp at density 2.0
	 * gives 20px.
	 */
	public static float dpToPx(Context context, float valueInDp) {
		float f = 0.0F;
		if (context != null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			f = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					valueInDp, metrics);
		}
		return f;
	}

	@SuppressLint("NewApi")
	public static int getScreenWidth(Activity context) {
		int width = 0;
		Point size = new Point();
		WindowManager w = context.getWindowManager();
		// From SDK 11 up the size comes from Display.getSize; older versions fall back to the
		// deprecated getWidth.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			w.getDefaultDisplay().getSize(size);
			width = size.x;
		} else {
			@SuppressWarnings("deprecation")
			int temp = w.getDefaultDisplay().getWidth();
			width = temp;
		}
		return width;
	}
	@SuppressLint("NewApi")
	public static int getScreenHeight(Activity context) {
		int height = 0;
		Point size = new Point();
		WindowManager w = context.getWindowManager();
		// Same version split as getScreenWidth: getSize from SDK 11, deprecated getHeight below
		// it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			w.getDefaultDisplay().getSize(size);
			height = size.y;
		} else {
			height = w.getDefaultDisplay().getHeight();
		}
		return height;
	}
	/**
	 * Missing directories are created first. The whole response is held in memory before the file
	 * is opened, so the file is only written once reading finishes. An IOException is logged and
	 * swallowed; a file that could not be written in full is deleted, so the caller finds none.
	 */
	public static void downloadFile(String downloadUrl, String downloadPath,
			String fileName) {
		try {

			File directory = new File(downloadPath);
			// if the download directory doesn't exist, create it
			if (!directory.exists())
				directory.mkdirs();

			URL url = new URL(downloadUrl);
			File file = new File(directory, fileName);

			// Open a connection to that URL.
			URLConnection ucon = url.openConnection();

			// Define InputStreams to read from the URLConnection.
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			// Read bytes to the Buffer until there is nothing more to read(-1).
			ByteArrayBuffer baf = new ByteArrayBuffer(5000);
			int current = 0;
			// Reads one byte at a time; the buffer grows past its initial 5000-byte capacity as
			// needed.
			try {
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} finally {
				bis.close();
			}

			/* Write the buffered bytes to the file. */
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(baf.toByteArray());
				fos.flush();
			} catch (IOException e) {
				// A file cut short would pass for a stored frame.
				file.delete();
				throw e;
			} finally {
				fos.close();
			}

		} catch (IOException e) {
			Log.d("DownloadManager", "Error: " + e);
		}

	}

	/**
	 * show alert box telling that the internet connection failed
	 */
	public static void showNoInternetDialog(Context context) {
		// The message is shown as a list item, and the neutral OK button cancels the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		CharSequence[] items = { "Internet connection fail. Can't download frame" };
		builder
				.setTitle("Alert !")
				.setItems(items, null)
				.setNeutralButton("OK", new CancelClickListener());
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * check Internet Connection
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkConnected(Context context) {
		boolean isConnected = false;
		boolean isMobile = false;
		boolean isWifi = false;
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo[] = con.getAllNetworkInfo();
		// Only type names WIFI or MOBILE count, with case ignored; other network types never make
		// this return true.
		for (NetworkInfo tempNetwork : networkInfo) {
			if ("WIFI".equalsIgnoreCase(tempNetwork.getTypeName())) {
				if (tempNetwork.isConnected()) {
					isWifi = true;
				}
			}
			if ("MOBILE".equalsIgnoreCase(tempNetwork.getTypeName())) {
				if (tempNetwork.isConnected()) {
					isMobile = true;
				}
			}
		}

		if (isWifi || isMobile) {
			isConnected = true;
		}
		return isConnected;
	}
}
