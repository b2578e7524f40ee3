/*
 * Removes every invite row for one username from the shared per-user database; if none match,
 * nothing is deleted.
 */
package com.valvaria.yese.db;

import android.content.Context;

/**
 * 邀请消息的存取
 */
public class InviteMessgeDao {

	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	public void deleteMessage(String username) {
		dbHelper.getWritableDatabase().delete(DbOpenHelper.TABLE_INVITE, DbOpenHelper.COLUMN_USERNAME + " = ?",
				new String[] { username });
	}
}
