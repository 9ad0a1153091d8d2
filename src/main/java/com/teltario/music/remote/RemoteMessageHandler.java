/*
 * Handles the reply to the RemotePlayer handshake: on message 101 it wraps the bundled binder as
 * the service interface and stores it on the owner, which lets connect and loadTrack work.
 */
package com.teltario.music.remote;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.teltario.playto.export.PlayToMultitaskServiceStub;

final class RemoteMessageHandler extends Handler {
	
	RemotePlayer owner;
	RemoteMessageHandler(RemotePlayer owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 101:
			Bundle data = msg.getData();
			if (data != null) {
				IBinder binder = data.getBinder("key.aidl.binder");
				this.owner.service = PlayToMultitaskServiceStub.asInterface(binder);
			}
			break;
		}
	}
}
