// Stands in for the photo album module's PhotoSerializable: the photos picked in one go.
package android.photoalbum;

import java.io.Serializable;
import java.util.List;

public class PhotoSerializable implements Serializable {
	private static final long serialVersionUID = 1L;
	private final List<PhotoInfoModel> list;

	public PhotoSerializable(List<PhotoInfoModel> list) {
		this.list = list;
	}

	public List<PhotoInfoModel> getList() {
		return list;
	}
}
