/*
 * Robolectric tests of PoleAdder, the form opened from a point's Add Poles. It starts
 * LocationService, refuses photos until a fresh, accurate GPS fix arrives, and looks up the
 * address after the first photo. On save it checks its fields in a fixed order and stores a pole
 * with a combined photo. The helpers fake what the form relies on: storage, a camera feature,
 * location permission, GPS fixes pushed through the shadow LocationManager, and a camera that
 * writes a small JPEG to the intent's output Uri.
 */
package alnoto.com.JSRMoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PoleAdderTest {
    // FileProvider keeps its roots for the whole run, so external storage stays in one place.
    private static final File STORAGE = new File("target/storage").getAbsoluteFile();

    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseHandler db = new DatabaseHandler(context);
    /**
     * This is the same LocationManager the started LocationService registers with, so simulated
     * fixes reach the form.
     */
    private final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Id string of the seeded point Gate, compared with the saved pole's pointid and the fid of
     * the list intent.
     */
    private String pointId;

    @Before
    public void device() {
        // Both the external storage root and its public directories point at STORAGE, where the
        // DCIM/Camera photos are written.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Without fine location, LocationService's update request fails and no fix would ever
        // arrive.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Seeds a current last known GPS position, accurate to 5 m, for code that reads
        // getLastKnownLocation.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix("gps", 5, 0));
        pointId = TestData.addPoint(context, "Gate", "FALSE", "NULL");
    }

    /**
     * Fixed coordinates, accuracy in metres, and a wall-clock time age milliseconds in the past.
     * Elapsed realtime is always set to now, so only the wall-clock time shows the age.
     */
    private static Location fix(String provider, float accuracy, long age) {
        Location location = new Location(provider);
        location.setLatitude(30.81);
        location.setLongitude(75.17);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis() - age);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static void idle() {
        // Runs everything queued on the main looper. LocalBroadcastManager delivers broadcasts by
        // posting there, so a fix reaches the form only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the form from the point's Add Poles and runs the LocationService the form starts. */
    private PoleAdder openForm() {
        PointDetail detail = TestData.open(PointDetail.class, TestData.tap(Robolectric.setupActivity(ViewPoints.class), 0));
        detail.findViewById(R.id.btnAddPoles).performClick();
        PoleAdder form = TestData.open(PoleAdder.class, shadowOf(detail).getNextStartedActivity());
        // The form must have started LocationService. Robolectric only records started services,
        // so the test runs it here.
        Intent location = shadowOf(form).getNextStartedService();
        assertEquals(LocationService.class.getName(), location.getComponent().getClassName());
        // create then onStartCommand, which registers the service for GPS updates.
        Robolectric.buildService(LocationService.class, location).create().startCommand(0, 1);
        return form;
    }

    /** A GPS fix arriving once the 10 s warm-up is over. */
    private void gpsFix(PoleAdder form, String provider, float accuracy, long age) {
        // Backdating timeStart by 11 s puts the form past its warm-up.
        form.timeStart = System.currentTimeMillis() - 11000;
        // past the service's one-second update interval
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Always reported through the GPS provider, even when the fix itself is named "network",
        // so a test can show what the form does with that name.
        shadowOf(locationManager).simulateLocation(LocationManager.GPS_PROVIDER, fix(provider, accuracy, age));
        idle();
    }

    /** Taps a capture button, lets the camera write its photo where the intent says and return OK. */
    private Intent takePhoto(PoleAdder form, int button) throws Exception {
        Intent camera = shoot(form, button);
        // No data Intent is sent, so the form has to find the photo at the Uri it supplied.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        return camera;
    }

    /** Taps a capture button and lets the camera write its photo; the form gets no result yet. */
    private Intent shoot(PoleAdder form, int button) throws Exception {
        form.findViewById(button).performClick();
        // getNextStartedActivityForResult consumes the request, so each tap is read exactly once.
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must belong to the app's FileProvider authority so the content resolver
        // can open it for writing.
        assertEquals("alnoto.com.JSRMoga.provider", output.getAuthority());
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            // A 40x30 JPEG; its width fixes the width of the combined picture checked later.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return camera;
    }

    private static void choose(Activity form, int spinnerId, String item) {
        Spinner spinner = form.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                // Spinner selection callbacks arrive through the main looper, so idling lets the
                // form react before the next step.
                idle();
                return;
            }
        }
        // A label missing from the spinner fails the test, so a renamed option shows up here.
        fail(item + " is not offered");
    }

    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Fills every field that the save needs with a light count of 2, leaving light 3 and the
     * multiple-light fields empty.
     */
    private static void fillForm(PoleAdder form) {
        type(form, R.id.txtPName, "G7");
        type(form, R.id.txtward, "12");
        choose(form, R.id.txtptype, "Steel");
        choose(form, R.id.txtpwire, "Internal");
        choose(form, R.id.txtpstatus, "OK");
        choose(form, R.id.txtrwidth, "5 to 10 m");
        choose(form, R.id.txtlanes, "2");
        choose(form, R.id.txtbstatus, "Damaged");
        choose(form, R.id.txtal, "1 m");
        choose(form, R.id.txtlcon, "Working");
        choose(form, R.id.txtconne, "Overhead");
        choose(form, R.id.txtlcount, "2");
        choose(form, R.id.txtl1type, "LED");
        choose(form, R.id.txtl1power, "36 W");
        choose(form, R.id.txtl2type, "Conventional");
        choose(form, R.id.txtl2power, "150 W");
    }

    @Test
    public void savesAPoleWithItsStampedPhotoAndListsIt() throws Exception {
        PoleAdder form = openForm();
        gpsFix(form, "gps", 5, 0);
        // txtpo shows the provider name of the latest fix.
        assertEquals("gps", TestData.text(form, R.id.txtpo));

        takePhoto(form, R.id.btnCapturePointImageOpen);
        // The first photo starts the address lookup service.
        Intent lookup = shadowOf(form).getNextStartedService();
        // The lookup service is run by hand with the intent the form sent, and the shadow Geocoder
        // answers with a two-line address.
        GeoAddressIntentService geo = Robolectric.buildIntentService(GeoAddressIntentService.class, lookup).create().get();
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "Main Road");
        address.setAddressLine(1, "Moga");
        shadowOf(geo.geocoder).setFromLocation(Collections.singletonList(address));
        geo.onHandleIntent(lookup);
        idle();
        // The address lines, joined with a newline, land in txtLoc.
        assertEquals("Main Road\nMoga", TestData.text(form, R.id.txtLoc));
        takePhoto(form, R.id.btnCapturePointImageClose);

        fillForm(form);
        form.findViewById(R.id.btnUpload).performClick();
        idle();

        // The only pole in the table is the one just saved.
        Pole pole = db.getAllPoles().get(0);
        assertEquals("G7", pole.pname);
        assertEquals(pointId, pole.pointid);
        assertEquals("Gate", pole.pointname);
        assertEquals("Main Road\nMoga", pole.loc);
        assertEquals("FALSE", pole.upload);
        assertEquals("gps", pole.prov);
        assertEquals("36 W", pole.l1power);
        assertEquals("150 W", pole.l2power);
        // Light 3 is hidden when the count is 2, and it is stored as an empty string.
        assertEquals("", pole.l3power);
        // nw holds the network description the form wrote; on the test device it reads Unknown.
        assertEquals("Network Type: Unknown", pole.nw);
        // url is the file path of the combined picture built from both photos.
        Bitmap combined = BitmapFactory.decodeFile(pole.url);
        assertNotNull(combined);
        // two 40x30 photos side by side, each decoded at 1/8 size per side
        assertEquals(10, combined.getWidth());

        // After saving, the form opens ViewPoles for the same point and finishes itself.
        Intent list = shadowOf(form).getNextStartedActivity();
        assertEquals(pointId, list.getStringExtra("fid"));
        ViewPoles poles = TestData.open(ViewPoles.class, list);
        assertEquals(1, ((ListView) poles.findViewById(R.id.list)).getAdapter().getCount());
        assertTrue(form.isFinishing());
    }

    /**
     * True when every listed view is shown; an empty list gives true.
     */
    private static boolean shown(Activity form, int... ids) {
        for (int id : ids) {
            if (!TestData.shown(form, id)) return false;
        }
        return true;
    }

    /**
     * True when no listed view is shown; an empty list gives true.
     */
    private static boolean hidden(Activity form, int... ids) {
        for (int id : ids) {
            if (TestData.shown(form, id)) return false;
        }
        return true;
    }

    @Test
    public void captureWaitsForAFreshAccurateFix() throws Exception {
        PoleAdder form = openForm();
        form.findViewById(R.id.btnCapturePointImageOpen).performClick();
        // During the warm-up the message counts down. It reads 9 or 10 depending on how much time
        // has passed since the form opened.
        assertTrue(TestData.dialogMessage().matches("Wait for (9|10) seconds to get GPS signal!"));
        // The warm-up is over but no fix has arrived yet.
        form.timeStart = System.currentTimeMillis() - 11000;
        form.findViewById(R.id.btnCapturePointImageClose).performClick();
        assertEquals("Waiting for GPS Signal", TestData.dialogMessage());
        // 30 m accuracy is over the 15 m limit.
        gpsFix(form, "gps", 30, 0);
        form.findViewById(R.id.btnCapturePointImageClose).performClick();
        assertEquals("Wait for Accuracy to be within 15 meters", TestData.dialogMessage());
        // A fix 60 s old is refused as stale.
        gpsFix(form, "gps", 5, 60000);
        form.findViewById(R.id.btnCapturePointImageOpen).performClick();
        assertEquals("Last location not updated in 60 seconds", TestData.dialogMessage());
        // None of the refused taps started the camera.
        assertNull(shadowOf(form).peekNextStartedActivity());

        // A fresh fix lets the camera start; with no address found txtLoc stays as it was.
        gpsFix(form, "gps", 5, 0);
        takePhoto(form, R.id.btnCapturePointImageOpen);
        Intent lookup = shadowOf(form).getNextStartedService();
        Robolectric.buildIntentService(GeoAddressIntentService.class, lookup).create().get().onHandleIntent(lookup);
        idle();
        // No results were set on the shadow Geocoder here.
        assertEquals("", TestData.text(form, R.id.txtLoc));
        // After its photo is taken, the first capture button is hidden.
        assertFalse(TestData.shown(form, R.id.btnCapturePointImageOpen));
    }

    @Test
    public void saveChecksEachFieldInTurnAndSavesNothing() throws Exception {
        PoleAdder form = openForm();
        gpsFix(form, "gps", 5, 0);
        // Messages in the order save reports them. Each switch case clears the previous problem
        // and creates the next one, so every step shows the earlier check now passes.
        String[] steps = {"Pls fill pole number!", "Pls select Light 2 Power", "Pls select Pole Type",
                "Pls select Multiple Light Count", "Waiting for GPS Signal", "Pls capture Light picture !",
                "Pls capture Pole No. picture !"};
        for (String expected : steps) {
            switch (expected) {
                case "Pls select Light 2 Power":
                    fillForm(form);
                    // Everything is valid except light 2 power.
                    choose(form, R.id.txtl2power, "No Selection");
                    break;
                case "Pls select Pole Type":
                    choose(form, R.id.txtl2power, "150 W");
                    choose(form, R.id.txtptype, "No Selection");
                    break;
                case "Pls select Multiple Light Count":
                    choose(form, R.id.txtptype, "Steel");
                    // A count of Multiple needs its own count, type and power.
                    choose(form, R.id.txtlcount, "Multiple");
                    break;
                case "Waiting for GPS Signal":
                    type(form, R.id.txtlmcount, "4");
                    choose(form, R.id.txtlmtype, "LED");
                    choose(form, R.id.txtlmpower, "90 W");
                    // A fix named network does not count as a GPS signal when saving.
                    gpsFix(form, "network", 5, 0);
                    break;
                case "Pls capture Light picture !":
                    gpsFix(form, "gps", 5, 0);
                    break;
                case "Pls capture Pole No. picture !":
                    takePhoto(form, R.id.btnCapturePointImageOpen);
                    form.findViewById(R.id.btnCapturePointImageClose).performClick();
                    // Cancelling the camera leaves the second photo missing.
                    shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
                    break;
                default:
            }
            form.findViewById(R.id.btnUpload).performClick();
            assertEquals(expected, TestData.dialogMessage());
        }
        // With the photos' folder gone by the time of saving, the save fails and Save shows again.
        takePhoto(form, R.id.btnCapturePointImageClose);
        // The photos live in DCIM/Camera under the public storage directory set in device().
        File photos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        for (File photo : photos.listFiles()) photo.delete();
        photos.delete();
        form.findViewById(R.id.btnUpload).performClick();
        // Save shows again and no pole was stored.
        assertTrue(TestData.shown(form, R.id.btnUpload));
        assertTrue(db.getAllPoles().isEmpty());
    }

    @Test
    public void photosOutliveTheFormBeingRecreatedWhileTheCameraIsOpen() throws Exception {
        PoleAdder form = openForm();
        gpsFix(form, "gps", 5, 0);
        takePhoto(form, R.id.btnCapturePointImageOpen);
        shoot(form, R.id.btnCapturePointImageClose);
        Bundle state = new Bundle();
        // Saving state while the camera is open, then building a new form from that state, mirrors
        // the system recreating the activity. The second photo's path has to survive in the
        // Bundle.
        form.onSaveInstanceState(state);
        PoleAdder again = Robolectric.buildActivity(PoleAdder.class, form.getIntent()).setup(state).get();
        again.onActivityResult(100, Activity.RESULT_OK, null);
        // The second preview shows once the camera's result arrives at the new form.
        assertTrue(TestData.shown(again, R.id.imgPreview2));

        gpsFix(again, "gps", 5, 0);
        fillForm(again);
        again.findViewById(R.id.btnUpload).performClick();
        idle();
        // The combined picture still decodes, so both photo files were found after recreation.
        assertNotNull(BitmapFactory.decodeFile(db.getAllPoles().get(0).url));
    }

    @Test
    public void statusAndCountLayOutTheLightRowsAndTypesPickTheirPowerList() {
        PoleAdder form = openForm();
        // Each group holds the spinners (txt) and their labels (tv).
        int[] one = {R.id.txtl1type, R.id.txtl1power, R.id.tvl1type, R.id.tvl1power};
        int[] three = {R.id.txtl3type, R.id.txtl3power, R.id.tvl3type, R.id.tvl3power};
        int[] multiple = {R.id.txtlmcount, R.id.txtlmtype, R.id.txtlmpower, R.id.tvlmcount, R.id.tvlmtype, R.id.tvlmpower};
        int[] status = {R.id.txtal, R.id.txtlcon, R.id.txtconne, R.id.tval, R.id.tvlcon, R.id.tvconne};
        // Before a status and a count are chosen, no light rows show.
        assertTrue(hidden(form, one) && hidden(form, three) && hidden(form, multiple));

        choose(form, R.id.txtpstatus, "OK");
        choose(form, R.id.txtlcount, "1");
        assertTrue(shown(form, one) && hidden(form, three) && hidden(form, multiple));
        choose(form, R.id.txtlcount, "3");
        assertTrue(shown(form, one) && shown(form, three) && hidden(form, multiple));
        choose(form, R.id.txtlcount, "Multiple");
        assertTrue(hidden(form, one) && hidden(form, three) && shown(form, multiple));
        choose(form, R.id.txtpstatus, "Missing");
        // Missing hides every light view and every status view.
        assertTrue(hidden(form, one) && hidden(form, multiple) && hidden(form, status));
        choose(form, R.id.txtpstatus, "Damaged");
        // Back on Damaged, the multiple rows return because the count is still Multiple.
        assertTrue(shown(form, multiple) && shown(form, status));

        // choose fails when a label is not offered, so these selections check each power appears
        // under its type, such as 18 W for LED and 400 W for Conventional.
        choose(form, R.id.txtlmtype, "LED");
        choose(form, R.id.txtlmpower, "110 W");
        choose(form, R.id.txtlcount, "2");
        choose(form, R.id.txtl1type, "LED");
        choose(form, R.id.txtl1power, "18 W");
        choose(form, R.id.txtl1type, "Conventional");
        choose(form, R.id.txtl1power, "400 W");
        choose(form, R.id.txtl1type, "No Selection");
        // With no type chosen, the power list has a single entry.
        assertEquals(1, ((Spinner) form.findViewById(R.id.txtl1power)).getCount());
    }

    @Test
    public void backAsksBeforeLeaving() {
        PoleAdder form = openForm();
        // Back opens a confirmation instead of finishing.
        form.onBackPressed();
        assertEquals("Do you want to leave this form? All unsaved data will be lost", TestData.dialogMessage());
        assertFalse(form.isFinishing());
        // OK in that dialog finishes the form.
        TestData.pressOk("Do you want to leave this form? All unsaved data will be lost");
        assertTrue(form.isFinishing());
    }
}
