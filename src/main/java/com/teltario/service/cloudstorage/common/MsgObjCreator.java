/*
 * Rebuilds MsgObj values and arrays from parcels for MsgObj.CREATOR through MsgObj's Parcel
 * constructor.
 */
package com.teltario.service.cloudstorage.common;

import android.os.Parcel;
import android.os.Parcelable;

final class MsgObjCreator implements Parcelable.Creator {
	@Override
	public final MsgObj createFromParcel(Parcel in) {
		return new MsgObj(in);
	}
	@Override
	public final MsgObj[] newArray(int size) {
		return new MsgObj[size];
	}
}
