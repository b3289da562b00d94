/*
 * Holds one friend entry built either from a JSON object with Facebook keys plus the short keys u,
 * r and l, or from a Facebook GraphUser, with a flag for list header rows. Setters return this so
 * calls can be chained. getLastSeenText turns a minute count into a phrase in the largest fitting
 * unit.
 */
package com.melvono.WordTwist.Core;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class Friend {
	private static final int MINUTES_PER_HOUR 	= 60;
	private static final int MINUTES_PER_DAY  	= 24 * MINUTES_PER_HOUR;
	private static final int MINUTES_PER_WEEK 	= 7 * MINUTES_PER_DAY;
	/**
	 * A month is counted as 30 days, 43200 minutes.
	 */
	private static final int MINUTES_PER_MONTH 	= 30 * MINUTES_PER_DAY;
	private static final String FACEBOOK_ID = "id";
	private static final String FACEBOOK_NAME = "name";
	private static final String FACEBOOK_FIRST_NAME = "first_name";
	private static final String WT_USERNAME = "u";
	private static final String WT_RANK = "r";
	private static final String WT_LAST_SEEN = "l";
	
	private String mName;
	private String mFirstName;
	private String mFacebookId;
	private String mUserName;
	private int mUserRank;
	/**
	 * Minutes since last seen; -1 yields the not-yet-competed text.
	 */
	private int mLastSeen;

	private boolean mIsHeader = false;
	
	public  Friend () {}
	
	public  Friend (JSONObject jsonFriend) {
		// A missing string key gives null, a missing rank gives 1 and a missing last-seen value
		// gives -1.
		mName 		= jsonFriend.optString(FACEBOOK_NAME, null);
		mFirstName 	= jsonFriend.optString(FACEBOOK_FIRST_NAME, null);
		mFacebookId = jsonFriend.optString(FACEBOOK_ID, null);
		mUserName 	= jsonFriend.optString(WT_USERNAME, null);
		mUserRank 	= jsonFriend.optInt(WT_RANK, 1);
		setLastSeen (jsonFriend.optInt(WT_LAST_SEEN, -1));
	}
	
	public  Friend (GraphUser user) {
		mName 		= user.getName();
		mFirstName 	= user.getFirstName();
		mFacebookId = user.getId();
		// A plain Facebook user has no username and no online history, so rank 1 and last seen -1
		// match the JSON defaults.
		mUserName 	= null;
		mUserRank 	= 1;
		setLastSeen (-1);
	}
	
	public Friend setIsHeader (boolean isHeader) {
		mIsHeader = isHeader;
		return this;
	}
	public boolean getIsHeader () {
		return mIsHeader;
	}
	
	public Friend setFacebookId (String facebookId) {
		mFacebookId = facebookId;
		return this;
	}
	public String getFacebookId () {
		return mFacebookId;
	}
	
	public Friend setName(String name) {
		mName = name;
		return this;
	}
	public String getName () {
		return mName;
	}
	
	public Friend setFirstName(String firstName) {
		mFirstName = firstName;
		return this;
	}
	public String getFirstName () {
		return mFirstName;
	}
	
	public Friend setUserName(String userName) {
		mUserName = userName;
		return this;
	}
	public String getUserName () {
		return mUserName;
	}
	
	public Friend setUserRank(int userRank) {
		mUserRank = userRank;
		return this;
	}
	public int getUserRank () {
		return mUserRank;
	}
	
	public Friend setLastSeen(int lastSeen) {
		mLastSeen = lastSeen;
		return this;
	}
	public int getLastSeen () {
		return mLastSeen;
	}
	
	public String getLastSeenText () {
		return getLastSeenText (mLastSeen);
	}
	public String getLastSeenText (int lastSeen) {
		String ret;
		String unit;
		int quantity;
		String pluralModifier;
	
		// Each unit applies only strictly above its size, so 60 reads as "60 minutes" and 1440 as
		// "24 hours"; quantities are truncated, so 200 minutes gives 3 hours and 50000 gives 1
		// month.
		if (lastSeen > MINUTES_PER_MONTH) {
			unit = "month";
			quantity = lastSeen / MINUTES_PER_MONTH;
			pluralModifier = quantity > 1 ? "s" : "";
			ret = String.format("Last seen %s %s%s ago", quantity, unit, pluralModifier);
		} else if (lastSeen > MINUTES_PER_WEEK) {
			unit = "week";
			quantity = lastSeen / MINUTES_PER_WEEK;
			pluralModifier = quantity > 1 ? "s" : "";
			ret = String.format("Last seen %s %s%s ago", quantity, unit, pluralModifier);
		} else if (lastSeen > MINUTES_PER_DAY) {
			unit = "day";
			quantity = lastSeen /MINUTES_PER_DAY;
			pluralModifier = quantity > 1 ? "s" : "";
			ret = String.format("Last seen %s %s%s ago", quantity, unit, pluralModifier);
		} else if (lastSeen > MINUTES_PER_HOUR) {
			unit = "hour";
			quantity = lastSeen /MINUTES_PER_HOUR;
			pluralModifier = quantity > 1 ? "s" : "";
			ret = String.format("Last seen %s %s%s ago", quantity, unit, pluralModifier);
		} else if (lastSeen >= 0) {
			unit = "minute";
			quantity = lastSeen;
			pluralModifier = quantity == 1 ? "" : "s";
			ret = String.format("Last seen %s %s%s ago", quantity, unit, pluralModifier);
		} else if (lastSeen == -1) {
			ret = "Hasn't competed online yet";
		} else {
			ret = "";
		}
		
		return ret;
	}
}
