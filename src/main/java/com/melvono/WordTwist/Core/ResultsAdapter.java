/*
 * Renders each RowWordScore as its word and bracketed score, cyan when found and white otherwise,
 * and paints the single row chosen by setActiveItem with a translucent amber background.
 * setActiveItem only stores the index; rows show it when getView runs for them again.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ResultsAdapter<Type> extends ArrayAdapter<RowWordScore> {

	private ArrayList<RowWordScore> mItems;
	private Context mContext;
	/**
	 * -1 matches no position, so no row is highlighted until setActiveItem is called.
	 */
	private int mIndexActive = -1;
	
	public ResultsAdapter(Context context, int textViewResourceId, ArrayList<RowWordScore> items) {
		super(context, textViewResourceId, items);
		mContext = context;
		mItems = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		RowWordScore item = mItems.get(position);
		
		// Recycled rows are reused as they are, so every branch below must set both colors and the
		// background.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_word_summary, null);
		}
		
		TextView tvWord = (TextView)v.findViewById(R.id.row_word);
		TextView tvScore = (TextView)v.findViewById(R.id.row_word_score);
	
		tvWord.setText(item.Word);
		tvScore.setText(String.format("(%s)", item.Score));
		
		if (item.Found)
		{
			tvWord.setTextColor(Color.CYAN);
			tvScore.setTextColor(Color.CYAN);
		}
		else
		{
			tvWord.setTextColor(Color.WHITE);
			tvScore.setTextColor(Color.WHITE);
		}
		
		if (position == mIndexActive)
		{
			//Highlight selected rows
			v.setBackgroundColor(Color.argb(220, 255, 180, 0));
		}
		else
			v.setBackgroundColor(0);

		return v;
	}
	
	public void setActiveItem(int index)
	{
		mIndexActive = index;
	}
	
}
