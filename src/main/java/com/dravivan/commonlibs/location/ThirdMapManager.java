package com.dravivan.commonlibs.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;

import java.util.List;
import java.util.Locale;

/**
 * Positioning through the device's own android.location.LocationManager (the map SDK the app was
 * built on can't be had): the newest last known position among the enabled providers, with the
 * address line the device's Geocoder gives for it, or else the position itself as "latitude,longitude"
 * text. Reports null when the device has no position, or the app may not read it.
 */
public final class ThirdMapManager {
    private static final ThirdMapManager instance = new ThirdMapManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThirdMapManager() {
    }

    public static ThirdMapManager getInstance() {
        return instance;
    }

    /** Reports the outcome to listener on the main thread, after this call returns. */
    public void locate(final ThirdLocationListener listener) {
        if (listener == null) {
            return;
        }
        final Context context = YueyunClient.getAppContext();
        final Location last = lastKnownLocation(context);
        // The address lookup may block on a device, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ThirdLocation location = last == null ? null
                        : new ThirdLocation(last.getLatitude(), last.getLongitude(), addressOf(context, last));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReceive(location);
                    }
                });
            }
        }).start();
    }

    private static Location lastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        if (manager == null) {
            return null;
        }
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest;
    }

    private static String addressOf(Context context, Location location) {
        String position = location.getLatitude() + "," + location.getLongitude();
        if (!Geocoder.isPresent()) {
            return position;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty() || addresses.get(0).getMaxAddressLineIndex() < 0) {
                return position;
            }
            return addresses.get(0).getAddressLine(0);
        } catch (Exception e) {
            return position;
        }
    }
}
