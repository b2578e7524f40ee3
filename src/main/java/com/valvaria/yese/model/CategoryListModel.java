/*
 * A question category's id and name, with getters only; PlanePagerAdapter passes the id to each
 * page.
 */
package com.valvaria.yese.model;

import java.io.Serializable;

/**
 * 纸飞机问题分类
 */
public class CategoryListModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String category_id;
	private String category_name;

	public String getCategory_id() {
		return category_id;
	}

	public String getCategory_name() {
		return category_name;
	}
}
