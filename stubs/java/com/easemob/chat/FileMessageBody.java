// Stands in for the Easemob IM 2.x client's FileMessageBody: a file kept at localUrl, served at remoteUrl.
package com.easemob.chat;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
	String localUrl, remoteUrl;

	FileMessageBody(File file) {
		localUrl = file == null ? null : file.getAbsolutePath();
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}
}
