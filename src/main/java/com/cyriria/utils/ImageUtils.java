/*
 * Bitmap helpers for loading scaled-down images and for writing frames to external storage.
 * decodeSampledBitmap reads the image's bounds first, passes them to calculateInSampleSize, and
 * then decodes at the reduced size. saveFrameToGallery and saveTempPng both write under the same
 * datas/cyriria_natural_frames tree. The gallery save writes a named JPEG, while the temp save
 * writes a fixed temp.png into the temp subfolder. Each removes temp.jpg from that temp subfolder.
 */
package com.cyriria.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {
	/**
	 * Returns the smaller of the two rounded dimension ratios, or 1 when the image already fits.
	 * For a 4000x3000 image and a 1000x1000 request, widthRatio 4 and heightRatio 3 give 3, so
	 * neither side drops below the request.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
	    int width = options.outWidth;
	    int inSampleSize = 1;
	    
	    if (height > reqHeight || width > reqWidth){
	    	 int heightRatio = Math.round((float) height / (float) reqHeight);
	    	 int widthRatio = Math.round((float) width / (float) reqWidth);
	    	 inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    return inSampleSize;
	}
	
	public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		// This first pass only fills outWidth and outHeight without allocating pixels, which
		// calculateInSampleSize needs before the real decode.
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, option);
		
		option.inSampleSize = calculateInSampleSize(option, reqWidth, reqHeight);
		
		option.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, option);
	}
	
	/**
	 * Writes a quality-100 JPEG to a fixed folder, then registers it in MediaStore. The path is
	 * returned once the file is written, even if a later step throws; before that an empty string.
	 * Any exception is printed and swallowed.
	 */
	public static String saveFrameToGallery(Bitmap bm, String frameName , ContentResolver cr) {

		String strPhotoPath = "";

		try {
			String strFolderPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ "datas"
					+ "/"
					+ "cyriria_natural_frames";

			File fOutputFolder = new File(strFolderPath);

			// mkdirs also creates the datas parent folder when it is missing.
			if (!fOutputFolder.exists()) {
				fOutputFolder.mkdirs();
			}
			File fOutput = new File(strFolderPath + '/' + frameName + ".jpeg");
			FileOutputStream out = new FileOutputStream(fOutput);
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
			strPhotoPath = strFolderPath + '/' + frameName + ".jpeg";
			
			strFolderPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ "datas"
					+ "/"
					+ "cyriria_natural_frames"
					+ "/"
					+ "temp";
			// This is the same temp subfolder that saveTempPng writes into.
			File fOutFrameTemp = new File(strFolderPath + "/" + "temp.jpg");
			if (fOutFrameTemp.exists()) {
				fOutFrameTemp.delete();
			}
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, frameName);
			values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
			values.put(MediaStore.Images.ImageColumns.BUCKET_ID, "Love Frames");
			values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
					frameName);
			// Points the MediaStore row at the file just written.
			values.put(MediaStore.Files.FileColumns.DATA, fOutput.getAbsolutePath());

			cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return strPhotoPath;
	}
	
	public static void saveTempPng(Bitmap bm){
		try{
			String strFolderPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ "datas"
					+ "/"
					+ "cyriria_natural_frames"
					+ "/"
					+ "temp";

			File fOutputFolder = new File(strFolderPath);
			if (!fOutputFolder.exists()) {
				fOutputFolder.mkdirs();
			}
			// The name is fixed, so each call overwrites the previous temp.png.
			File fOutput = new File(strFolderPath + "/"
					+ "temp.png");
			FileOutputStream out = new FileOutputStream(fOutput);
			try {
				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
			
			File fOutFrameTemp = new File(strFolderPath + "/"
					+ "temp.jpg");
			if (fOutFrameTemp.exists()) {
				fOutFrameTemp.delete();
			}

		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

}
