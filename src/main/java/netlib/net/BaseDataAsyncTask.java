package netlib.net;

import android.content.Context;
import android.os.AsyncTask;

import netlib.helper.DataServiceHelper;

/**
 * preExecute在主线程，getData和doInBackground在后台线程，postExecute(TAG, 结果, execute的参数)回到主线程
 */
public abstract class BaseDataAsyncTask extends AsyncTask<Object, Void, Object> {

	protected String TAG;
	protected Context context;
	/** 结果是否来自网络 */
	protected boolean serverMode;
	private DataServiceHelper dataServiceHelper;
	private Object[] params;

	public BaseDataAsyncTask(String TAG, DataServiceHelper dataServiceHelper) {
		this.TAG = TAG;
		this.dataServiceHelper = dataServiceHelper;
	}

	protected abstract Object getData();

	@Override
	protected void onPreExecute() {
		dataServiceHelper.preExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {
		this.params = params;
		Object result = getData();
		dataServiceHelper.doInBackground(params);
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		dataServiceHelper.postExecute(TAG, result, params);
	}
}
