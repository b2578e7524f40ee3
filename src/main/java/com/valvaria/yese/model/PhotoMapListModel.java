/*
 * Wraps a list of photo maps in a Serializable so it can travel as one Intent extra;
 * PhotoPagerAdapter passes its live album list.
 */
package com.valvaria.yese.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * An album (the img_list maps of a card) carried to PhotoZoomActivity.
 */
public class PhotoMapListModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<Map<String, Object>> list;

	public List<Map<String, Object>> getList() {
		return list;
	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}
}
