/*
 * Parcelable.Creator for AsusOption that builds each instance with its package-private Parcel
 * constructor and sizes arrays as asked.
 */
package com.teltario.sensorapi.service.option;

import android.os.Parcel;
import android.os.Parcelable;

final class AsusOptionCreator implements Parcelable.Creator<AsusOption>
{
  @Override
  public final AsusOption createFromParcel(Parcel in)
  {
    return new AsusOption(in);
  }

  @Override
  public final AsusOption[] newArray(int size)
  {
    return new AsusOption[size];
  }
}
