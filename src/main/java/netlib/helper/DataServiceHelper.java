package netlib.helper;

/**
 * 
 *	实现DataJsonAsyncTask的后台处理方式
 */
public interface DataServiceHelper {
	/*
	 * 使用异步线程前,在主线程中执行的处理
	 */
	public void preExecute();
	/*
	 * 通过异步线程处理的方式
	 */
	public Object doInBackground(Object... params); 
	/*
	 * 使用异步线程后,在主线程中执行的处理
	 */
	public void postExecute(String TAG,Object result,Object... params);
}
