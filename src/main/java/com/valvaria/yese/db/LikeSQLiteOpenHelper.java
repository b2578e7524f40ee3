/*
 * Creates the like table from the NEW_TABLE_DATA statement of LikeSqlDBConstant. The caller
 * chooses the name and version, and onUpgrade changes nothing, so the first schema stays.
 */
package com.valvaria.yese.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valvaria.yese.constant.LikeSqlDBConstant;

/**
 * 建立喜欢队列表t_like
 */
public class LikeSQLiteOpenHelper extends SQLiteOpenHelper implements LikeSqlDBConstant {

	public LikeSQLiteOpenHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(NEW_TABLE_DATA);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
