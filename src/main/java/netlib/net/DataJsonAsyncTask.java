/*
 * Fetches data for a request described by a BaseJsonHelper and picks the source by DataMode: LOCAL
 * reads only the database, LOCAL_SERVER falls back from the database to a GET request, SERVER asks
 * only the server, and SERVER_LOCAL falls back from the server to the database. A usable string is
 * turned into the result by jsonHelper.parseJson; otherwise the result is ErrorCodeUtil.getError
 * of the failing string. serverMode records which source supplied the result, and when saveToDB is
 * set, parsed server responses are stored under TAG and URL.
 */
package netlib.net;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;

import netlib.db.DataDBUtil;
import netlib.helper.BaseJsonHelper;
import netlib.helper.DataServiceHelper;
import netlib.util.ErrorCodeUtil;

/**
 * 
 *  描述：AsyncTask的代理类,可以在NET 获取数据后解析成Java类设置,并执行其它事务
 */
public class DataJsonAsyncTask extends BaseDataAsyncTask{

	/** 用于切换表，规范化参数 **/
	protected BaseJsonHelper jsonHelper;
	/**是否保存获取相同的服务返回数据, 更新数据库*/
	private boolean saveToDB;
	/**
	 * 在线、离线模式
	 */
	protected DataMode dataMode;

	public DataJsonAsyncTask(String TAG,DataServiceHelper dataServiceHelper, BaseJsonHelper jsonHelper,DataMode dataMode, boolean saveToDB){
		super(TAG,dataServiceHelper);
		this.jsonHelper = jsonHelper;
		// The context is taken from the helper, so jsonHelper must not be null.
		this.context = jsonHelper.getContext();
		this.dataMode = dataMode;
		this.saveToDB = saveToDB;
	}

	public DataJsonAsyncTask(String TAG,DataServiceHelper dataServiceHelper, BaseJsonHelper jsonHelper,DataMode dataMode){
		super(TAG,dataServiceHelper);
		this.jsonHelper = jsonHelper;
		this.context = jsonHelper.getContext();
		this.dataMode = dataMode;
		this.saveToDB = false;
	}

	/**
	 * Defaults to SERVER mode without saving to the database.
	 */
	public DataJsonAsyncTask(String TAG,DataServiceHelper dataServiceHelper, BaseJsonHelper jsonHelper) {
		this(TAG,dataServiceHelper, jsonHelper, DataMode.SERVER);
	}

	@Override
	protected Object getData() {
		Object result = null;
		Context appContext = null;
		String urlString = jsonHelper.createReqUrl();
		HashMap<String,String> params = jsonHelper.createReqParams();
		
		// Database calls get the application context instead of an Activity context.
		if(context instanceof Application){
			appContext = context;
		}else{
			appContext = context.getApplicationContext();
		}

		if (dataMode == DataMode.LOCAL || dataMode == DataMode.LOCAL_SERVER) {
			serverMode = false;
			String localStr = DataDBUtil.getInstance(appContext).getList(TAG,
					urlString);
			// A missing or error-marked stored string means no usable local data; only
			// LOCAL_SERVER then asks the server, while LOCAL returns an error built from the
			// stored string.
			if (localStr == null || ErrorCodeUtil.isError(localStr)) {
				if (dataMode == DataMode.LOCAL_SERVER) {
					String serverStr = HttpClientUtil.doGetRequest(urlString,
							params, appContext);
					if (serverStr != null&& !ErrorCodeUtil.isError(serverStr)) {
						result = jsonHelper.parseJson(serverStr);
					}
					// A server string that parses to null counts as a failure and is not saved.
					if (result != null) {
						serverMode = true;
						if (saveToDB) {
							DataDBUtil.getInstance(appContext).saveList(TAG,urlString, serverStr);
						}
					} else {
						result = ErrorCodeUtil.getError(serverStr);
					}
				} else {
					result = ErrorCodeUtil.getError(localStr);
				}
			} else {
				// Whatever parseJson returns for the stored string becomes the result; no server
				// request is made in this branch.
				result = jsonHelper.parseJson(localStr);
			}
		} else if (dataMode == DataMode.SERVER || dataMode == DataMode.SERVER_LOCAL) {
			serverMode = true;
			String serverStr = HttpClientUtil.doGetRequest(urlString, params,context);
			if (serverStr != null&& !ErrorCodeUtil.isError(serverStr)) {
				result = jsonHelper.parseJson(serverStr);
			}
			// result stays null on an error string or a failed parse. SERVER_LOCAL then tries the
			// database; SERVER returns an error built from the server string.
			if (result == null) {
				if (dataMode == DataMode.SERVER) {
					result = ErrorCodeUtil.getError(serverStr);
				} else {
					String localStr = DataDBUtil.getInstance(appContext).getList(TAG,urlString);
					if (localStr == null|| ErrorCodeUtil.isError(localStr)) {
						result = ErrorCodeUtil.getError(serverStr);
					} else {
						serverMode = false;
						result = jsonHelper.parseJson(localStr);
					}
				}
			} else {
				// Only server data that parsed is stored, so this task never saves an error or
				// unparseable response.
				if (saveToDB) {
					DataDBUtil.getInstance(appContext).saveList(TAG,urlString, serverStr);
				}
			}
		}
		return result;
	}
	
	public DataMode getDataMode() {
		return dataMode;
	}
}
