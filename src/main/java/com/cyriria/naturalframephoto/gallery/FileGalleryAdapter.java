/*
 * Shows one image per File in the list as a swipeable page of a ViewPager. instantiateItem
 * inflates an ImageView from gallery_item, loads the file into it, adds it to the pager and
 * returns that same view as the page key. isViewFromObject matches that key by identity, and
 * destroyItem removes it again. No paging state is saved or restored.
 */
package com.cyriria.naturalframephoto.gallery;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cyriria.naturalframephoto.R;

import java.io.File;
import java.util.List;

public class FileGalleryAdapter extends PagerAdapter {

	/**
	 * Raw list whose entries are cast to File on every read; getCount dereferences it, so it must
	 * be non-null before the pager asks for a count.
	 */
	private List files = null;

	public FileGalleryAdapter(List files) {
		this.files = files;
	}

	public int getCount() {
		return files.size();
	}

	public Object instantiateItem(View container, int position) {
		
		LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with a null parent, so the root of gallery_item must itself be an ImageView or
		// this cast fails.
		ImageView imageLayout = (ImageView)inflater.inflate(R.layout.gallery_item, null);

		// A position past the end leaves the page blank instead of throwing.
		if (files != null && files.size() > position) {
			System.out.println("get image uri "
					+ ((File) files.get(position)).getName());
			imageLayout.setImageURI(Uri
					.fromFile((File) files.get(position)));
		}

		((ViewPager) container).addView(imageLayout);

		return imageLayout;
	}

	public void startUpdate(View container) {

	}

	public void finishUpdate(View container) {
	}

	public boolean isViewFromObject(View container, Object object) {
		return container == object;
	}

	public void destroyItem(View container, int i, Object object) {
		((ViewPager) container).removeView(((View) object));

	}

	public Parcelable saveState() {
		return null;
	}

	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * Index must lie within the list; List.get throws otherwise.
	 */
	public File getFile(int index) {
		if (files != null && files.size() > index) {
			return (File) files.get(index);
		}
		return (File) files.get(index);
	}

}
