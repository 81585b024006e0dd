/*
 * Robolectric tests of the app's upload paths against an UploadServer on a free local port. Each
 * test starts one that stores into its own temporary folder and points Configure.server at it. It
 * then adds points and poles to the database and drives PointDetail, PoleDetail, UploadAll or the
 * two upload services. Finally it checks what the server stored, the upload flags left in the
 * database, and the dialogs and notifications shown. Uploads finish on background threads, so
 * results are awaited with TestData.waitFor or an executor barrier rather than read right after a
 * click. A test that replaces the server assigns the field again, so @After stops the last one
 * started.
 */
package alnoto.com.JSRMoga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import uploadserver.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class UploadsTest {
    /**
     * Gives each test a fresh folder, removed afterwards, for the server's storage and the photo
     * files alike.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Opened on the application context the activities use, so the assertions read the rows the
     * screens and services wrote.
     */
    private final DatabaseHandler db = new DatabaseHandler(context);
    private UploadServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back through port(). Requiring
        // Configure.basicAuth means the app's own requests are accepted.
        server = new UploadServer(0, folder.newFolder("server"), Configure.basicAuth);
        Configure.server = "http://127.0.0.1:" + server.port();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String photo(String name) throws Exception {
        // Each photo holds "photo <name>", so the image the server stored can be compared byte for
        // byte.
        File file = folder.newFile(name);
        Files.write(file.toPath(), ("photo " + name).getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    private static byte[] stored(Map<String, String> upload) throws Exception {
        return Files.readAllBytes(Paths.get(upload.get("image")));
    }

    private PointDetail openPoint(int position) {
        // A fresh ViewPoints list on every call, so a reopened screen reads the database as it is
        // now.
        return TestData.open(PointDetail.class, TestData.tap(Robolectric.setupActivity(ViewPoints.class), position));
    }

    @Test
    public void pointSyncSendsThePointAndMarksItUploaded() throws Exception {
        String id = TestData.addPoint(context, "Gate", "FALSE", photo("gate.jpg"));
        PointDetail detail = openPoint(0);
        detail.findViewById(R.id.btnSync).performClick();
        TestData.waitFor(() -> TestData.dialogMessage().equals("File Uploaded Successfully!"));

        Map<String, String> got = server.received("points").get(0);
        assertEquals("Gate", got.get("name"));
        // The server gets the row id that addPoint's insert returned, and untouched fields such as
        // loc arrive as stored.
        assertEquals(id, got.get("id"));
        assertEquals("loc Gate", got.get("loc"));
        assertEquals("mphase Gate", got.get("mphase"));
        // The stored "Network Type: 4G" arrives as " 4G".
        assertEquals(" 4G", got.get("nw"));
        assertArrayEquals("photo gate.jpg".getBytes(StandardCharsets.UTF_8), stored(got));
        // After a successful sync the point is marked uploaded, the sync button is hidden and the
        // delete button is shown, with its parent at the left edge.
        assertEquals("TRUE", db.getAllPoints().get(0).upload);
        assertTrue(!TestData.shown(detail, R.id.btnSync) && TestData.shown(detail, R.id.btnDelete));
        assertEquals(0, ((View) detail.findViewById(R.id.btnDelete).getParent()).getLeft());
    }

    @Test
    public void refusedOrUnreachableServerLeavesThePointUnsynced() throws Exception {
        TestData.addPoint(context, "Gate", "FALSE", photo("gate.jpg"));
        server.stop();
        // This server demands a different Authorization header, so the app's request is answered
        // with 401 and nothing is stored.
        server = new UploadServer(0, folder.newFolder("other"), "Basic d3Jvbmc6d3Jvbmc=");
        Configure.server = "http://127.0.0.1:" + server.port();
        openPoint(0).findViewById(R.id.btnSync).performClick();
        TestData.waitFor(() -> TestData.dialogMessage().equals("Error occurred! Http Status Code: 401"));

        // With nothing listening on that port the connection itself fails. Neither attempt changes
        // the point's upload flag.
        server.stop();
        openPoint(0).findViewById(R.id.btnSync).performClick();
        TestData.waitFor(() -> TestData.dialogMessage().contains("refused"));
        assertEquals(Collections.emptyList(), server.received("points"));
        assertEquals("FALSE", db.getAllPoints().get(0).upload);
    }

    @Test
    public void poleSyncWaitsForItsPointThenSendsThePole() throws Exception {
        String point = TestData.addPoint(context, "Gate", "FALSE", photo("gate.jpg"));
        db.addPole(TestData.pole("Gate", point, "G1", photo("g1.jpg"), "OK", "2"));
        Intent list = new Intent(context, ViewPoles.class).putExtra("fid", point);
        PoleDetail detail = TestData.open(PoleDetail.class, TestData.tap(TestData.open(ViewPoles.class, list), 0));
        // The parent point is still "FALSE", so the refusal dialog is up right after the click and
        // no request reaches the server.
        detail.findViewById(R.id.btnSync).performClick();
        assertEquals("Pls first upload the Point Gate", TestData.dialogMessage());
        assertEquals(Collections.emptyList(), server.received("poles"));

        // The point is marked uploaded, and then the list and detail are opened anew before
        // syncing again.
        db.updateSyncPoint(point);
        detail = TestData.open(PoleDetail.class, TestData.tap(TestData.open(ViewPoles.class, list), 0));
        detail.findViewById(R.id.btnSync).performClick();
        TestData.waitFor(() -> TestData.dialogMessage().equals("File Uploaded Successfully!"));
        Map<String, String> got = server.received("poles").get(0);
        // poleid carries the id the database gave the pole, and pointid the parent point's id.
        assertEquals(db.getAllPoles().get(0).id, got.get("poleid"));
        assertEquals(point, got.get("pointid"));
        assertEquals("G1", got.get("pname"));
        assertEquals("70 W", got.get("l2pow"));
        assertArrayEquals("photo g1.jpg".getBytes(StandardCharsets.UTF_8), stored(got));
        assertEquals("TRUE", db.getAllPoles().get(0).upload);
    }

    private UploadAll tapUpload(int button) {
        // A fresh UploadAll for each tap; idling lets the click's dialog or service start happen
        // before the caller reads them.
        UploadAll screen = Robolectric.setupActivity(UploadAll.class);
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void uploadAllStartsTheRightServiceOrSaysWhyNot() throws Exception {
        tapUpload(R.id.btnUploadPoints);
        assertEquals("All Points are already uploaded in the system.", TestData.dialogMessage());
        tapUpload(R.id.btnUploadPoles);
        assertEquals("All Poles are already uploaded in the system.", TestData.dialogMessage());

        String point = TestData.addPoint(context, "Gate", "FALSE", "NULL");
        db.addPole(TestData.pole("Gate", point, "G1", "NULL", "OK", "1"));
        tapUpload(R.id.btnUploadPoles);
        assertEquals("Upload all points first.", TestData.dialogMessage());
        Intent started = shadowOf(tapUpload(R.id.btnUploadPoints)).getNextStartedService();
        assertEquals(foregroundservice.class.getName(), started.getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, foregroundservice.class);
        // Robolectric's ActivityManager shadow now lists foregroundservice among the running
        // services, and the next tap reports an upload in process.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        tapUpload(R.id.btnUploadPoints);
        assertEquals("Upload All for Point is already in process.", TestData.dialogMessage());

        db.updateSyncPoint(point);
        started = shadowOf(tapUpload(R.id.btnUploadPoles)).getNextStartedService();
        assertEquals(poleuploads.class.getName(), started.getComponent().getClassName());
    }

    private static String notificationText(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(id);
        // Empty when no notification has that id.
        return notification == null ? "" : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static <T extends Service> ServiceController<T> start(Class<T> service) {
        // Each call builds a new service instance with the foreground-start action, creates it and
        // delivers one start command with start id 1.
        ServiceController<T> controller = Robolectric.buildService(service,
                new Intent().setAction("alnoto.com.jsr556.foregroundservice.action.startforeground")).create();
        controller.startCommand(0, 1);
        return controller;
    }

    @Test
    public void pointServiceUploadsEveryUnsyncedPoint() throws Exception {
        // Two unsynced points and one already uploaded: only the two are sent, in insertion order,
        // and the final count shows in notification 101.
        TestData.addPoint(context, "Gate", "FALSE", photo("gate.jpg"));
        TestData.addPoint(context, "Market", "FALSE", photo("market.jpg"));
        TestData.addPoint(context, "Done", "TRUE", "NULL");
        start(foregroundservice.class);
        TestData.waitFor(() -> notificationText(101).equals("2/2 Points Successfully Uploaded"));
        assertEquals(2, server.received("points").size());
        assertEquals("Market", server.received("points").get(1).get("name"));
        assertArrayEquals("photo market.jpg".getBytes(StandardCharsets.UTF_8), stored(server.received("points").get(1)));
        assertEquals(0, db.getUnsyncPointCount());
        // Started again, as a sticky service may be, with nothing left to upload: it stops.
        assertTrue(shadowOf(start(foregroundservice.class).get()).isStoppedBySelf());
    }

    @Test
    public void poleServiceUploadsEveryUnsyncedPole() throws Exception {
        // The parent is already "TRUE", so both poles may go. The second, with status "Missing"
        // and lcount "No Selection", is sent as well.
        String point = TestData.addPoint(context, "Gate", "TRUE", "NULL");
        db.addPole(TestData.pole("Gate", point, "G1", photo("g1.jpg"), "OK", "1"));
        db.addPole(TestData.pole("Gate", point, "G2", photo("g2.jpg"), "Missing", "No Selection"));
        start(poleuploads.class);
        TestData.waitFor(() -> notificationText(201).equals("2/2 Poles Successfully Uploaded"));
        assertEquals(2, server.received("poles").size());
        assertEquals("G2", server.received("poles").get(1).get("pname"));
        assertEquals(0, db.getUnsyncPoleCount());
        assertTrue(shadowOf(start(poleuploads.class).get()).isStoppedBySelf());
    }

    @Test
    public void poleServiceStopsAtANetworkError() throws Exception {
        String point = TestData.addPoint(context, "Gate", "TRUE", "NULL");
        db.addPole(TestData.pole("Gate", point, "G1", "NULL", "OK", "1"));
        db.addPole(TestData.pole("Gate", point, "G2", "NULL", "OK", "1"));
        server.stop();
        ServiceController<poleuploads> service = start(poleuploads.class);
        // Queued behind the first upload, so it runs once that upload has ended and posted its result.
        CountDownLatch ended = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
        ended.await();
        // Handles on the main looper the result the failed upload posted, before checking that the
        // service stopped itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Notification 200 carries the error with nothing uploaded, and nothing is posted under
        // 201.
        assertTrue(notificationText(200).startsWith("0 Poles successfully uploaded. Error Occurred"));
        assertEquals("", notificationText(201));
    }

    @Test
    public void stopActionCancelsARunningUpload() throws Exception {
        String point = TestData.addPoint(context, "Gate", "FALSE", photo("gate.jpg"));
        TestData.addPoint(context, "Market", "FALSE", photo("market.jpg"));
        db.addPole(TestData.pole("Gate", point, "G1", photo("g1.jpg"), "OK", "1"));
        db.addPole(TestData.pole("Gate", point, "G2", photo("g2.jpg"), "OK", "1"));
        // Each row gives the service, the id of its running notification with the Stop action, and
        // the text expected under the next id once cancelled.
        Object[][] services = {{foregroundservice.class, 100, "0/2 Points Successfully Uploaded. Process Cancelled"},
                {poleuploads.class, 200, "0/2 Poles Successfully Uploaded. Process Cancelled"}};
        // Holding the stand-in's lock keeps the point service's first upload waiting for its
        // answer, and the pole service's upload queued behind it, when each Stop is sent.
        synchronized (server) {
            for (Object[] s : services) {
                ServiceController<? extends Service> controller = start((Class<? extends Service>) s[0]);
                int id = (Integer) s[1];
                Notification running = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
                assertEquals("Stop", running.actions[0].title.toString());
                // Sends the Stop action's PendingIntent; idling lets it be handled, and
                // Robolectric records the service as stopped.
                running.actions[0].actionIntent.send();
                shadowOf(Looper.getMainLooper()).idle();
                Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
                assertEquals(((Class<?>) s[0]).getName(), stopped.getComponent().getClassName());
                // destroy() runs onDestroy; after it the cancelled count shows under id + 1 and
                // the running notification is gone.
                controller.destroy();
                assertEquals(s[2], notificationText(id + 1));
                assertTrue(notificationText(id).isEmpty());
            }
        }
        // Once the lock is released, the held point request is stored, so the server ends with one
        // point. Both points still count as unsynced in the database, and no pole request arrived.
        TestData.waitFor(() -> server.received("points").size() == 1);
        assertEquals(2, db.getUnsyncPointCount());
        assertEquals(0, server.received("poles").size());
    }
}
