/*
 * Shows one drawable resource per page of a ViewPager. instantiateItem inflates an ImageView from
 * gallery_item, sets the resource for that position, adds it to the pager and returns it as the
 * page key; destroyItem removes it and isViewFromObject compares by identity.
 */
package com.cyriria.naturalframephoto.gallery;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cyriria.naturalframephoto.R;

public class ResourceGalleryAdapter extends PagerAdapter {

	/**
	 * Boxed ids; getCount reads the length, so the array must not be null.
	 */
	private Integer[] resourceIds = null;
	
	public ResourceGalleryAdapter(Integer[] resourceIds) {
		this.resourceIds = resourceIds;
	}
	
	@Override
	public void startUpdate(View container) {
		
	}

	@Override
	public int getCount() {
		return resourceIds.length;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		LayoutInflater inflater = (LayoutInflater)container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Null parent, so gallery_item's root must be an ImageView.
		ImageView imageLayout = (ImageView)inflater.inflate(R.layout.gallery_item, null);
		
		if (resourceIds != null && resourceIds.length > position) {
			// Auto-unboxing here throws NullPointerException for a null element.
			imageLayout.setImageResource(resourceIds[position]);
		}
		
		((ViewPager) container).addView(imageLayout);
		
		return imageLayout;
	}

	@Override
	public void finishUpdate(View container) {
		
	}

	@Override
	public boolean isViewFromObject(View container, Object object) {
		return container == object;
	}

	@Override
	public void destroyItem(View container, int i, Object object) {
		((ViewPager) container).removeView(((View) object));
	}

	@Override
	public Parcelable saveState() {
		// No page state is kept, so restoreState has nothing to read.
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

}
