/*
 * Forwards event callbacks from the remote player to the owner's PlayerListener, unpacking ints or
 * a boolean from the bundle by event type. Unknown types, events that arrive before a listener is
 * set and data events with a null bundle are dropped, and the reply is always null.
 */
package com.teltario.music.remote;

import android.os.Bundle;

import com.teltario.playto.export.RemoteMediaPlayerListenerStub;

final class PlayerCallbackStub extends RemoteMediaPlayerListenerStub
{

	PlayerCallbackStub(RemotePlayer owner)
	{
		this.owner = owner;
	}

	@Override
	public final Bundle onEvent(int type, Bundle data)
	{
		if (this.owner.listener != null)
		{
			switch (type)
			{
			default:
				break;
			case 203:
				this.owner.listener.onPlay();
				break;
			case 204:
				this.owner.listener.onPause();
				break;
			case 205:
				this.owner.listener.onStop();
				break;
			case 207:
				// Clearing the player first makes later control calls on the owner no-ops until
				// connect or loadTrack fetches a new one.
				this.owner.player = null;
				this.owner.listener.onCompletion();
				break;
			case 206:
				if (data != null)
				{
					boolean secure = data.getBoolean("key_bundle_boolean");
					this.owner.listener.onFlagChanged(Boolean.valueOf(secure));
				}
				break;
			case 200:
				if (data != null)
				{
					int duration = data.getInt("key_bundle_int_extra");
					this.owner.listener.onProgress(duration);
				}
				break;
			case 202:
				if (data != null)
				{
					int what = data.getInt("key_bundle_int_what");
					int extra = data.getInt("key_bundle_int_extra");
					this.owner.listener.onError(what, extra);
				}
				break;
			case 201:
				if (data != null)
				{
					int what = data.getInt("key_bundle_int_what");
					int extra = data.getInt("key_bundle_int_extra");
					this.owner.listener.onInfo(what, extra);
				}
				break;
			}
		}
		return null;
	}

	RemotePlayer owner;
}
