/*
 * Carries one message string across a binder boundary. writeToParcel writes only the message, and
 * CREATOR rebuilds the error from that single string, so the two must read and write the same
 * fields in the same order.
 */
package com.teltario.sensorapi.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Error the sensor service reports when sensing does not start; it carries a message.
 */
public class AsusSensorError implements Parcelable {
    String mMessage;

    public AsusSensorError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null message is written as a null string and comes back as null through CREATOR.
        dest.writeString(mMessage);
    }

    public static final Parcelable.Creator<AsusSensorError> CREATOR = new Parcelable.Creator<AsusSensorError>() {
        @Override
        public AsusSensorError createFromParcel(Parcel in) {
            return new AsusSensorError(in.readString());
        }

        @Override
        public AsusSensorError[] newArray(int size) {
            return new AsusSensorError[size];
        }
    };
}
