/*
 * A no-argument callback; implementers react when the menu is selected.
 */
package com.zendavel.interfaces;

public interface OnMenuSelectedListener {
	public void onMenuSelected();
}
