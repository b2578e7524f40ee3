/*
 * Mutable holder for a notification's title, the title and text shown when it is opened, and an
 * icon value; the icon can be set but has no getter here.
 */
package com.valvaria.yese.model;

/**
 * The texts and icon of a status-bar notification.
 */
public class NotificationModel {

	private String title;
	private String openTitle;
	private String openContent;
	private int icon;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOpenTitle() {
		return openTitle;
	}

	public void setOpenTitle(String openTitle) {
		this.openTitle = openTitle;
	}

	public String getOpenContent() {
		return openContent;
	}

	public void setOpenContent(String openContent) {
		this.openContent = openContent;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
