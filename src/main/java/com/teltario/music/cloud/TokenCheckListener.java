/*
 * Receives the boolean result of TokenCheckTask's token check.
 */
package com.teltario.music.cloud;

public interface TokenCheckListener {
	
	public void onTokenChecked(boolean result);


}
