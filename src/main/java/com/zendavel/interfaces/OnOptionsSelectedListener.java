/*
 * A no-argument callback; implementers react when options are selected.
 */
package com.zendavel.interfaces;

public interface OnOptionsSelectedListener {
	public void onOptionsSelected();
}
