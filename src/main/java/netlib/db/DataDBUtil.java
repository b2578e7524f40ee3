/*
 * Reads and writes cached response text keyed by request URL in the cache table. Each call opens
 * the database, runs one query or insert and closes it in finally, so the open count returns to
 * its earlier value even on errors. The TAG parameters are not used.
 */
package netlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 按请求地址存取网络返回的数据；不用TAG，不同界面实例可读到同一地址的数据
 */
public class DataDBUtil extends BaseDataDBUtil {

	private static DataDBUtil instance;

	private DataDBUtil(Context context) {
		super(context);
	}

	/**
	 * 每个应用(Application context)一个实例
	 */
	public static synchronized DataDBUtil getInstance(Context context) {
		// A call with a different context replaces the instance held so far.
		if (instance == null || instance.context != context) {
			instance = new DataDBUtil(context);
		}
		return instance;
	}

	/**
	 * 返回url对应的数据，没有时返回null
	 */
	public String getList(String TAG, String url) {
		Cursor cursor = null;
		try {
			openReadableDB();
			cursor = readableDatabase.query(T_CACHE, new String[] { DATA_JSON }, DATA_URL + "=?",
					new String[] { url }, null, null, null);
			// Returns null when the URL has no row; errors are printed and also return null.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The cursor is closed before the database close.
			if (cursor != null) {
				cursor.close();
			}
			closeReadableDB();
		}
	}

	/**
	 * 保存url对应的数据，已有则替换
	 */
	public void saveList(String TAG, String url, String json) {
		try {
			openWriteableDB();
			ContentValues values = new ContentValues();
			values.put(DATA_URL, url);
			values.put(DATA_JSON, json);
			// url is the primary key, so the replace overwrites any earlier entry for the same
			// address. Errors are printed and swallowed.
			writableDatabase.insertWithOnConflict(T_CACHE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeWriteableDB();
		}
	}
}
