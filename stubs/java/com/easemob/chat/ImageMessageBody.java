// Stands in for the Easemob IM 2.x client's ImageMessageBody.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
	public ImageMessageBody(File imageFile) {
		super(imageFile);
	}

	/** The file always goes up whole here, there is no thumbnail. */
	public void setSendOriginalImage(boolean original) {
	}
}
