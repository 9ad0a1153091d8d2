/*
 * Rebuilds MsgObj.ImageObj values and arrays from Android parcels for ImageObj.CREATOR, handing
 * each parcel to ImageObj's Parcel constructor.
 */
package com.teltario.service.cloudstorage.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltario.service.cloudstorage.common.MsgObj.ImageObj;

final class ImageObjCreator implements Parcelable.Creator {
	@Override
	public final ImageObj createFromParcel(Parcel in) {
		return new ImageObj(in);
	}
	@Override
	public final ImageObj[] newArray(int size) {
		return new ImageObj[size];
	}
}
