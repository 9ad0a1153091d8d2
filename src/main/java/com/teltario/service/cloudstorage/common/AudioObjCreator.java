/*
 * Rebuilds MsgObj.AudioObj values and arrays from Android parcels for AudioObj.CREATOR, handing
 * each parcel to AudioObj's Parcel constructor.
 */
package com.teltario.service.cloudstorage.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltario.service.cloudstorage.common.MsgObj.AudioObj;

final class AudioObjCreator implements Parcelable.Creator {
	@Override
	public final AudioObj createFromParcel(Parcel in) {
		return new AudioObj(in);
	}
	@Override
	public final AudioObj[] newArray(int size) {
		return new AudioObj[size];
	}
}
