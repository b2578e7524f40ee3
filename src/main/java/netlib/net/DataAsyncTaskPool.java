package netlib.net;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * 在共用线程池中执行任务，可在任何线程调用（任务总是从主线程启动）
 */
public class DataAsyncTaskPool {

	public void execute(final BaseDataAsyncTask task, final Object... params) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
				}
			});
		}
	}
}
