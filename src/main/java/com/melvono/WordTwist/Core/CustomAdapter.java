/*
 * Fills list rows from CustomListItem entries, reusing recycled rows when the list passes them in.
 * Each call sets the image, the title and the description again, so a reused row never keeps
 * values from its last item.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows with the item's image, title and description. An IconSize (dip) above 0 sizes the image;
 * an empty description is hidden.
 */
public class CustomAdapter extends ArrayAdapter<CustomListItem> {
	private int mResource;

	public CustomAdapter(Context context, int resource, ArrayList<CustomListItem> items) {
		super(context, resource, items);
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Inflates a new row only when the list gives no recycled one to reuse.
		if (v == null)
			v = LayoutInflater.from(getContext()).inflate(mResource, parent, false);

		CustomListItem item = getItem(position);
		ImageView image = (ImageView) v.findViewById(R.id.row_custom_image);
		image.setImageResource(item.ImageResource);
		// For example, IconSize 32 at a density of 1.5 gives (int) (48 + 0.5) = 48 pixels. Any
		// other value falls back to WRAP_CONTENT, which also undoes a size left by an earlier
		// item.
		int size = item.IconSize > 0 ? Utils.getDip(getContext(), item.IconSize) : ViewGroup.LayoutParams.WRAP_CONTENT;
		image.getLayoutParams().width = size;
		image.getLayoutParams().height = size;

		((TextView) v.findViewById(R.id.row_custom_title)).setText(item.ItemTitle);
		TextView description = (TextView) v.findViewById(R.id.row_custom_description);
		description.setText(item.ItemDescription);
		// Visibility is set both ways because the row may have been hidden for an earlier item.
		description.setVisibility(StringUtils.isEmptyOrNull(item.ItemDescription) ? View.GONE : View.VISIBLE);
		return v;
	}
}
