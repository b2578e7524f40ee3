/*
 * Defines the SQLite database name, version, table name, column names and SQL strings for a local
 * store of records keyed by model id with a time value.
 */
package com.valvaria.yese.constant;

public interface LikeSqlDBConstant {

    // DB
    static final String DATABASE_NAME = "cache_like.db";
    static final int DB_VERSION = 1;

    // TABLE
    static final String T_DATA = "t_like";

    // columns
    static final String DATA_ID = "id";

    static final String DATA_MODEL_ID = "modelId";

    static final String DATA_IS_FAVED = "isFaved";
    
    static final String DATA_I_FAVED = "iFaved";

    static final String DATA_TIME = "time";

    /**
     * IF NOT EXISTS makes repeated runs on an existing database harmless; id auto-increments.
     */
    static final String NEW_TABLE_DATA = "CREATE TABLE IF NOT EXISTS " + T_DATA + "("
            + DATA_ID + " integer primary key autoincrement,"
            + DATA_MODEL_ID + " VARCHAR(64),"
            + DATA_IS_FAVED + " TEXT,"
            + DATA_I_FAVED + " TEXT,"
            + DATA_TIME + " LONG"
            + ");";

    static final String DATA_WHERE = DATA_MODEL_ID + " =?";
    /**
     * Same filter as DATA_WHERE with ORDER BY time DESC added, so newest rows come first.
     */
    static final String DATA_GET_WHERE = DATA_MODEL_ID + " =? ORDER BY " + DATA_TIME + " DESC";

}
