package com.cydero.ads;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.cydero.io.StringUtils;

import java.util.Collection;

public class Utils {
    /**
     * The newest last-known location of any provider, or null without a permission or a fix.
     */
    public static Location getLocation(Context context) {
        Location best = null;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (Exception e) {
            // No permission or no location service: no location.
        }
        return best;
    }

    public static String join(Collection<String> items, String separator) {
        return StringUtils.join(items, separator);
    }
}
