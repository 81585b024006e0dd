/*
 * Stops the foregroundservice service whenever this receiver gets any broadcast; the intent's
 * action and extras are ignored.
 */
package alnoto.com.JSRMoga;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StopServiceReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "StopServiceReceiver";
    public static final int REQUEST_CODE = 333;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(LOG_TAG, "In Service Killer");
        // Stopping a service that is not running just returns false, so repeated broadcasts do
        // nothing more.
        context.stopService( new Intent(context, foregroundservice.class) );
    }
}
