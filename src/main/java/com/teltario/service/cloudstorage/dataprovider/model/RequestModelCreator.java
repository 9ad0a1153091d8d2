/*
 * Backs RequestModel.CREATOR: createFromParcel calls the Parcel constructor, and newArray returns
 * a RequestModel array of the given size.
 */
package com.teltario.service.cloudstorage.dataprovider.model;

import android.os.Parcel;
import android.os.Parcelable;

final class RequestModelCreator implements Parcelable.Creator {

	public RequestModelCreator() {
	}

	@Override
	public final Object createFromParcel(Parcel in) {
		return new RequestModel(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new RequestModel[size];
	}
}
