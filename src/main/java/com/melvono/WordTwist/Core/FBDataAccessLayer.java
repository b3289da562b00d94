/*
 * Stores app users' Facebook profile fields in a SQLite table and reads gender, age and birthday
 * back from it. The constructor opens the database named by SQLiteManager through a private helper
 * whose create and upgrade hooks do nothing. It then creates the table itself, so an instance must
 * exist before the table is used. insertFbBasicUserData writes one row per pair of Facebook id and
 * app username and stamps the connection time. The three readers take the first row with no filter
 * and fall back to the caller's default when nothing usable is found.
 */
package com.melvono.WordTwist.Core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class FBDataAccessLayer
{
	private static final String TAG	= "FBDataAccessLayer";
	
	/**
	 * Return values of getGender: any stored gender other than exactly "male" maps to
	 * GENDER_FEMALE.
	 */
	public static final int GENDER_FEMALE = 0;
	public static final int GENDER_MALE = 1;
	
	/**
	 * Refers to TABLE_USER_FACEBOOK, which is declared further down. This compiles because both
	 * are compile-time constant strings.
	 */
	static final String DROP_TABLE = "DROP TABLE IF EXISTS " + FBDataAccessLayer.TABLE_USER_FACEBOOK + ";"; 
	
	private FBOpenHelper mFBOpenHelper;
	
	private class FBOpenHelper extends SQLiteOpenHelper
	{
		public FBOpenHelper(Context context)
		{
			// Opens the same database file and version as SQLiteManager. Because onUpgrade is
			// empty, a version increase leaves this table as it is.
			super(context, SQLiteManager.DATABASE_NAME, null, SQLiteManager.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Intentionally left blank; the table is created in the FBDataAccessLayer constructor.
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// Intentionally left blank.
		}
	}

	private static final String TABLE_USER_FACEBOOK = "tbl_user_facebook";
	
	/**
	 * Every name in FBDelegate.FB_DATABASE_FIELDS is one of these columns. This matters because
	 * insertFbBasicUserData uses map keys directly as column names.
	 */
	private static final String COL_FACEBOOK_FB_ID = "id";
	private static final String COL_FACEBOOK_FB_USER_NAME = "username";
	/**
	 * The app's own username, separate from the Facebook username column above; it is the second
	 * half of the primary key.
	 */
	private static final String COL_FACEBOOK_USER_NAME = "user_name_wt";
	private static final String COL_FACEBOOK_EMAIL = "email";
	private static final String COL_FACEBOOK_NAME = "name";
	private static final String COL_FACEBOOK_FIRST_NAME = "first_name";
	private static final String COL_FACEBOOK_MIDDLE_NAME = "middle_name";
	private static final String COL_FACEBOOK_LAST_NAME = "last_name";
	private static final String COL_FACEBOOK_GENDER = "gender";
	private static final String COL_FACEBOOK_LOCALE = "locale";
	private static final String COL_FACEBOOK_TIMEZONE = "timezone";
	private static final String COL_FACEBOOK_BIRTHDAY = "birthday";
	private static final String COL_FACEBOOK_VERIFIED = "verified";
	private static final String COL_FACEBOOK_UPDATED_TIME = "updated_time";
	private static final String COL_FACEBOOK_DATE_CONNECTED = "date_connected";
	private static final String COL_FACEBOOK_SYNCED = "synced"; 
	
	/**
	 * Because of the composite key (id, user_name_wt), one Facebook id can have a row for each app
	 * username. SQLite gives UNSIGNED INTEGER integer affinity and DATETIME and BOOLEAN numeric
	 * affinity.
	 */
	private static final String CREATE_TABLE = 
		"CREATE TABLE IF NOT EXISTS " + TABLE_USER_FACEBOOK + " (" +
		COL_FACEBOOK_FB_ID + " UNSIGNED INTEGER NOT NULL, " +
		COL_FACEBOOK_USER_NAME + " TEXT NOT NULL, " +
		COL_FACEBOOK_FB_USER_NAME + " TEXT, " +
		COL_FACEBOOK_EMAIL + " TEXT, " +
		COL_FACEBOOK_NAME + " TEXT, " +
		COL_FACEBOOK_DATE_CONNECTED + " DATETIME, " +
		COL_FACEBOOK_FIRST_NAME + " TEXT, " +
		COL_FACEBOOK_MIDDLE_NAME + " TEXT, " +
		COL_FACEBOOK_LAST_NAME + " TEXT, " +
		COL_FACEBOOK_GENDER + " TEXT, " +
		COL_FACEBOOK_LOCALE + " TEXT, " +
		COL_FACEBOOK_TIMEZONE + " TEXT, " +
		COL_FACEBOOK_BIRTHDAY + " TEXT, " +
		COL_FACEBOOK_VERIFIED + " TEXT, " +
		COL_FACEBOOK_UPDATED_TIME + " TEXT, " +
		COL_FACEBOOK_SYNCED + " BOOLEAN, " +
		"PRIMARY KEY (" + COL_FACEBOOK_FB_ID + ", " + COL_FACEBOOK_USER_NAME + ")" +
        ")";
	
	public FBDataAccessLayer(Context context)
	{
		mFBOpenHelper = new FBOpenHelper(context);
		SQLiteDatabase db = mFBOpenHelper.getWritableDatabase();		
		// IF NOT EXISTS makes this safe to run on every construction; it is the only place the
		// table is created.
		db.execSQL(CREATE_TABLE);		
	}

	/**
	 * Every map key must be a column name and the map must contain "id". Otherwise the constraint
	 * or unknown-column error makes replace return -1 and the date stamp is skipped.
	 */
	public long insertFbBasicUserData(String username, HashMap<String, String> fbUserDataMap)
	{
		SQLiteDatabase db = mFBOpenHelper.getWritableDatabase();
		
		String[] fbMapKeys = fbUserDataMap.keySet().toArray(new String[]{});
		
		long ret = -1;
		
		ContentValues values = new ContentValues();
        values.put(COL_FACEBOOK_USER_NAME, username);

        for (int i = 0; i < fbMapKeys.length; i++) 
		{
			String key = fbMapKeys[i];
			values.put(key, fbUserDataMap.get(key));
		}
		
		// On a key clash, REPLACE deletes the old row and inserts a new one. The old row's synced
		// value is lost, and date_connected is set again below.
		ret = db.replace(TABLE_USER_FACEBOOK, null, values);
		
		if(ret > -1)
		{
			// datetime() gives the current UTC time as text. Matching _ROWID_ with the returned id
			// stamps only the row just written.
			db.execSQL("UPDATE " + TABLE_USER_FACEBOOK + " SET " + COL_FACEBOOK_DATE_CONNECTED + " = datetime()" + 
					" WHERE _ROWID_" + " = " + ret);
		}

        // Logs the table's first row. With several stored rows, this need not be the row just
        // written; null columns appear as "null".
        Cursor data = db.query(TABLE_USER_FACEBOOK,
                null,
                null,
                null,
                null,
                null,
                null,
                null);

        if(data != null && data.moveToFirst())
        {
            String row = data.getString(0);
            for(int i = 1; i < data.getColumnCount(); i++)
            {
                row += ", " + data.getString(i);
            }
            Log.d(TAG, "Inserting row: " + row);
        }
        if(data != null)
            data.close();

		// The new row id, or -1 when the write failed.
		return ret;
	}
	
	/**
	 * Reads the first row with no filter. With several stored users, the result depends on row
	 * order. Returns defaultGender when the table is empty or the gender is missing.
	 */
	public int getGender(int defaultGender)
	{
		int ret = defaultGender;
		
		SQLiteDatabase db = mFBOpenHelper.getReadableDatabase();
		
		Cursor cursor = db.query(TABLE_USER_FACEBOOK, 
                new String[] { COL_FACEBOOK_GENDER },
                null,
                null,
                null,
                null,
                null);
		
		if(cursor != null)
		{
			// The result of moveToFirst is not checked; the getCount test below covers the empty
			// table.
			cursor.moveToFirst();

			if(cursor.getCount() > 0 && cursor.getColumnCount() > 0 && !cursor.isNull(0))
			{
				// Facebook gives the gender as text: "male" or "female".
				ret = "male".equals(cursor.getString(0)) ? GENDER_MALE : GENDER_FEMALE;
			}
			
			cursor.close();
		}
		
		return ret;
	}

	/**
	 * Age in whole years from the first row's birthday, parsed as MM/dd/yyyy. A missing birthday,
	 * one that does not parse, or one today or later returns defaultAge.
	 */
	public int getAge(int defaultAge)
	{
		int ret = defaultAge;
		
		SQLiteDatabase db = mFBOpenHelper.getReadableDatabase();
		
		Cursor cursor = db.query(TABLE_USER_FACEBOOK, 
                new String[] { COL_FACEBOOK_BIRTHDAY },
                null,
                null,
                null,
                null,
                null);
		
		if(cursor != null)
		{
			cursor.moveToFirst();

			if(cursor.getCount() > 0 && cursor.getColumnCount() > 0 && !cursor.isNull(0))
			{
				String fbBirthday = cursor.getString(0);
				Date birthday = new Date(), now = new Date();
				
				// A birthday given without a year, such as "07/04", fails to parse and returns
				// defaultAge.
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
				try 
				{
					birthday = dateFormat.parse(fbBirthday);
					if(birthday.equals(now) || birthday.after(now))
					{
						// Shortcut out of this method because the date is in the future.
						cursor.close();
						return ret;
					} 
				} 
				catch(ParseException e) 
				{
					e.printStackTrace();
					cursor.close();
					return ret;
				}

				long ageInMillis = (now.getTime() - birthday.getTime());
				// Whole years are elapsed milliseconds divided by a 365-day year, truncated. For
				// example, 10957 days since birth gives 10957 / 365 = 30.02, so 30.
				ret = (int) (ageInMillis / (365L * 24 * 60 * 60 * 1000));
				
				Log.d(TAG, "User age: " + ret);
			}
			
			cursor.close();
		}
		
		return ret;
	}

	/**
	 * Parses with M/dd/yyyy, unlike getAge. A future date is still returned as parsed.
	 * defaultBirthday is returned only when the table is empty, the birthday is missing or parsing
	 * fails.
	 */
	public Date getBirthday(Date defaultBirthday)
	{
		Date ret = defaultBirthday;
		
		// Used only for the future-date check below.
		Date now = new Date();
		
		SQLiteDatabase db = mFBOpenHelper.getReadableDatabase();
		
		Cursor cursor = db.query(TABLE_USER_FACEBOOK, 
                new String[] { COL_FACEBOOK_BIRTHDAY },
                null,
                null,
                null,
                null,
                null);
		
		if(cursor != null)
		{
			cursor.moveToFirst();

			if(cursor.getCount() > 0 && cursor.getColumnCount() > 0 && !cursor.isNull(0))
			{
				String fbBirthday = cursor.getString(0);

				SimpleDateFormat dateFormat = new SimpleDateFormat("M/dd/yyyy");
				try 
				{
					// ret is replaced only when parsing succeeds; on a ParseException it keeps
					// defaultBirthday.
					ret = dateFormat.parse(fbBirthday);
					// This return and the normal path give the same parsed date; this branch just
					// closes the cursor sooner.
					if(ret.equals(now) || ret.after(now))
					{
						// Shortcut out of this method because the date is in the future.
						cursor.close();
						return ret;
					} 
				} 
				catch(ParseException e) 
				{
					e.printStackTrace();
				}
			}
			
			cursor.close();
		}
		
		return ret;
	}
}
