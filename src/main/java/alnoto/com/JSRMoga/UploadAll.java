/*
 * Screen with two buttons that start background uploads of unsynced points and poles held in the
 * local DatabaseHandler store. Each click first reads the unsynced count. It then asks
 * ActivityManager whether the matching service class is already running, so a second upload is not
 * started. Otherwise it starts foregroundservice or poleuploads with the start-foreground action.
 * Poles are started only once no points remain unsynced, and every other outcome is reported
 * through a modal OK dialog.
 */
package alnoto.com.JSRMoga;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class UploadAll extends Activity {
    private static final String TAG = MainActivity.class.getSimpleName();
    private TextView tvPoint,tvPole;
    DatabaseHandler databaseHandler;
    private Button pole,point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_all);

        databaseHandler = new DatabaseHandler(this);

        pole = (Button) findViewById(R.id.btnUploadPoles);
        point = (Button) findViewById(R.id.btnUploadPoints);
        tvPoint = (TextView) findViewById(R.id.tvpoint);
        tvPole = (TextView) findViewById(R.id.tvpole);

        point.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The count is read again on every click, so points saved after this screen opened
                // are still picked up.
                if(databaseHandler.getUnsyncPointCount()>0) {
                    if (isMyServiceRunning(foregroundservice.class) == true) {
                        showAlert("Upload All for Point is already in process.");
                    } else {
                        Intent startIntent = new Intent(UploadAll.this, foregroundservice.class);
                        startIntent.setAction("alnoto.com.jsr556.foregroundservice.action.startforeground");
                        startService(startIntent);
                    }
                }else{
                    showAlert("All Points are already uploaded in the system.");
                }
            }
        });

        pole.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Poles can only be uploaded once all points are synced
                if(databaseHandler.getUnsyncPoleCount()>0&&databaseHandler.getUnsyncPointCount()==0) {
                    if (isMyServiceRunning(poleuploads.class) == true) {
                        showAlert("Upload All for Pole is already in process.");
                    } else {
                        Intent startIntent = new Intent(UploadAll.this, poleuploads.class);
                        startIntent.setAction("alnoto.com.jsr556.foregroundservice.action.startforeground");
                        startService(startIntent);
                    }

                }else{
                    // Reached in two cases: with unsynced points pending (for example 3 poles and
                    // 1 point, or 0 poles and 1 point), which gives the points-first message, or
                    // with 0 poles and 0 points, which gives the already-uploaded message.
                    if(databaseHandler.getUnsyncPointCount()>0){
                        showAlert("Upload all points first.");
                    }else {
                        showAlert("All Poles are already uploaded in the system.");
                    }
                }
            }
        });
    }

    /**
     * Walks every service reported by getRunningServices and compares fully qualified class names,
     * returning false when none matches. On newer Android releases this list only covers the
     * caller's own services.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a non-cancelable dialog with an empty title and the given message; the OK button's
     * empty listener just lets the dialog close.
     */
    private void showAlert(String s) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UploadAll.this);

        builder.setMessage(s)
                .setTitle("")
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }
                );
        AlertDialog alert = builder.create();
        alert.show();
    }

}
