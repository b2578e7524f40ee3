/*
 * Holds one profile map. Being Serializable lets it travel as an Intent extra, which also needs
 * the map's values to be serializable.
 */
package com.valvaria.yese.ui.event;

import java.io.Serializable;
import java.util.Map;

/**
 * 用户资料(user/detail_info的res)变化，也作为资料卡界面的"data"参数
 */
public class UserMapEvent implements IEvent, Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
