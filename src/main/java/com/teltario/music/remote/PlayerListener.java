/*
 * Callbacks a RemotePlayer delivers for remote playback state, progress, errors, info codes and a
 * boolean flag change.
 */
package com.teltario.music.remote;

public abstract interface PlayerListener {
	abstract public void onPlay();
	abstract public void onPause();
	abstract public void onStop();
	abstract public void onCompletion();
	abstract public void onProgress(int progress);
	abstract public void onError(int what, int extra);
	abstract public void onInfo(int what, int extra);
	abstract public void onFlagChanged(Boolean secure);
}
