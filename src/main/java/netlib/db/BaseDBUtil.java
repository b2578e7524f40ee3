/*
 * Shares one SQLiteOpenHelper among callers and counts opens, so the helper closes only when the
 * last open is matched by a close. Subclasses assign autogenDBOpenHelper. Each open must be paired
 * with a close in a finally block, as removeAllEntries does.
 */
package netlib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库打开关闭的基类；打开计数，多个线程共用时最后一个关闭才真正关闭
 */
public abstract class BaseDBUtil {

	protected SQLiteOpenHelper autogenDBOpenHelper;
	protected SQLiteDatabase writableDatabase;
	protected SQLiteDatabase readableDatabase;
	private int openCount;

	protected abstract void initDataInConStructors(Context context);

	protected synchronized void openWriteableDB() {
		openCount++;
		writableDatabase = autogenDBOpenHelper.getWritableDatabase();
	}

	protected synchronized void openReadableDB() {
		openCount++;
		readableDatabase = autogenDBOpenHelper.getReadableDatabase();
	}

	protected void closeWriteableDB() {
		close();
	}

	protected void closeReadableDB() {
		close();
	}

	private synchronized void close() {
		// Only the close that brings the count back to 0 closes the helper.
		if (--openCount == 0) {
			autogenDBOpenHelper.close();
		}
	}

	protected boolean isRowExisted(SQLiteDatabase db, String table, String selection, String[] args) {
		Cursor cursor = db.query(table, null, selection, args, null, null, null);
		try {
			// True when at least one row matches; the cursor is closed in every case.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	protected boolean removeAllEntries(String table) {
		try {
			openWriteableDB();
			writableDatabase.delete(table, null, null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any error is printed and reported as false, and the close still runs.
			return false;
		} finally {
			closeWriteableDB();
		}
	}
}
