/*
 * Carries the photo list as a list of maps, keeping the very reference passed to setList.
 */
package com.valvaria.yese.ui.event;

import java.util.List;
import java.util.Map;

/**
 * 相册照片列表变化
 */
public class PhotoListEvent implements IEvent {

	private List<Map<String, Object>> list;

	public List<Map<String, Object>> getList() {
		return list;
	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}
}
