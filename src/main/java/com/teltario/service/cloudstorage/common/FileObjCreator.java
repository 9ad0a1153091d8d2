/*
 * Rebuilds MsgObj.FileObj values and arrays from Android parcels for FileObj.CREATOR, handing each
 * parcel to FileObj's Parcel constructor.
 */
package com.teltario.service.cloudstorage.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltario.service.cloudstorage.common.MsgObj.FileObj;

final class FileObjCreator implements Parcelable.Creator {
	@Override
	public final FileObj createFromParcel(Parcel in) {
		return new FileObj(in);
	}
	@Override
	public final FileObj[] newArray(int size) {
		return new FileObj[size];
	}
}
