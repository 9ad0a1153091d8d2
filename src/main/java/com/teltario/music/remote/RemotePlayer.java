/*
 * Drives a media player hosted in another process. The constructor sends a handshake to the given
 * messenger along with a local reply messenger, and the handler behind that messenger later stores
 * the service. connect or loadTrack then asks the service for a player binder. After that, the
 * other methods send numbered requests with bundle arguments to the player. While the service or
 * player they need is null, the methods do nothing or return false or 0, and remote failures are
 * only printed.
 */
package com.teltario.music.remote;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.teltario.playto.export.PlayToMultitaskService;
import com.teltario.playto.export.RemoteMediaPlayer;
import com.teltario.playto.export.RemoteMediaPlayerListenerStub;
import com.teltario.playto.export.RemoteMediaPlayerStub;

public final class RemotePlayer
{
	private Messenger messenger;
	PlayToMultitaskService service;
	RemoteMediaPlayer player;
	private final RemoteMediaPlayerListenerStub callbackStub;
	PlayerListener listener;

	public RemotePlayer(Messenger messenger)
	{
		// This field is the local reply endpoint; the constructor parameter is the remote endpoint
		// the handshake goes to.
		this.messenger = new Messenger(new RemoteMessageHandler(this));
		this.callbackStub = new PlayerCallbackStub(this);

		Message msg = Message.obtain();
		msg.what = 9;
		msg.replyTo = this.messenger;
		try
		{
			// The service field stays null until the reply is handled, so connect called right
			// after construction returns false.
			messenger.send(msg);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final boolean connect()
	{
		boolean success = false;
		if (this.service != null)
		{
			try
			{
				Bundle reply = this.service.request(10, null);
				if (reply != null)
				{
					this.player = RemoteMediaPlayerStub.asInterface(reply.getBinder("key_bundle_binder"));
					success = true;
				}
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		return success;
	}

	public final void setDataSource(String dataSource)
	{
		if (this.player != null)
		{
			Bundle args = new Bundle();
			args.putString("key_bundle_string", dataSource);
			try
			{
				this.player.request(100, args);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}

	public final void registerListener(PlayerListener listener)
	{
		if (this.player != null)
		{
			Bundle args = new Bundle();
			args.putBinder("key_bundle_binder", this.callbackStub);
			try
			{
				// The listener is kept only after the stub is registered remotely, so with no
				// player or a failed request it is not stored and no events reach it.
				this.player.request(108, args);
				this.listener = listener;
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}

	public final boolean loadTrack(String trackUri)
	{
		boolean success = false;
		if (this.service != null)
		{
			try
			{
				Bundle args = new Bundle();
				args.putString("key_bundle_string", trackUri);
				Bundle reply = this.service.request(11, args);
				if (reply != null)
				{
					// This replaces any earlier player binder without sending it a release
					// request.
					this.player = RemoteMediaPlayerStub.asInterface(reply.getBinder("key_bundle_binder"));
					success = true;
				}
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		return success;
	}

	public final void pause()
	{
		if (this.player != null)
		{
			try
			{
				this.player.request(102, null);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}

	public final void start()
	{
		if (this.player != null)
		{
			try
			{
				this.player.request(101, null);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}

	public final int getCurrentPosition()
	{
		int position = 0;
		if (this.player != null)
		{
			try
			{
				Bundle reply = this.player.request(105, null);
				if (reply != null)
					position = reply.getInt("key_bundle_int_extra");
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		return position;
	}

	public final int getDuration()
	{
		int duration = 0;
		if (this.player != null)
		{
			try
			{
				Bundle reply = this.player.request(106, null);
				if (reply != null)
					duration = reply.getInt("key_bundle_int_extra");
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		return duration;
	}

	public final void seekTo(int position)
	{
		if (this.player != null)
		{
			Bundle args = new Bundle();
			args.putInt("key_bundle_int_extra", position);
			try
			{
				this.player.request(104, args);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}

	public final void release()
	{
		if (this.player != null)
		{
			try
			{
				this.player.request(103, null);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
			// The player is cleared even if the release request threw, so connect or loadTrack
			// must run again before further control calls.
			this.player = null;
		}
	}

}
