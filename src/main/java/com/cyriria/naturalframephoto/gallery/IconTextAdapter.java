/*
 * Fills list rows from ImageMenuItem entries, each row showing the item's icon resource and label.
 * The layout resource given to the constructor must contain views with the ids item_icon and
 * item_text.
 */
package com.cyriria.naturalframephoto.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyriria.model.ImageMenuItem;
import com.cyriria.naturalframephoto.R;

import java.util.List;

public class IconTextAdapter extends ArrayAdapter {

	private Context context = null;
	/**
	 * Same list handed to the superclass, kept here so getView can cast entries to ImageMenuItem.
	 */
	private List items = null;
	private int layoutId = 0;
	
	public IconTextAdapter(Context con, int resource, List objects) {
		super(con, resource, objects);
		this.context = con;
		this.layoutId = resource;
		this.items = objects;
		
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is never reused; false means the
		// parent only supplies layout params, and the list view attaches the row itself.
		View layoutView = inflater.inflate(this.layoutId, parent, false);
		
		// Rows are filled only when the layout root is a LinearLayout; any other root is returned
		// with the layout's default contents.
		if (layoutView instanceof LinearLayout && this.items != null) {
			ImageView iconView = (ImageView)layoutView.findViewById(R.id.item_icon);
			iconView.setImageResource(((ImageMenuItem)this.items.get(position)).getIconResId());
			TextView textView = (TextView)layoutView.findViewById(R.id.item_text);
			textView.setText(((ImageMenuItem)this.items.get(position)).getLabel());
		}

		return layoutView;
	}
}
