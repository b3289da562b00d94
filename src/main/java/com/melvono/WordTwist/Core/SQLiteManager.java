/*
 * Stores a player's awards, challenged opponents and recent opponents in a local SQLite database,
 * and reads them back as Award, Opponent and String lists. The constructor opens a writable
 * database through OpenHelper and creates any of the three tables that is missing. Several write
 * paths call reset() first to fetch the writable handle again into db, which every method shares.
 * Award ids follow a sign convention that insertAwards, syncServerAwards, updateLocalAwardId and
 * getAwardsToSync all rely on: rows from or confirmed by the server carry the negated server id,
 * while unsynced rows get positive autoincrement ids. Dates are written as text in DATE_FORMAT and
 * parsed back with the same pattern.
 */
package com.melvono.WordTwist.Core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class SQLiteManager {

	public static final String DATABASE_NAME = "sqliteWordTwist.db";
	public static final int DATABASE_VERSION = 2;

	private Context mContext;
	private OpenHelper mOpenHelper;
	/**
	 * Writable handle shared by every method in this class; reset() reassigns it.
	 */
	private SQLiteDatabase db;
	/**
	 * Created in the constructor and only handed out through getmFBDataAccessLayer; this class
	 * makes no calls on it.
	 */
	private FBDataAccessLayer mFBDataAccessLayer;

	private static final String TABLE_AWARDS = "tbl_awards";
	private static final String COL_AWARD_ID = "award_id";
	private static final String COL_AWARD_TYPE = "award_type";
	private static final String COL_AWARD_QUANTITY = "award_quantity";
	private static final String COL_AWARD_DATE = "award_date";
	private static final String COL_AWARD_USER = "award_user";
	private static final String COL_AWARD_SYNCED = "award_sync";
	private static final String COL_AWARD_VALUE = "award_value";

	private static final String TABLE_CHALLENGES = "tbl_challenges";
	private static final String COL_CHALLENGE_ID = "challenge_id";
	private static final String COL_CHALLENGE_OPPONENT = "user_opponent";

	private static final String TABLE_OPPONENTS = "tbl_opponents";
	private static final String COL_OPPONENTS_LOCAL_USER = "local_user";
	private static final String COL_OPPONENTS_OPPONENT_USER = "opponent_user";
	private static final String COL_OPPONENTS_OPPONENT_RANK = "opponent_user_rank";
	private static final String COL_OPPONENTS_DATE_COMPLETED = "date_completed";
	
	/**
	 * Used both to write award and opponent dates with Android's DateFormat and to parse them back
	 * with SimpleDateFormat, so changing it affects how rows already stored are read.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd kk:mm:ss";

	static final String DROP_TABLE_AWARDS = "DROP TABLE IF EXISTS "
			+ TABLE_AWARDS + ";";
	/**
	 * award_id's sign marks sync state (negative means a server id), award_value holds figures
	 * such as the high score, and award_sync is the synced flag.
	 */
	static final String CREATE_TABLE_AWARDS = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_AWARDS + " (" + COL_AWARD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COL_AWARD_TYPE + " INT, " + COL_AWARD_QUANTITY + " INT, "
			+ COL_AWARD_VALUE + " INT, "
			+ COL_AWARD_DATE + " TEXT, "
			+ COL_AWARD_USER + " TEXT, " + COL_AWARD_SYNCED + " BOOLEAN);";

	static final String DROP_TABLE_CHALLENGES = "DROP TABLE IF EXISTS "
			+ TABLE_CHALLENGES + ";";
	/**
	 * One row per challenge sent, so the same opponent may appear many times; the increasing id
	 * gives the order used by getUniqueOpponents.
	 */
	static final String CREATE_TABLE_CHALLENGES = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_CHALLENGES + " (" + COL_CHALLENGE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COL_CHALLENGE_OPPONENT + " TEXT);";

	// table that stores opponent info
	static final String DROP_TABLE_OPPONENTS = "DROP TABLE IF EXISTS "
			+ TABLE_OPPONENTS + ";";
	/**
	 * The composite key allows one row per (local user, opponent) pair, which insertOpponent
	 * updates in place with the latest completion date and rank.
	 */
	static final String CREATE_TABLE_OPPONENTS = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_OPPONENTS + " (" 
			+ COL_OPPONENTS_LOCAL_USER + " TEXT, " 
			+ COL_OPPONENTS_OPPONENT_USER + " TEXT, " 
			+ COL_OPPONENTS_OPPONENT_RANK + " INTEGER, " 
			+ COL_OPPONENTS_DATE_COMPLETED + " DATE, " 
			+ "PRIMARY KEY (" + COL_OPPONENTS_LOCAL_USER + ", " + COL_OPPONENTS_OPPONENT_USER + ")"
			+ ")";

	/**
	 * The CREATE statements run here rather than in OpenHelper.onCreate, so a table dropped by
	 * clearAwards is rebuilt only when a new manager is constructed.
	 */
	public SQLiteManager(Context context) {
		mContext = context;
		mOpenHelper = new OpenHelper(mContext);
		mFBDataAccessLayer = new FBDataAccessLayer(mContext);
		reset();
		db.execSQL(CREATE_TABLE_AWARDS);
		db.execSQL(CREATE_TABLE_CHALLENGES);
		db.execSQL(CREATE_TABLE_OPPONENTS);
		db.setVersion(DATABASE_VERSION - 1);
		db.setLocale(Locale.getDefault());
		db.setLockingEnabled(true);
	}

	/**
	 * SQLiteOpenHelper returns its cached instance while that database is still open, so calling
	 * this before writes does not reopen the file each time.
	 */
	public void reset() {
		db = mOpenHelper.getWritableDatabase();
	}

	/**
	 * Inserts awards into the SQLite database
	 * 
	 * @param awards The awards to be inserted
	 * @return long[] representing the primary keys of the awards added, -1 if
	 *         an award not added, or null
	 */
	public long[] insertAwards(ArrayList<Award> awards) {
		if (awards == null) {
			return null;
		} else {
			reset();
			final int len = awards.size();
			long[] ret = new long[len];
			PreferenceSystem prefs =
					ObjectRegistry.Instance().getPreferenceSystem(mContext);
			String user = prefs.getUsername();
			// Ids already stored for this user; any award whose id is in this set is skipped, and
			// its slot in ret stays 0.
			HashSet<Integer> existingAwardIds = getAwardIds(user);
			for (int i = 0; i < len; i++) {
				Award award = awards.get(i);
				ContentValues values = new ContentValues();
				int awardId = award.getAwardId();
				// Non-negative ids are never written, so SQLite assigns a fresh positive id; for
				// example, a new award with id 0 becomes the next autoincrement row.
				if (!existingAwardIds.contains(awardId)) {
					if (awardId < 0) { // synced awards carry a negative id
						values.put(COL_AWARD_ID, awardId);
					}
					values.put(COL_AWARD_TYPE, award.getType());
					values.put(COL_AWARD_USER, user);
					values.put(COL_AWARD_SYNCED, award.getSynced());
					values.put(COL_AWARD_VALUE, award.getValue());
					int quantity = award.getQuantity();
					// A quantity of zero or less is stored as 1, so every row adds at least one to
					// the SUM read in getAwards.
					if (quantity <= 0)
						quantity = 1;
					values.put(COL_AWARD_QUANTITY, quantity);
					String strDate;
					Date date = award.getDate();
					// A missing date is replaced by the current time; both branches format with
					// the same pattern.
					if (date == null) {
						Calendar c = Calendar.getInstance();
						date = c.getTime();
						strDate = String.valueOf(DateFormat.format(DATE_FORMAT,
								date));
					} else
						strDate = String.valueOf(DateFormat.format(DATE_FORMAT,
								date));
					values.put(COL_AWARD_DATE, strDate);
					// replace() succeeds unlike insert() which fails if value exists
					ret[i] = db.replace(TABLE_AWARDS, null, values);

				}
			}
			return ret;
		}
	}

	/**
	 * Inserts every award in the array into the SQLite database, syncing with
	 * the server
	 * 
	 * @param awards ArrayList The awards to be inserted
	 * @return long[] representing the primary key of the awards added, -1 if
	 *         award not added, or null
	 */
	public long[] syncServerAwards(ArrayList<Award> awards) {
		if (awards == null) {
			return null;
		} else {
			reset();
			final int len = awards.size();
			long[] ret = new long[len];
			PreferenceSystem prefs = ObjectRegistry.Instance()
					.getPreferenceSystem(mContext);
			String user = prefs.getUsername();
			for (int i = 0; i < len; i++) {
				try {
					ContentValues values = new ContentValues();
					Award award = awards.get(i);
					values.put(COL_AWARD_TYPE, award.getType());
					int quantity = award.getQuantity();
					if (quantity <= 0)
						quantity = 1;
					values.put(COL_AWARD_QUANTITY, quantity);
					Date date = award.getDate();
					String strDate = String.valueOf(DateFormat.format(
							DATE_FORMAT, date));
					// Server awards are keyed by the negated server id, so server id 42 becomes
					// row -42, and syncing the same award a second time collides on the primary
					// key.
					values.put(COL_AWARD_ID, -award.getAwardIdServer());
					values.put(COL_AWARD_DATE, strDate);
					values.put(COL_AWARD_USER, user);
					values.put(COL_AWARD_SYNCED, true);
					values.put(COL_AWARD_VALUE, award.getValue());
					// insertOrThrow throws on that collision or on any other failure; the catch
					// records -1 for that award and the loop continues with the next one.
					ret[i] = db.insertOrThrow(TABLE_AWARDS, null, values);
				} catch (Exception e) {
					ret[i] = -1;
				}
			}
			return ret;
		}
	}

	/**
	 * Retrieves the awards of a user, including awards without a user
	 * 
	 * @param username String containing the username
	 * @return ArrayList<Award> An ArrayList<> of the awards from the client
	 *         db
	 */
	public ArrayList<Award> getAwards(String username) {
		String where_clause = null;
		String having_condition = null;
		// A null username leaves the where clause null, which selects every user's awards;
		// otherwise the name is quoted with sqlEscapeString.
		if (username != null) {
			where_clause = COL_AWARD_USER + " = " + DatabaseUtils.sqlEscapeString(username) + " OR "
					+ COL_AWARD_USER + " = '' OR " + COL_AWARD_USER
					+ " IS NULL";
		}
		// Grouping by type yields one Award per type: its quantity is the sum and its value the
		// maximum over the matched rows.
		return getAwards(having_condition, where_clause, COL_AWARD_TYPE);
	}

	/**
	 * Gets all awards that have not sync'd with the server
	 * 
	 * @return ArrayList<Award> Awards who have not sync'd with the server
	 */
	public ArrayList<Award> getAwardsToSync() {
		String having_condition = null;
		// A row counts as unsynced when its flag is anything but 1, including NULL in rows written
		// before onUpgrade added the column; id 0 is excluded.
		String where_clause = "(" + COL_AWARD_SYNCED + " NOT IN (1) OR "
				+ COL_AWARD_SYNCED + " IS NULL)";
		where_clause = where_clause + " AND " + COL_AWARD_ID + " != " + 0;
		// award_id is the primary key, so grouping by it keeps each unsynced row as its own Award
		// instead of summing them per type.
		String groupby_clause = COL_AWARD_TYPE + ", " + COL_AWARD_ID;
		return getAwards(having_condition, where_clause, groupby_clause);
	}

	/**
	 * Gets the client user's high score
	 * 
	 * @param username String containing the username
	 * @return int Representing the highscore
	 */
	public int getHighScore(String username) {
		String where_clause = null;
		int highscore = 0;
		// Without a group-by, the aggregate columns collapse all matching rows into one, so
		// MAX(award_value) is the best stored score; if no row matches, the result stays 0.
		where_clause = COL_AWARD_TYPE + " = " + AwardSystem.TYP_HIGH_SCORE;
		if (username != null)
			where_clause += " AND " + COL_AWARD_USER + " = " + DatabaseUtils.sqlEscapeString(username);
		else
			where_clause += " AND " + COL_AWARD_USER + " IS NULL";
		ArrayList<Award> awards = getAwards(null, where_clause, null);
		if (awards.size() > 0) {
			Award award = awards.get(0);
			highscore = award.getValue();
		}

		return highscore;
	}

	/**
	 * Updates the user's high score
	 * 
	 * @param username String containing the username
	 * @param highscore the new highscore
	 * @return long The id of the high score
	 */
	public long putHighScore(String username, int highscore) {
		Calendar c = Calendar.getInstance();
		Date date = c.getTime();
		// Each call adds another high-score row instead of overwriting the old one; getHighScore
		// reads the largest value, and insertAwards files the row under the username from
		// preferences.
		Award award = new Award().setType(AwardSystem.TYP_HIGH_SCORE).setQuantity(1)
				.setValue(highscore).setDate(date);
		ArrayList<Award> awards = new ArrayList<Award>();
		awards.add(award);
		long ret[] = insertAwards(awards);
		// Returns the new row id, or 0 when insertAwards skipped the award or returned nothing.
		return ret != null && ret.length > 0 ? ret[0] : 0;
	}

	/**
	 * Assigns the given user to all awards stored without a user
	 * 
	 * @param username String containing the username
	 * @return int Number of locally stored rows affected
	 */
	public int updateUserlessAwards(String username) {
		// A null username returns -1 without touching the table.
		if (username == null) {
			return -1;
		} else {
			int rowsAffected = 0;
			db.beginTransaction();
			try {
				ContentValues contentValues = new ContentValues();
				contentValues.put(COL_AWARD_USER, username);
				// Rows whose user is NULL or empty are the ones getAwards(String) already shows
				// for every user; this update gives them a single owner.
				rowsAffected = db
						.update(TABLE_AWARDS, contentValues,
								COL_AWARD_USER + " IS NULL OR " + COL_AWARD_USER
										+ " = ''", null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				DebugLog.e("Error in transaction", e.toString());
			} finally {
				db.endTransaction();
			}
			return rowsAffected;
		}
	}

	
	/**
	 * Resets the user's high score
	 * 
	 * @param username String containing the username
	 * @return int Number of locally stored rows affected
	 */
	public int resetHighScore(String username) {
		int rowsAffected = 0;
		db.beginTransaction();
		Cursor cur = null;
		try {
			// Deletes every high-score row for the user, or the rows with no user when username is
			// null, so getHighScore then returns 0 for that user.
			String where_clause = COL_AWARD_TYPE + " = " + AwardSystem.TYP_HIGH_SCORE;
			if (username != null)
				where_clause += " AND " + COL_AWARD_USER + " = "
						+ DatabaseUtils.sqlEscapeString(username);
			else
				where_clause += " AND " + COL_AWARD_USER + " IS NULL";
			rowsAffected = db.delete(TABLE_AWARDS, where_clause, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			DebugLog.e("Error in transaction", e.toString());
		} finally {
			db.endTransaction();
			if (cur != null) {
				cur.close();
			}
		}
		return rowsAffected;
	}

	/**
	 * Level awards are not stored locally
	 * 
	 * @return always null
	 */
	public ArrayList<Award> getLevelAwards() {
		return null;
	}
	
	/**
	 * Gets unique award ids
	 * @param username
	 * @return Hashset containing unique award ids
	 */
	public HashSet<Integer> getAwardIds(String username) {
		HashSet<Integer> ret = new HashSet<Integer>();
		db.beginTransaction();
		Cursor cur = null;
		String where_clause = null;
		// A null username leaves the filter null, so ids from all users are returned; errors are
		// logged, and whatever ids were read so far are returned.
		if (username != null)
			where_clause = COL_AWARD_USER + " = " + DatabaseUtils.sqlEscapeString(username);
		try {
			String [] columns = new String[1];
			columns[0] = COL_AWARD_ID;
			cur = db.query(TABLE_AWARDS, columns,
					where_clause, null, null, null, null);
			cur.moveToPosition(0);
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				ret.add(cur.getInt(0));
				cur.moveToNext();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			DebugLog.e("Error in transaction", e.toString());
		} finally {
			db.endTransaction();
			if (cur != null) {
				cur.close();
			}
		}
		return ret;
	}
	
	/**
	 * Gets awards of a particular type from the SQLite db
	 * 
	 * @param having String representing the Database having condition
	 * @param where_clause String representing the Database where condition
	 * @param groupby String representing the Database groupby condition
	 * @return ArrayList of all awards associated with the similarly formed
	 *         where_clause
	 */
	public ArrayList<Award> getAwards(String having, String where_clause,
			String groupby) {
		ArrayList<Award> awards = new ArrayList<Award>();
		db.beginTransaction();
		Cursor cur = null;
		try {
			// Columns are read by position below: type, summed quantity, date, maximum value, id.
			// The date and id are bare columns, so in a grouped query each comes from one row of
			// the group.
			String[] columns = { COL_AWARD_TYPE, "SUM(" + COL_AWARD_QUANTITY + ")",
					COL_AWARD_DATE,
					"MAX(" + COL_AWARD_VALUE + ")", COL_AWARD_ID };
			String orderby = COL_AWARD_TYPE + " ASC";
			cur = db.query(TABLE_AWARDS, columns, where_clause, null, groupby,
					having, orderby);
			cur.moveToPosition(0);
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				// A date that fails to parse throws, which ends the loop in the catch; awards
				// built before that row are still returned.
				SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
				Award award = new Award();
				int type = cur.getInt(0);
				int quantity = cur.getInt(1);
				Date date = formatter.parse(cur.getString(2));
				int value = cur.getInt(3);
				int awardID = cur.getInt(4);
				award.setType(type);
				award.setQuantity(quantity);
				award.setDate(date);
				award.setValue(value);
				award.setAwardId(awardID);
				awards.add(award);
				cur.moveToNext();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			DebugLog.e("Error in transaction", e.toString());
		} finally {
			db.endTransaction();
			if (cur != null) {
				cur.close();
			}
		}
		return awards;
	}

	/**
	 * Marks row localID as synced and renames its key to -remoteID; for example, local 7 with
	 * remote 42 becomes -42, so a later syncServerAwards call for server award 42 hits the key and
	 * records -1.
	 */
	public int updateLocalAwardId(int localID, int remoteID) {
		int rowsAffected = 0;
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(COL_AWARD_SYNCED, true);
			// ids of synced awards have to be negative
			values.put(COL_AWARD_ID, -remoteID);
			rowsAffected = db.update(TABLE_AWARDS, values, COL_AWARD_ID
					+ " = " + localID, null);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			DebugLog.e("Error in transaction", e.toString());
		} finally {
			db.endTransaction();
		}

		return rowsAffected;
	}

	public ArrayList<Opponent> getRecentOpponents(String local_username) {
		ArrayList<Opponent> opponentsList = new ArrayList<Opponent>();
		db.beginTransaction();
		Cursor cur = null;
		try {
			String [] columns = {COL_OPPONENTS_OPPONENT_USER, COL_OPPONENTS_OPPONENT_RANK, COL_OPPONENTS_DATE_COMPLETED};
			// LIMIT 12 is appended to the ORDER BY text, so at most the twelve latest opponents
			// come back, ordered by the stored date text.
			String orderby = String.format("%s DESC LIMIT 12", COL_OPPONENTS_DATE_COMPLETED);
			String[] selectionArgs = null;
			// String.valueOf turns a null name into the text null, which is then quoted and
			// matched literally.
			String conditions = String.format("%s = %s", COL_OPPONENTS_LOCAL_USER,
					DatabaseUtils.sqlEscapeString(String.valueOf(local_username)));
			cur = db.query(TABLE_OPPONENTS, columns, conditions, selectionArgs, null, null, orderby);
			cur.moveToPosition(0);
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				String opponent_user = cur.getString(0);
				Integer opponent_rank = cur.getInt(1);
				String date_completed_string = cur.getString(2);
				SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
				Date date_completed = formatter.parse(date_completed_string);
				Opponent opponent = new Opponent(opponent_user, opponent_rank, date_completed);
				opponentsList.add(opponent);
				cur.moveToNext();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			DebugLog.e("Error in transaction", e.toString());
		} finally {
			db.endTransaction();
			if (cur != null) {
				cur.close();
			}
		}
		return opponentsList;
	}

	/**
	 * Returns -1 for a null name and 0 for an opponent named random in any case; otherwise it
	 * returns the update count or, on insert, the new row id (-1 if the insert fails).
	 */
	public long insertOpponent(String local_username, String opponent_username, int opponent_rank) {
		long result = -1;
		if (local_username != null && opponent_username != null) {
			if (!opponent_username.toLowerCase().equals("random")) {
				reset();
				String strDate;
				Calendar calendar = Calendar.getInstance();
				Date date = calendar.getTime();
				strDate = String.valueOf(DateFormat.format(DATE_FORMAT,
						date));
				ContentValues values = new ContentValues();
				values.put(COL_OPPONENTS_LOCAL_USER, local_username);
				values.put(COL_OPPONENTS_OPPONENT_USER, opponent_username);
				// update DATE and RANK at the same time
				values.put(COL_OPPONENTS_DATE_COMPLETED, strDate);
				// A rank of zero or less leaves the stored rank unchanged on update.
				if (opponent_rank > 0)
					values.put(COL_OPPONENTS_OPPONENT_RANK, opponent_rank);
				String where = COL_OPPONENTS_LOCAL_USER + " = " + DatabaseUtils.sqlEscapeString(local_username) + " AND "
								+ COL_OPPONENTS_OPPONENT_USER + " = " + DatabaseUtils.sqlEscapeString(opponent_username);
				result = db.update(TABLE_OPPONENTS, values, where, null);
				// Zero rows updated means the pair is new; the inserted row gets rank 1 when no
				// positive rank was given.
				if (result == 0) {
					// must insert
					if (opponent_rank <= 0)
						values.put(COL_OPPONENTS_OPPONENT_RANK, 1);
					result = db.replace(TABLE_OPPONENTS, null, values);	
				}
					   
			} else 
				result = 0;
				
		} else
			result = -1;
		
		return result;
	}

	/**
	 * Appends one challenge row per call and returns the new row id or -1; a null name or random
	 * (any case) stores nothing and returns 0.
	 */
	public long insertOpponent(String opponent_username) {
		long result;
		if (opponent_username != null && 
				!opponent_username.toLowerCase().equals("random")) {
			reset();
			ContentValues values = new ContentValues();
			values.put(COL_CHALLENGE_OPPONENT, opponent_username);
			result = db.insert(TABLE_CHALLENGES, null, values);
		} else
			result = 0;
		return result;
	}
	
	public ArrayList<String> getUniqueOpponents() {
		ArrayList<String> opponents = new ArrayList<String>();
		db.beginTransaction();
		Cursor cur = null;
		try {
			String [] columns = {COL_CHALLENGE_OPPONENT};
			String groupby = COL_CHALLENGE_OPPONENT;
			// Ordering each opponent's group by its highest challenge id puts the most recently
			// challenged opponent last; for example, A(1), B(2), A(3) gives B, A.
			String orderby = "MAX(" + COL_CHALLENGE_ID + ") ASC";
			// Query(table, columns, selection, selectionArgs, groupBy, having, orderBy)
			cur = db.query(TABLE_CHALLENGES, columns, null, null, groupby, null, orderby);
			cur.moveToPosition(0);
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				String opponent = cur.getString(0);
				opponents.add(opponent);
				cur.moveToNext();
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			DebugLog.e("Error in transaction", e.toString());
		} finally {
			db.endTransaction();
			if (cur != null) {
				cur.close();
			}
		}
		return opponents;
	}

	/**
	 * Drops the awards table outright; only the constructor recreates it, so award calls on this
	 * instance find no table until a new SQLiteManager is built.
	 */
	public void clearAwards() {
		db.execSQL(DROP_TABLE_AWARDS);
	}

	/**
	 * Reads column names from a query of at most one row, which gives the names even for an empty
	 * table; returns null if the query throws.
	 */
	public static List<String> GetColumns(SQLiteDatabase db, String tableName) {
	     List<String> ar = null;
	     Cursor c = null;
	     try {
	          c = db.rawQuery("select * from " + tableName + " limit 1", null);
	          if (c != null) {
	               ar = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
	          }
	     } catch (Exception e) {
	          DebugLog.d(tableName, e.getMessage(), e);
	          e.printStackTrace();
	     } finally {
	          if (c != null)
	        	  c.close();
	     }

	     return ar;
	}

	public FBDataAccessLayer getmFBDataAccessLayer() {
		return mFBDataAccessLayer;
	}

	private static class OpenHelper extends SQLiteOpenHelper {
		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Left empty because the SQLiteManager constructor creates the tables with CREATE TABLE IF
		 * NOT EXISTS.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The 1 to 2 upgrade adds the sync and value columns only when they are missing, so a
			// table that already has them is left as it is.
			if (oldVersion == 1 && newVersion == 2) {
				List<String> columns = GetColumns(db, TABLE_AWARDS);
				  if (columns != null) {
					  if (!columns.contains(COL_AWARD_SYNCED)) {
						 db.execSQL("ALTER TABLE " + TABLE_AWARDS + " ADD COLUMN " + COL_AWARD_SYNCED + " TEXT;");
					  }
					  if (!columns.contains(COL_AWARD_VALUE)) {
						 db.execSQL("ALTER TABLE " + TABLE_AWARDS + " ADD COLUMN " + COL_AWARD_VALUE + " BOOLEAN;");
					  }
				  }
			}
		}
	}
}
