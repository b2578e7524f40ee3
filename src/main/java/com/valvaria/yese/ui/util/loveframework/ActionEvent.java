/*
 * Pairs a payload with a like flag; the event subclasses fix the payload type.
 */
package com.valvaria.yese.ui.util.loveframework;

public class ActionEvent<T> {
	public ActionEvent(T t, boolean isLike) {
		this.t = t;
		this.isLike = isLike;
	}

	public T t;
	public boolean isLike;
}
