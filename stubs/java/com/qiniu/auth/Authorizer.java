// Stands in for the Qiniu Android SDK 6.x Authorizer: holds the upload token.
package com.qiniu.auth;

public class Authorizer {
	private String uploadToken;

	public void setUploadToken(String uploadToken) {
		this.uploadToken = uploadToken;
	}

	public String getUploadToken() {
		return uploadToken;
	}
}
