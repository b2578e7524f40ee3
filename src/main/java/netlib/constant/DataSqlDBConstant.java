/*
 * Table and column names for the response cache; url is the primary key, so each address has at
 * most one row.
 */
package netlib.constant;

/**
 * 网络返回数据的缓存表，每个请求地址一行
 */
public interface DataSqlDBConstant {

	static final String T_CACHE = "t_cache";

	static final String DATA_URL = "url";
	static final String DATA_JSON = "json";

	static final String NEW_TABLE_CACHE = "CREATE TABLE IF NOT EXISTS " + T_CACHE + "("
			+ DATA_URL + " TEXT PRIMARY KEY,"
			+ DATA_JSON + " TEXT"
			+ ");";
}
