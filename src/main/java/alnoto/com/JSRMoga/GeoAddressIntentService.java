/*
 * Runs on the IntentService worker thread. It reads the coordinates from the intent extras, asks
 * the Geocoder made in onCreate for at most one address, and answers once through the caller's
 * ResultReceiver. On failure the bundle carries either a fixed message or the text of the
 * exception.
 */
package alnoto.com.JSRMoga;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of the coordinates it is sent and answers the caller's ResultReceiver:
 * code 0 with the address lines joined by newlines and the Address itself, or code 1 with the
 * reason when no address is found.
 */
public class GeoAddressIntentService extends IntentService {
    /**
     * Every extra and result key is this prefix plus a suffix, so sender and receiver must build
     * the same strings.
     */
    private static final String PACKAGE = "alnoto.com.jsr530";
    /**
     * Package-visible and set in onCreate, before any intent is handled; the tests set its results
     * directly.
     */
    Geocoder geocoder;

    public GeoAddressIntentService() {
        super("GeoAddressIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        geocoder = new Geocoder(this, Locale.getDefault());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(PACKAGE + ".RECEIVER");
        // Missing coordinates default to 0 and are still looked up as a real position.
        double latitude = intent.getDoubleExtra(PACKAGE + ".LOCATION_LATITUDE_DATA_EXTRA", 0);
        double longitude = intent.getDoubleExtra(PACKAGE + ".LOCATION_LONGITUDE_DATA_EXTRA", 0);
        Bundle bundle = new Bundle();
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                List<String> lines = new ArrayList<String>();
                // getMaxAddressLineIndex is inclusive, hence the <= test. With two lines, indexes
                // 0 and 1 join to "Main Road\nMoga".
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    lines.add(address.getAddressLine(i));
                }
                bundle.putString(PACKAGE + ".RESULT_DATA_KEY", TextUtils.join("\n", lines));
                bundle.putParcelable(PACKAGE + ".RESULT_ADDRESS", address);
                receiver.send(0, bundle);
                // Returning here stops the code-1 send below from also firing.
                return;
            }
            bundle.putString(PACKAGE + ".RESULT_DATA_KEY", "No address found");
        } catch (IOException | IllegalArgumentException e) {
            bundle.putString(PACKAGE + ".RESULT_DATA_KEY", e.toString());
        }
        receiver.send(1, bundle);
    }
}
