// Stands in for the Easemob IM 2.x client's EMCallBack (result of login and send).
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
