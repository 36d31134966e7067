package com.renvifen.core.util.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes an analytics event that can be contributed to by different recipients
 */
public class AnalyticsEvent implements Parcelable {
    private static final String TAG = AnalyticsEvent.class.getCanonicalName();

    public static Creator<AnalyticsEvent> CREATOR = new Creator<AnalyticsEvent>() {
        @Override
        public AnalyticsEvent createFromParcel(Parcel source) {
            return new AnalyticsEvent(source);
        }

        @Override
        public AnalyticsEvent[] newArray(int i) {
            return new AnalyticsEvent[i];
        }
    };
    private Map<AnalyticsRecipient, String> recipients = new HashMap<>();
    private String defaultName;

    /**
     * Reads fields in the exact order writeToParcel writes them: name, count, then ordinal and
     * name pairs. Keys are enum ordinals, so they depend on the declaration order of
     * AnalyticsRecipient.
     */
    private AnalyticsEvent(Parcel source) {
        defaultName = source.readString();
        int mapSize = source.readInt();
        AnalyticsRecipient[] enumValues = AnalyticsRecipient.values();
        for (int i = 0; i < mapSize; i++) {
            int key = source.readInt();
            String value = source.readString();
            recipients.put(enumValues[key], value);
        }
    }

    /**
     * Tie analytics data that will be sent to different recipients together in a single event
     *
     * Convention: Event names follow the pattern 'Category_Action'. The part before the '_' sign is
     * used as the category.
     *
     * @param defaultName An appropriate default name. This will be sent to Flurry which has a single
     *                    name for each analytics event.
     */
    public AnalyticsEvent(String defaultName) {
        this.defaultName = defaultName;
        addRecipient(AnalyticsRecipient.FLURRY);
    }

    /**
     * See AnalyticsEvent(String defaultName) for more details
     *
     */
    public AnalyticsEvent(String defaultName, boolean ignoreDefaultRecipient) {
        this.defaultName = defaultName;
        if (!ignoreDefaultRecipient) {
            addRecipient(AnalyticsRecipient.FLURRY);
        }
    }

    /**
     * The map holds one name per recipient, so adding the same recipient again replaces its
     * earlier name.
     */
    public AnalyticsEvent addRecipient(AnalyticsRecipient recipient, String eventName) {
        recipients.put(recipient, eventName);
        return this;
    }

    public AnalyticsEvent addRecipient(AnalyticsRecipient recipient) {
        // Uses the default name as it is when this call is made.
        return addRecipient(recipient, defaultName);
    }

    /**
     * Returns the live map, so changes to it alter this event.
     */
    public Map<AnalyticsRecipient, String> getRecipients() {
        return recipients;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public String getImplicitCategory() {
        // "Game_Start" gives "Game". A name without '_' comes back whole.
        return defaultName.split("_")[0];
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (o == this) {
        } else if (o == null) {
            result = false;
        } else if (!(o instanceof AnalyticsEvent)) {
            result = false;
        } else {
            AnalyticsEvent oEvent = (AnalyticsEvent)o;
            if (oEvent.defaultName == null ||
                        !oEvent.defaultName.equals(defaultName))
            {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(defaultName);
        int mapSize = recipients.size();
        dest.writeInt(mapSize);
        if (mapSize > 0) {
            for (Map.Entry<AnalyticsRecipient, String> entry : recipients.entrySet()) {
                dest.writeInt(entry.getKey().ordinal());
                dest.writeString(entry.getValue());
            }
        }
    }

    @Override
    public int hashCode() {
        return defaultName != null ? defaultName.hashCode() : 0;
    }
}
