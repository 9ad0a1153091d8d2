/*
 * Lets Parcel rebuild AsusItem objects and arrays through its package-private Parcel constructor.
 */
package com.teltario.sensorapi.service.item;

import android.os.Parcel;
import android.os.Parcelable;

final class AsusItemCreator implements Parcelable.Creator<AsusItem>
{
	@Override
	public final AsusItem createFromParcel(Parcel in)
	{
		return new AsusItem(in);
	}

	@Override
	public final AsusItem[] newArray(int size)
	{
		return new AsusItem[size];
	}
}
