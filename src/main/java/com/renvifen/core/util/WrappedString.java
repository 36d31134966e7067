package com.renvifen.core.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A typed string key. Keys are equal when they are of the same class and wrap equal strings.
 * Only the string travels in a Parcel; subclasses supply CREATOR.
 */
public abstract class WrappedString implements Parcelable, Serializable {

    private final String key;

    protected WrappedString(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && key.equals(((WrappedString) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
    }
}
