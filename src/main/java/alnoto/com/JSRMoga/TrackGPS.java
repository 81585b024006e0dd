/*
 * Takes a single reading when it is constructed and never refreshes it; a newer position needs a
 * new instance. It tries GPS first, then the network, and keeps the first non-null last known
 * location from an enabled provider. When no location was read, latitude and longitude read as 0.
 */
package alnoto.com.JSRMoga;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's last known position from GPS, or else from the network, read when it is created.
 * With neither provider on, canGetLocation is false and showSettingsAlert offers the location
 * settings.
 */
public class TrackGPS {
    private final Context mContext;
    /**
     * Set to true when either provider is enabled, even if no location could be read from it.
     */
    private boolean canGetLocation = false;
    private Location location;

    public TrackGPS(Context context) {
        mContext = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                canGetLocation = true;
                try {
                    // Keeps the GPS reading when there is one; the network is read only if GPS
                    // gave nothing.
                    if (location == null) {
                        location = locationManager.getLastKnownLocation(provider);
                    }
                } catch (SecurityException e) {
                    // location permission not granted: no position to read
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // Returns 0 when no location was read.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("GPS is not enabled")
                .setMessage("Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the settings screen from the stored context; values already read
                        // here are not updated when the user changes a setting.
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
