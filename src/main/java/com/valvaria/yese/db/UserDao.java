/*
 * Saves and loads the contact list in the per-user database shared through DbOpenHelper.
 */
package com.valvaria.yese.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valvaria.yese.model.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 环信联系人的存取
 */
public class UserDao {

	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The table is emptied first, so the saved list fully replaces the old one. Because
		// username is the primary key, replace keeps only the last row of a username given twice.
		db.delete(DbOpenHelper.TABLE_CONTACT, null, null);
		for (User user : contactList) {
			ContentValues values = new ContentValues();
			values.put(DbOpenHelper.COLUMN_USERNAME, user.getUsername());
			values.put(DbOpenHelper.COLUMN_HEADER, user.getHeader());
			db.replace(DbOpenHelper.TABLE_CONTACT, null, values);
		}
	}

	public Map<String, User> getContactList() {
		// The map is keyed by username, and an empty table gives an empty map; the cursor is
		// closed before returning.
		Map<String, User> users = new HashMap<String, User>();
		Cursor cursor = dbHelper.getReadableDatabase().query(DbOpenHelper.TABLE_CONTACT, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			User user = new User();
			user.setUsername(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_USERNAME)));
			user.setHeader(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_HEADER)));
			users.put(user.getUsername(), user);
		}
		cursor.close();
		return users;
	}
}
