/*
 * A no-argument callback; implementers react when restart is selected.
 */
package com.zendavel.interfaces;

public interface OnRestartSelectedListener {
	public void onRestartSelected();
}
