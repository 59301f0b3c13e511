/*
 * A no-argument callback; implementers react when the newsletter is selected.
 */
package com.zendavel.interfaces;

public interface OnNewsletterSelectedListener {
	public void onNewsletterSelected();
}
