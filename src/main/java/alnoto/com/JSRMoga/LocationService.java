/*
 * Registers with the LocationManager for GPS updates on each start command and unregisters in
 * onDestroy. Each fix is wrapped in a Bundle and sent through LocalBroadcastManager. It cannot be
 * bound.
 */
package alnoto.com.JSRMoga;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * Sends every GPS fix to the app as a local "GPSLocationUpdates" broadcast whose Bundle extra
 * "Location" holds the Location under "Location".
 */
public class LocationService extends Service implements LocationListener {
    private static final String TAG = "LocationService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks for fixes at most once a second with no minimum distance. Without location
        // permission it logs the error and keeps running, but gets no updates.
        try {
            ((LocationManager) getSystemService(LOCATION_SERVICE))
                    .requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        } catch (SecurityException e) {
            Log.e(TAG, "No location permission", e);
        }
        // START_STICKY asks the system to restart the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        Bundle b = new Bundle();
        b.putParcelable("Location", location);
        Intent intent = new Intent("GPSLocationUpdates");
        intent.putExtra("Location", b);
        // Local broadcasts reach only receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
