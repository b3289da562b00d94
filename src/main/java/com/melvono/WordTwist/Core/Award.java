/*
 * Holds one award a player has earned, with setters that return the same object so calls can be
 * chained. A new award starts with quantity 1, value 0 and not synced, and incrQuantity counts
 * repeats. toJSON writes only type, quantity, formatted date, id and value, under the short keys
 * declared at the top.
 */
package com.melvono.WordTwist.Core;

import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Award
{
	public static final String JSON_AWARD_TYPE = "t";
	public static final String JSON_AWARD_VALUE = "v";
	public static final String JSON_AWARD_QUANTITY = "q";
	public static final String JSON_AWARD_DATE = "d";
	public static final String JSON_AWARD_ID = "i";
	public static final String JSON_AWARD_USER_ID = "u";

	private int mAwardId;
	/**
	 * Kept apart from mAwardId; toJSON writes only mAwardId under "i".
	 */
	private int mAwardIdServer;
	private int mType;
	private String mTitle;
	private String mDescription;
	private String mCategory;
	private int mQuantity;
	private Date mDate;
	private int mImageResource;
	private int mValue;
	/**
	 * Changed only through setSynced; nothing in this class sets it after construction.
	 */
	private boolean mSynced;

	public Award()
	{
		mValue = 0;
		mQuantity = 1;
		mSynced = false;
	}

	public int getAwardId()
	{
		return mAwardId;
	}

	public Award setAwardId(int id)
	{
		mAwardId = id;
		return this;
	}
	
	public int getAwardIdServer()
	{
		return mAwardIdServer;
	}

	public Award setAwardIDServer(int id)
	{
		mAwardIdServer = id;
		return this;
	}
	
	public int getType()
	{
		return mType;
	}

	public Award setType(int type)
	{
		mType = type;
		return this;
	}

	public Spanned getTitle()
	{
		// The title is stored as HTML markup and parsed into styled text on each call.
		return Html.fromHtml(mTitle);
	}

	public Award setTitle(String title)

	{
		mTitle = title;
		return this;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public Award setDescription(String description)
	{
		mDescription = description;
		return this;
	}

	public String getCategory()
	{
		return mCategory;
	}

	public Award setCategory(String category)
	{
		mCategory = category;
		return this;
	}
	
	public int getQuantity()
	{
		return mQuantity;
	}
	
	public Award setQuantity(int quantity)
	{
		mQuantity = quantity;
		return this;
	}
	
	public Date getDate()
	{
		return mDate;
	}

	public Award setDate(Date date)
	{
		mDate = date;
		return this;
	}

	public void incrQuantity()
	{
		mQuantity++;
	}

	public int getImageResource()
	{
		return mImageResource;
	}
	
	public Award setImageResource(int id)
	{
		mImageResource = id;
		return this;
	}
	
	public Award setValue(int val)
	{
		mValue = val;
		return this;
	}
	
	public int getValue()
	{
		return mValue;
	}
	
	public Award setSynced(boolean value)
	{
		mSynced = value;
		return this;
	}
	
	public boolean getSynced()
	{
		return mSynced;
	}
	
	public JSONObject toJSON()
	{
		JSONObject jsonAward = new JSONObject();
		try
		{
			jsonAward.put(JSON_AWARD_TYPE, mType);
			jsonAward.put(JSON_AWARD_QUANTITY, mQuantity);
			// The date is written as text in the yyyy-MM-dd HH:mm pattern, so minutes are the
			// finest unit kept.
			String date = String.valueOf(DateFormat.format("yyyy-MM-dd HH:mm", mDate));
			jsonAward.put(JSON_AWARD_DATE, date);
			jsonAward.put(JSON_AWARD_ID, mAwardId);
			jsonAward.put(JSON_AWARD_VALUE, mValue);
		}
		catch (JSONException e)
		{
			// On a JSON error the caller gets null instead of a partial object.
			jsonAward = null;
			e.printStackTrace();
		}
		return jsonAward;
	}
}
