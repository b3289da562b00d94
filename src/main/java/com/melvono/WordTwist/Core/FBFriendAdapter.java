/*
 * Fills a list with Friend rows, reusing row views through a ViewHolder stored in each view's tag.
 * getView picks one of four layouts for each friend. These are a grey header row, an app user with
 * the rank icon from AwardSystem, a Facebook-only friend whose photo ImageLoader loads from a URL
 * built from the Facebook id, or a plain name row. Each branch sets the title, description, image
 * size and background, so a reused view keeps nothing from its earlier row. The adapter reads from
 * the same list it passes to ArrayAdapter.
 */
package com.melvono.WordTwist.Core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FBFriendAdapter extends ArrayAdapter<Friend> 
{
	/**
	 * The same list object given to the superclass, so changes made through ArrayAdapter show up
	 * here too.
	 */
	private ArrayList<Friend> mFriends;
	private Activity mActivity;
	private ImageLoader mImageLoader;

	public FBFriendAdapter(Activity a, int textViewResourceId, ArrayList<Friend> friends) 
	{
		super(a, textViewResourceId, friends);
		this.mFriends = friends;
		mActivity = a;
		mImageLoader = new ImageLoader(a.getApplicationContext());
	}

	/**
	 * Caches the three child views so a recycled row skips the findViewById calls.
	 */
	public static class ViewHolder
	{
		public TextView title;
		public TextView description;
		public ImageView image;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		ViewHolder holder;
		
		if(v == null) 
		{
			LayoutInflater vi = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.fb_friend_row, null);

			holder = new ViewHolder();
			holder.image = (ImageView)v.findViewById(R.id.fb_row_image);
			holder.title = (TextView)v.findViewById(R.id.fb_row_title);
			holder.description = (TextView)v.findViewById(R.id.fb_row_description);

			v.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder)v.getTag();
		}

		// position indexes mFriends directly. A null entry leaves a recycled view showing its
		// previous content.
		Friend friend = mFriends.get(position);
		// The Facebook id is put into this format resource with String.format to form the photo
		// URL.
		String urlFormatString = mActivity.getString(R.string.url_facebook_photo);

		if(friend != null)
		{
			// A photo still loading for a recycled row must not land on this one.
			holder.image.setTag(null);
			// The header check comes first, so a header entry is drawn as a header even if it has
			// a username.
			if(friend.getIsHeader()) 
			{
				holder.title.setText(friend.getName());
				holder.description.setText("");
				
				holder.image.setImageDrawable(null);
				// A 12 by 48 dip empty image works as a spacer in header rows.
				holder.image.getLayoutParams().height = getDip(48);
				holder.image.getLayoutParams().width = getDip(12);
				v.setBackgroundColor(Color.rgb(100, 100, 100));
			}
			else if (friend.getUserName() != null) 
			{
				holder.title.setText(friend.getUserName());
				// Shown on two lines: the friend's name, then the last-seen text.
				String descrip = friend.getName() + "\n" + friend.getLastSeenText();
				holder.description.setText(descrip);
				
				int rank = friend.getUserRank();
				int iconResource = AwardSystem.getIcon(rank);
				holder.image.setImageResource(iconResource);
				holder.image.getLayoutParams().height = getDip(96);
				holder.image.getLayoutParams().width = getDip(96);
				v.setBackgroundColor(Color.TRANSPARENT);
			}
			else if (friend.getFacebookId() != null) 
			{
				// Names longer than 22 characters are cut to 20 plus "...". A 25-character name
				// shows as 23 characters, while a 22-character name is shown whole.
				String s = friend.getName().length() <= 22 ? friend.getName() : (friend.getName().substring(0, 20) + "...");
				holder.title.setText(s);
				holder.description.setText("");

				String photoURL =  String.format(urlFormatString, friend.getFacebookId());
				// The tag records the URL this view now expects, pairing with the tag reset above.
				holder.image.setTag(photoURL);
				
				holder.image.getLayoutParams().height = getDip(56);
				holder.image.getLayoutParams().width = getDip(56);
				mImageLoader.DisplayImage(photoURL, holder.image);
				v.setBackgroundColor(Color.TRANSPARENT);
			}
			else
			{
				holder.title.setText(friend.getName());
				holder.description.setText("");
				
				holder.image.setImageDrawable(null);
				holder.image.getLayoutParams().height = getDip(96);
				holder.image.getLayoutParams().width = getDip(56);
				v.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		// The same view is returned whether it was inflated here or recycled.
		return v;
	}
	
	private int getDip(int pixels)
	{
		return Utils.getDip(mActivity, pixels);
	}
}
