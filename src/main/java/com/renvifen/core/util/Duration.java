/*
 * Wraps a millisecond count in an immutable value that can travel in a Parcel or by Java
 * serialization. The Parcel form is a single long, which CREATOR reads back.
 */
package com.renvifen.core.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A length of time in milliseconds.
 */
public class Duration implements Parcelable, Serializable {

    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. The 7L makes the whole product long arithmetic.
     */
    public static final Duration WEEK = new Duration(7L * 24 * 60 * 60 * 1000);

    private final long durationInMs;

    public Duration(long durationInMs) {
        this.durationInMs = durationInMs;
    }

    public long getDurationInMs() {
        return durationInMs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only this one long; createFromParcel must read exactly one long to stay aligned
        // with the Parcel.
        dest.writeLong(durationInMs);
    }

    public static final Parcelable.Creator<Duration> CREATOR = new Parcelable.Creator<Duration>() {
        @Override
        public Duration createFromParcel(Parcel in) {
            return new Duration(in.readLong());
        }

        @Override
        public Duration[] newArray(int size) {
            return new Duration[size];
        }
    };
}
