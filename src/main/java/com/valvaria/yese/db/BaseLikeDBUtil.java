/*
 * Base for per-user like storage: the constructor saves the context and user, then creates the
 * inherited open helper.
 */
package com.valvaria.yese.db;

import android.content.Context;

import com.valvaria.yese.constant.LikeSqlDBConstant;

import netlib.db.BaseDBUtil;

public class BaseLikeDBUtil extends BaseDBUtil implements LikeSqlDBConstant {
    protected String user;
    protected Context context;
    public BaseLikeDBUtil(Context context, String user) {
        this.context = context;
        this.user = user;
        initDataInConStructors(context);
    }

    @Override
    protected void initDataInConStructors(Context context) {
        // The file name is user followed by DATABASE_NAME, so each user gets a separate database
        // file.
        autogenDBOpenHelper = new LikeSQLiteOpenHelper(context, user + DATABASE_NAME, DB_VERSION);
    }
}
