/*
 * Opens one SQLite file per IM user, named after the stored user name plus "_yese.db", with a
 * contact table keyed by username and an invite table with an autoincrement id. One shared
 * instance lives until closeDB, which closes it and drops it, so the next getInstance opens the
 * file of whichever user is stored then.
 */
package com.valvaria.yese.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valvaria.yese.shared.IMSharedPreferences;

/**
 * 当前环信用户的联系人与邀请消息库，退出登录时closeDB
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	static final String TABLE_CONTACT = "contact";
	static final String TABLE_INVITE = "invite_message";
	static final String COLUMN_USERNAME = "username";
	static final String COLUMN_HEADER = "header";

	private static DbOpenHelper instance;

	private DbOpenHelper(Context context) {
		super(context, IMSharedPreferences.getUserName(context) + "_yese.db", null, 1);
	}

	public static synchronized DbOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_CONTACT + "(" + COLUMN_USERNAME + " TEXT PRIMARY KEY," + COLUMN_HEADER + " TEXT);");
		db.execSQL("CREATE TABLE " + TABLE_INVITE + "(id INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_USERNAME + " TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void closeDB() {
		close();
		instance = null;
	}
}
