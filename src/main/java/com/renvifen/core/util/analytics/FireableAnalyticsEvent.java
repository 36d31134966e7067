/*
 * Bundles an AnalyticsEvent with optional Params so both can travel inside an Intent as a
 * Parcelable. writeToParcel writes the event's own parcel form, then the params as a Serializable.
 * CREATOR reads them back in that same order, so the two methods must change together.
 */
package com.renvifen.core.util.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.Nullable;

/**
 * An analytics event carried by an Intent (e.g. from a notification) and logged when the intent
 * reaches an activity.
 */
public class FireableAnalyticsEvent implements Parcelable {
    public static final Creator<FireableAnalyticsEvent> CREATOR = new Creator<FireableAnalyticsEvent>() {
        @Override
        public FireableAnalyticsEvent createFromParcel(Parcel source) {
            // Reads the event first and then the params, in the order writeToParcel wrote them. A
            // null params comes back as null.
            return new FireableAnalyticsEvent(AnalyticsEvent.CREATOR.createFromParcel(source), (Params) source.readSerializable());
        }

        @Override
        public FireableAnalyticsEvent[] newArray(int size) {
            return new FireableAnalyticsEvent[size];
        }
    };

    private final AnalyticsEvent event;
    private final Params params;

    public FireableAnalyticsEvent(AnalyticsEvent event, @Nullable Params params) {
        this.event = event;
        this.params = params;
    }

    public AnalyticsEvent getEvent() {
        return event;
    }

    @Nullable
    public Params getParams() {
        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        event.writeToParcel(dest, flags);
        // Params is Serializable, so it goes in as one serialized object, and a null value is
        // written as null.
        dest.writeSerializable(params);
    }
}
