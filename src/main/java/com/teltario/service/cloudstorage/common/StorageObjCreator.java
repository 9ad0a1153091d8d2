/*
 * Rebuilds MsgObj.StorageObj values and arrays from parcels for StorageObj.CREATOR; newArray only
 * allocates the array and leaves every slot null.
 */
package com.teltario.service.cloudstorage.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltario.service.cloudstorage.common.MsgObj.StorageObj;

final class StorageObjCreator implements Parcelable.Creator {
    @Override
    public final StorageObj createFromParcel(Parcel in) {
        return new StorageObj(in);
    }
    @Override
    public final StorageObj[] newArray(int size) {
        return new StorageObj[size];
    }
}
