/*
 * Turns a list of Frame objects into 150 by 150 grid cells. Each cell is a RelativeLayout whose
 * child 0 shows the frame's thumbnail, decoded at reduced size, and whose optional child 1 is a
 * download badge shown while the frame's file is absent from disk. Recycled cells keep child 0,
 * reload its bitmap and add or remove the badge to match the current frame. The badge bitmap is
 * static and loaded from assets by the constructor.
 */
package com.cyriria.naturalframephoto.gallery;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyriria.model.Frame;
import com.cyriria.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ThumbnailAdapter extends BaseAdapter {
	private ArrayList items;
	private Context context;
	private AssetManager assets;
	private InputStream stream;
	private String imagePath;
	/**
	 * Shared by all instances and replaced by each constructor; if loading fails it keeps its
	 * earlier value, which is null before any load succeeds.
	 */
	private static Bitmap downloadIcon;

	public ThumbnailAdapter(Context c, AssetManager as, ArrayList items) {
		context = c;
		assets = as;
		this.items = items;
		
		try {
			downloadIcon = loadAsset("ic_download.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the asset through the stream field, decodes it and closes the stream before returning.
	 */
	private Bitmap loadAsset(String filePath) throws IOException {
		stream = assets.open(filePath);
		Bitmap image = BitmapFactory.decodeStream(stream);
		
		stream.close();
		return image;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout layout = null;
		
		if (convertView == null) {
			layout = new RelativeLayout(context);
			layout.setLayoutParams(new android.widget.AbsListView.LayoutParams(150, 150));
			
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new android.widget.AbsListView.LayoutParams(150, 150));
			
			imageView.setPadding(0, -20, 0, 0);

			Frame f = (Frame) items.get(position);
			
			// Any failure while decoding is swallowed, leaving the cell without a thumbnail.
			try {
				imagePath = f.getThumbnailPath();
				imageView.setImageBitmap(ImageUtils.decodeSampledBitmap(
						imagePath, 150, 150));
			} catch (Exception e) {
			}
			
			layout.addView(imageView);
			
			// Frames not yet on disk get a download badge on top
			String framePath = ((Frame)items.get(position)).getFramePath();
			if (!new File(framePath).exists()) {
				ImageView iv = new ImageView(context);
				iv.setImageBitmap(downloadIcon);
				// Index 1 draws the badge over the thumbnail; the recycle branch relies on child 1
				// always being the badge.
				layout.addView(iv, 1);
			}
		} 
		else 
		{
			// convertView must be a cell built by this method, since its child 0 is cast to
			// ImageView.
			layout = (RelativeLayout)convertView;
			Frame f = (Frame) items.get(position);
			
			ImageView v = (ImageView)layout.getChildAt(0);
			try {
				imagePath = f.getThumbnailPath();
				v.setImageBitmap(ImageUtils.decodeSampledBitmap(
						imagePath, 150, 150));
			} catch (Exception e) {
			}
			
			String framePath = ((Frame)items.get(position)).getFramePath();

			// The badge is added only when missing and removed only when present, so a cell never
			// holds two; for example, a cell recycled from a missing frame (two children) to one
			// on disk drops to one child.
			if (new File(framePath).exists())
			{
				if (layout.getChildCount() > 1) {
					layout.removeViewAt(1);
				}
			}
			else 
			{
				if (layout.getChildCount() <= 1) {
					ImageView iv = new ImageView(context);
					iv.setImageBitmap(downloadIcon);
					layout.addView(iv, 1);
				}
			}
		}

		return layout;
	}
}
