/*
 * Carries one context type code plus up to seven sensor result objects across a Parcel, each
 * result held as a Java-serialized value that may be null. writeToParcel writes the int and then
 * each object in a fixed order. The Parcel constructor, reached through CREATOR, reads them back
 * in that same order through readSerializable. The write and read sequences must stay in step:
 * moving a field on only one side makes every later read land on the wrong record and fail the
 * class check.
 */
package com.teltario.sensorapi.service.item;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import com.teltario.sensorapi.item.AsusSnsEarTouchItem;
import com.teltario.sensorapi.item.AsusSnsFlickItem;
import com.teltario.sensorapi.item.AsusSnsInstActivityItem;
import com.teltario.sensorapi.item.AsusSnsPedometerItem;
import com.teltario.sensorapi.item.AsusSnsShakingItem;
import com.teltario.sensorapi.item.AsusSnsTappingItem;
import com.teltario.sensorapi.item.AsusSnsTerminalItem;

public class AsusItem implements Parcelable
{
	public AsusSnsShakingItem mShakingItem;
	public AsusSnsTappingItem mTappingItem;
	public AsusSnsPedometerItem mPedometerItem;
	public AsusSnsFlickItem mFlickItem;
	public AsusSnsTerminalItem mTerminalContextItem;
	public AsusSnsInstActivityItem mInstActivityItem;
	public AsusSnsEarTouchItem mEarTouchItem;
	/**
	 * Package-private, so code outside this package reaches it only through the accessors; it is
	 * the first value in the parcel.
	 */
	int mContextType;

	public int getContextType() {
		return mContextType;
	}

	public void setContextType(int contextType) {
		this.mContextType = contextType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public AsusItem() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The field order must match the Parcel constructor exactly; Parcel.writeSerializable
		// records a null field as a null class name with no bytes.
		dest.writeInt(mContextType);
		dest.writeSerializable(mTerminalContextItem);
		dest.writeSerializable(mShakingItem);
		dest.writeSerializable(mTappingItem);
		dest.writeSerializable(mPedometerItem);		
		dest.writeSerializable(mFlickItem);
		dest.writeSerializable(mInstActivityItem);
		dest.writeSerializable(mEarTouchItem);
		
	}
	
	public static final Parcelable.Creator<AsusItem> CREATOR = new AsusItemCreator();

	AsusItem(Parcel in) {
		mContextType = in.readInt();
		
		mTerminalContextItem = readSerializable(in, AsusSnsTerminalItem.class);
		mShakingItem = readSerializable(in, AsusSnsShakingItem.class);
		mTappingItem = readSerializable(in, AsusSnsTappingItem.class);
		mPedometerItem = readSerializable(in, AsusSnsPedometerItem.class);
		mFlickItem = readSerializable(in, AsusSnsFlickItem.class);
		mInstActivityItem = readSerializable(in, AsusSnsInstActivityItem.class);
		mEarTouchItem = readSerializable(in, AsusSnsEarTouchItem.class);
	}

	/**
	 * Reads one record in the layout Parcel.writeSerializable produces: a class name, where null
	 * means a null field, then the serialized bytes. The bytes are consumed before any check, so
	 * the parcel position advances even when an exception follows. The named class is loaded
	 * without initialization through clazz's loader and must be clazz or a subtype, else
	 * BadParcelableException is thrown before anything is deserialized; IO and class-lookup
	 * failures become RuntimeException naming the class.
	 */
	private static <T extends Serializable> T readSerializable(Parcel in, Class<T> clazz) {
		String name = in.readString();
		if (name == null) {
			return null;
		}
		byte[] data = in.createByteArray();
		try {
			Class<?> declared = Class.forName(name, false, clazz.getClassLoader());
			if (!clazz.isAssignableFrom(declared)) {
				throw new BadParcelableException("Parcelable encountered unexpected Serializable class " + name);
			}
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			return clazz.cast(ois.readObject());
		} catch (IOException e) {
			throw new RuntimeException("Parcelable encountered IOException reading a Serializable object (name = " + name + ")", e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Parcelable encountered ClassNotFoundException reading a Serializable object (name = " + name + ")", e);
		}
	}
}
