/*
 * Its Boolean says whether the store has more data; true starts LikeManager's next item.
 */
package com.valvaria.yese.ui.util.loveframework;

public class DBChangeEvent extends ActionEvent<Boolean> {
	public DBChangeEvent(Boolean t, boolean isLike) {
		super(t, isLike);
	}
}
