/*
 * Backs ResponseModel.CREATOR: createFromParcel calls the Parcel constructor, and newArray returns
 * a ResponseModel array of the given size.
 */
package com.teltario.service.cloudstorage.dataprovider.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ResponseModelCreator implements Parcelable.Creator {

	public ResponseModelCreator() {
	}

	@Override
	public final Object createFromParcel(Parcel in) {
		return new ResponseModel(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new ResponseModel[size];
	}
}
