/*
 * Receives cloud transfer outcomes: account changes, a ready file URI, errors, cloud availability,
 * and HomeCloud device readiness or selection.
 */
package com.teltario.music.cloud;

public interface CloudCallback {
	public void onAccountChanged(String newAccount, String oldAccount);
	
	public void onUriReady(String cId, String uri);
	
	public void onError(String cId, int errCode);
	
	public void onCloudReady();
	
	public void onCloudUnavailable();
	
	public void onDeviceReady();
	
	public void onDeviceSelected(String deviceId, String deviceName, int status);
	
}
