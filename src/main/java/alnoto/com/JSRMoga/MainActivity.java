package alnoto.com.JSRMoga;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Launcher: opens the point list, the list of all poles and the bulk upload screen, and asks
 * once for the permissions the survey needs.
 */
public class MainActivity extends Activity {
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btnViewPoints).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, ViewPoints.class));
            }
        });
        findViewById(R.id.btnViewPoles).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, ViewPoles.class);
                // -99 makes ViewPoles list the poles of all points
                i.putExtra("fid", "-99");
                startActivity(i);
            }
        });
        findViewById(R.id.btnUploadAll).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, UploadAll.class));
            }
        });

        if (savedInstanceState == null) {
            requestPermissions(PERMISSIONS, 1);
        }
    }
}
