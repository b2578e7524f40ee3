/*
 * Builds a DataSQLiteOpenHelper from the shared database name and version and stores it in the
 * inherited autogenDBOpenHelper field when constructed.
 */
package netlib.db;

import android.content.Context;

import netlib.constant.BaseDataDBConstant;
import netlib.constant.DataSqlDBConstant;

/**
 * DB创建工具类,不涉及与网络相关
 * 
 */
public class BaseDataDBUtil extends BaseDBUtil implements DataSqlDBConstant {
	
	protected Context context;

	public BaseDataDBUtil(Context context) {
		this.context = context;
		initDataInConStructors(context);
	}
	
	@Override
	protected void initDataInConStructors(Context context) {
		// Uses the context argument, not the field, so the helper can be built whatever order the
		// fields are set in.
		autogenDBOpenHelper = new DataSQLiteOpenHelper(context,BaseDataDBConstant.DATABASE_NAME,BaseDataDBConstant.DB_VERSION);
	}
}
