// Stands in for the photo album module's PhotoInfoModel: one picked photo file.
package android.photoalbum;

import java.io.Serializable;

public class PhotoInfoModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String path_absolute;

	public PhotoInfoModel(String path) {
		path_absolute = path;
	}

	public String getPath_absolute() {
		return path_absolute;
	}
}
