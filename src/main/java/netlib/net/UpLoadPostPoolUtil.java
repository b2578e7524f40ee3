package netlib.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传队列：addExcute加入，excute全部开始，isEndTask表示都已结束；回调在主线程
 */
public class UpLoadPostPoolUtil {

	public interface UploadListListener {
		void Success(String jsonStr);

		void Fail(String failInfo);
	}

	private Context context;
	private List<AsyncModel> tasks = new ArrayList<AsyncModel>();
	private int running;

	public UpLoadPostPoolUtil(Context context) {
		this.context = context;
	}

	public void addExcute(String url, String path, String userId, UploadListListener listener) {
		AsyncModel model = new AsyncModel();
		model.setActionUrl(url);
		model.setUploadFile(path);
		model.setUserId(userId);
		model.setListener(listener);
		tasks.add(model);
	}

	public void excute() {
		for (final AsyncModel model : tasks) {
			running++;
			new UploadUtil(context).excute(model.getActionUrl(), model.getUploadFile(), model.getUserId(),
					new UploadUtil.UploadListener() {
						@Override
						public void Success(String jsonStr) {
							running--;
							model.getListener().Success(jsonStr);
						}

						@Override
						public void Fail(String failInfo) {
							running--;
							model.getListener().Fail(failInfo);
						}
					});
		}
		tasks.clear();
	}

	public boolean isEndTask() {
		return running == 0 && tasks.isEmpty();
	}
}
