package com.teltario.music.util;

/**
 * Subclasses supply what the banner's try click does.
 */
public abstract class BannerAction {
	abstract void onTryItNow();
	
	// Override this if we need to trigger an action when users press the cancel button
	void onBannerCancel() {
		
	} 
}
