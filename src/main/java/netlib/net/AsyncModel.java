/*
 * Plain holder for one upload request: the target URL, the upload file as a string, the user id
 * and a listener of type UpLoadPostPoolUtil.UploadListListener. It has no logic beyond getters and
 * setters.
 */
package netlib.net;

/**
 * AsyncTask用于POST，提交数据类
 */
public class AsyncModel {
	private String actionUrl;
	private String uploadFile;
	private String userId;
	private UpLoadPostPoolUtil.UploadListListener listener;

	public String getActionUrl() {
		return actionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public String getUploadFile() {
		return uploadFile;
	}

	public void setUploadFile(String uploadFile) {
		this.uploadFile = uploadFile;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public UpLoadPostPoolUtil.UploadListListener getListener() {
		return listener;
	}

	public void setListener(UpLoadPostPoolUtil.UploadListListener listener) {
		this.listener = listener;
	}

}
