// Stands in for the Easemob IM 2.x client's ConnectionListener; onDisConnected("conflict") on a login elsewhere.
package com.easemob.chat;

public interface ConnectionListener {
	void onConnected();

	void onDisConnected(String errorString);

	void onReConnected();

	void onReConnecting();

	void onConnecting(String progress);
}
