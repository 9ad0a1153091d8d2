/*
 * Bundles an option type code with up to seven sensor option objects so they can cross a Parcel,
 * each held as a Java-serialized value that may be null. writeToParcel emits the int, then the
 * options from shaking through terminal. The Parcel constructor, reached through CREATOR, reads
 * them back in the identical order via readSerializable. Unlike AsusItem, the terminal entry comes
 * last here, so the two parcel layouts differ, and any reordering must be made in both the writer
 * and the constructor.
 */
package com.teltario.sensorapi.service.option;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import com.teltario.sensorapi.option.AsusSnsEarTouchOption;
import com.teltario.sensorapi.option.AsusSnsFlickOption;
import com.teltario.sensorapi.option.AsusSnsInstActivityOption;
import com.teltario.sensorapi.option.AsusSnsPedometerOption;
import com.teltario.sensorapi.option.AsusSnsShakingOption;
import com.teltario.sensorapi.option.AsusSnsTappingOption;
import com.teltario.sensorapi.option.AsusSnsTerminalOption;

public class AsusOption implements Parcelable
{
	public AsusSnsTerminalOption mTerminalOption;
	public AsusSnsShakingOption mShakingOption;
	public AsusSnsTappingOption mTappingOption;
	public AsusSnsPedometerOption mPedometerOption;
	public AsusSnsFlickOption mFlickOption;
	public AsusSnsInstActivityOption mInstActivityOption;
	public AsusSnsEarTouchOption mEarTouchOption;
	int mOptionType;

	public int getOptionType() {
		return mOptionType;
	}

	public void setOptionType(int optionType) {
		this.mOptionType = optionType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public AsusOption() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The order must match the Parcel constructor; a null option is written as a null class
		// name with no byte array.
		dest.writeInt(mOptionType);
		dest.writeSerializable(mShakingOption);
		dest.writeSerializable(mTappingOption);
		dest.writeSerializable(mPedometerOption);
		dest.writeSerializable(mFlickOption);
		dest.writeSerializable(mInstActivityOption);
		dest.writeSerializable(mEarTouchOption);
		dest.writeSerializable(mTerminalOption);
	}

	public static final Parcelable.Creator<AsusOption> CREATOR = new AsusOptionCreator();

	AsusOption(Parcel in) {
		mOptionType = in.readInt();
		
		mShakingOption = readSerializable(in, AsusSnsShakingOption.class);
		mTappingOption = readSerializable(in, AsusSnsTappingOption.class);
		mPedometerOption = readSerializable(in, AsusSnsPedometerOption.class);
		mFlickOption = readSerializable(in, AsusSnsFlickOption.class);
		mInstActivityOption = readSerializable(in, AsusSnsInstActivityOption.class);
		mEarTouchOption = readSerializable(in, AsusSnsEarTouchOption.class);
		mTerminalOption = readSerializable(in, AsusSnsTerminalOption.class);
	}

	/**
	 * Reads one writeSerializable record: a null class name yields null without reading any bytes.
	 * Otherwise the byte array is consumed first, and the named class is loaded uninitialized
	 * through clazz's loader. It must be clazz or a subtype, else BadParcelableException is
	 * thrown. Only then are the bytes deserialized and cast; IO and class-lookup failures surface
	 * as RuntimeException naming the class.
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
