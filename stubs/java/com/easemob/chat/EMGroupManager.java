// Stands in for the Easemob IM 2.x client's EMGroupManager; the backend stand-in has no groups.
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager INSTANCE = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	public void getGroupsFromServer() {
	}
}
