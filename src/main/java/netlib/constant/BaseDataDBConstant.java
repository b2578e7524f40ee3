/*
 * Database file name and schema version that BaseDataDBUtil passes to its open helper.
 */
package netlib.constant;

/**
 * 使用说明：1、定义DB名
         2、定义DB版本
 */
public interface BaseDataDBConstant {
	static final String DATABASE_NAME = "night_cache_data.db";
	static final int DB_VERSION = 2;
}
