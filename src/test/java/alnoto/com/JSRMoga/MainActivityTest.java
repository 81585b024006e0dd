/*
 * Checks that MainActivity asks for location, camera and phone-state permissions at launch. It
 * also checks that each of its three buttons starts the expected screen, then sets up each started
 * screen from its captured intent so that a crash on launch with an empty database fails the test.
 */
package alnoto.com.JSRMoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonsOpenTheirScreensAndPermissionsAreAsked() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(main);
        // containsAll lets the request hold more permissions, in any order.
        assertTrue(Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE)));

        main.findViewById(R.id.btnViewPoints).performClick();
        Intent points = shadow.getNextStartedActivity();
        assertEquals(ViewPoints.class.getName(), points.getComponent().getClassName());
        // Building the started activity from the captured intent runs its full setup.
        Robolectric.buildActivity(ViewPoints.class, points).setup();

        main.findViewById(R.id.btnViewPoles).performClick();
        Intent poles = shadow.getNextStartedActivity();
        assertEquals(ViewPoles.class.getName(), poles.getComponent().getClassName());
        // "-99" asks ViewPoles to list the poles of every point.
        assertEquals("-99", poles.getStringExtra("fid"));
        Robolectric.buildActivity(ViewPoles.class, poles).setup();

        main.findViewById(R.id.btnUploadAll).performClick();
        Intent upload = shadow.getNextStartedActivity();
        assertEquals(UploadAll.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildActivity(UploadAll.class, upload).setup();
    }
}
