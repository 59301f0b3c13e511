/*
 * A no-argument callback; implementers react when resume is selected.
 */
package com.zendavel.interfaces;

public interface OnResumeSelectedListener {
	public void onResumeSelected();
}
