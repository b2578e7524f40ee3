/*
 * Creates the cache table on first open. On any version change it drops and recreates the table,
 * which discards all cached data. No cursor factory is passed.
 */
package netlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import netlib.constant.DataSqlDBConstant;

/**
 * 建立网络数据缓存表；升级时缓存直接重建
 */
public class DataSQLiteOpenHelper extends SQLiteOpenHelper implements DataSqlDBConstant {

	public DataSQLiteOpenHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(NEW_TABLE_CACHE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + T_CACHE);
		onCreate(db);
	}
}
