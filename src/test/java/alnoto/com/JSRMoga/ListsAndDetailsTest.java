/*
 * Robolectric tests that run the list and detail screens over a real DatabaseHandler. Seeded
 * points and poles appear in ViewPoints and ViewPoles, a tap opens PointDetail or PoleDetail with
 * that row's fields, and Delete removes rows after two OK dialogs. One test checks which light
 * rows PoleDetail shows for each status and count. The last test checks that SessionManager keeps
 * its login flag and that Utils.CopyStream copies a whole stream.
 */
package alnoto.com.JSRMoga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ListsAndDetailsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The counts asserted below assume each test starts with an empty database.
     */
    private final DatabaseHandler db = new DatabaseHandler(context);

    @Test
    public void viewPointsListsEveryPointAndOpensItsDetail() {
        TestData.addPoint(context, "Gate", "FALSE", "NULL");
        TestData.addPoint(context, "Market", "TRUE", "NULL");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btnViewPoints).performClick();
        ViewPoints points = TestData.open(ViewPoints.class, shadowOf(main).getNextStartedActivity());
        ListView list = points.findViewById(R.id.list);
        // Both points are listed, and Market, added second, is row 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Market", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txtRowTitle)).getText().toString());

        PointDetail detail = TestData.open(PointDetail.class, TestData.tap(points, 0));
        assertEquals("Gate", TestData.text(detail, R.id.txtName));
        // The expected texts assume each seeded field holds the field name plus the point's name.
        assertEquals("loc Gate", TestData.text(detail, R.id.txtLoc));
        assertEquals("lat Gate", TestData.text(detail, R.id.txtlat));
        assertEquals("mno Gate", TestData.text(detail, R.id.txtmno));
        assertEquals("remark2 Gate", TestData.text(detail, R.id.txtRemark2));
        assertEquals(" 4G", TestData.text(detail, R.id.txtnw));
        // A point not yet uploaded offers both Sync and Delete.
        assertTrue(TestData.shown(detail, R.id.btnSync) && TestData.shown(detail, R.id.btnDelete));

        // Row 1 of a newly set up ViewPoints is Market, which was seeded with upload TRUE.
        PointDetail uploaded = TestData.open(PointDetail.class, TestData.tap(Robolectric.setupActivity(ViewPoints.class), 1));
        assertEquals("Already Uploaded", TestData.text(uploaded, R.id.txtUploadedFLag));
        assertFalse(TestData.shown(uploaded, R.id.btnSync) || TestData.shown(uploaded, R.id.btnDelete));
        // With Sync and Delete gone, Add Poles sits at the left edge.
        assertEquals(0, uploaded.findViewById(R.id.btnAddPoles).getLeft());
    }

    @Test
    public void pointDetailOpensItsPolesAddsPolesAndDeletes() {
        String gate = TestData.addPoint(context, "Gate", "FALSE", "NULL");
        String market = TestData.addPoint(context, "Market", "FALSE", "NULL");
        // Each pole's pointid is the id string returned for its point, which is what ties a pole
        // to a point.
        db.addPole(TestData.pole("Gate", gate, "G1", "NULL", "OK", "1"));
        db.addPole(TestData.pole("Market", market, "M1", "NULL", "OK", "1"));
        PointDetail detail = TestData.open(PointDetail.class, TestData.tap(Robolectric.setupActivity(ViewPoints.class), 0));

        detail.findViewById(R.id.btnViewPoles).performClick();
        ViewPoles poles = TestData.open(ViewPoles.class, shadowOf(detail).getNextStartedActivity());
        // The list holds only Gate's pole, not Market's.
        assertEquals(1, ((ListView) poles.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("G1", ((Pole) ((ListView) poles.findViewById(R.id.list)).getItemAtPosition(0)).pname);

        detail.findViewById(R.id.btnAddPoles).performClick();
        Intent add = shadowOf(detail).getNextStartedActivity();
        assertEquals(PoleAdder.class.getName(), add.getComponent().getClassName());
        assertEquals("Gate", add.getStringExtra("fname"));
        // Add Poles passes the point's name and id as fname and fid.
        assertEquals(gate, add.getStringExtra("fid"));

        detail.findViewById(R.id.btnDelete).performClick();
        // Delete needs OK on a confirmation and then on a done message before it returns to
        // ViewPoints.
        TestData.pressOk("This Point & associated Poles will be permanently deleted. Pls press OK to continue.");
        TestData.pressOk("Point & Poles deleted.");
        assertEquals(ViewPoints.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Gate and its pole are gone, while Market and its pole remain.
        assertEquals(1, db.getAllPoints().size());
        assertEquals("Market", db.getAllPoints().get(0).name);
        assertEquals(1, db.getAllPoles().size());
        assertEquals("M1", db.getAllPoles().get(0).pname);
    }

    @Test
    public void viewPolesListsAllOrOnePointsPolesAndPoleDetailDeletes() {
        String gate = TestData.addPoint(context, "Gate", "FALSE", "NULL");
        String market = TestData.addPoint(context, "Market", "FALSE", "NULL");
        db.addPole(TestData.pole("Gate", gate, "G1", "NULL", "OK", "1"));
        db.addPole(TestData.pole("Market", market, "M1", "NULL", "OK", "1"));
        db.addPole(TestData.pole("Market", market, "M2", "NULL", "OK", "1"));

        // "-99" lists the poles of every point; a point id lists only that point's poles.
        ViewPoles all = TestData.open(ViewPoles.class, new Intent(context, ViewPoles.class).putExtra("fid", "-99"));
        assertEquals(3, ((ListView) all.findViewById(R.id.list)).getAdapter().getCount());
        ViewPoles ofMarket = TestData.open(ViewPoles.class, new Intent(context, ViewPoles.class).putExtra("fid", market));
        assertEquals(2, ((ListView) ofMarket.findViewById(R.id.list)).getAdapter().getCount());

        // Row 1 of Market's list is M2, the second pole added for it.
        PoleDetail detail = TestData.open(PoleDetail.class, TestData.tap(ofMarket, 1));
        assertEquals("M2", TestData.text(detail, R.id.txtPName));
        assertEquals("Market", TestData.text(detail, R.id.txtName));
        detail.findViewById(R.id.btnDelete).performClick();
        TestData.pressOk("This Pole will be permanently deleted. Pls press OK to continue.");
        TestData.pressOk("Pole deleted.");
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(ViewPoles.class.getName(), back.getComponent().getClassName());
        // After the delete, PoleDetail goes back to the same point's pole list.
        assertEquals(market, back.getStringExtra("fid"));
        assertEquals(2, db.getAllPoles().size());
        // getPolebyPoint takes an int, so the id string is parsed first.
        assertEquals(1, db.getPolebyPoint(Integer.parseInt(market)).size());
    }

    @Test
    public void poleDetailShowsLightRowsByCountAndStatus() {
        int[] one = {R.id.txtl1type, R.id.txtl1power}, two = {R.id.txtl2type, R.id.txtl2power},
                three = {R.id.txtl3type, R.id.txtl3power}, multiple = {R.id.txtlmcount, R.id.txtlmtype, R.id.txtlmpower};
        // Each case gives the status, the light count, and which of the rows one, two, three and
        // multiple should show. A Missing status or an unselected count shows none of them.
        Object[][] cases = {
                {"OK", "1", new boolean[]{true, false, false, false}},
                {"Damaged", "2", new boolean[]{true, true, false, false}},
                {"OK", "3", new boolean[]{true, true, true, false}},
                {"Damaged", "Multiple", new boolean[]{false, false, false, true}},
                {"Missing", "2", new boolean[]{false, false, false, false}},
                {"OK", "No Selection", new boolean[]{false, false, false, false}},
        };
        for (Object[] c : cases) {
            Pole p = TestData.pole("Gate", "1", "G1", "NULL", (String) c[0], (String) c[1]);
            // This pole is passed only through extras and never inserted, so no id is assigned and
            // it is set by hand.
            p.id = "1";
            Intent intent = new Intent(context, PoleDetail.class).putExtra("id", p.id).putExtra("pid", p.pointid)
                    .putExtra("name", p.pointname).putExtra("pname", p.pname).putExtra("url", p.url)
                    .putExtra("pstatus", p.pstatus).putExtra("lcount", p.lcount).putExtra("upload", p.upload)
                    .putExtra("l1type", p.l1type).putExtra("l1pow", p.l1power).putExtra("l2type", p.l2type)
                    .putExtra("l2pow", p.l2power).putExtra("l3type", p.l3type).putExtra("l3pow", p.l3power)
                    .putExtra("lmtype", p.lmtype).putExtra("lmpow", p.lmpower).putExtra("lmcount", p.lmcount);
            PoleDetail detail = TestData.open(PoleDetail.class, intent);
            boolean[] rows = (boolean[]) c[2];
            int[][] views = {one, two, three, multiple};
            for (int r = 0; r < views.length; r++) {
                for (int id : views[r]) {
                    assertEquals(c[0] + " " + c[1] + " row " + r, rows[r], TestData.shown(detail, id));
                }
            }
            // The pole-status views show for every status except Missing.
            assertEquals(!"Missing".equals(c[0]), TestData.shown(detail, R.id.txtal) && TestData.shown(detail, R.id.txtconne));
            // 70 W and 4 must match what TestData.pole fills in for light 2 power and the multiple
            // count.
            if (rows[1]) assertEquals("70 W", TestData.text(detail, R.id.txtl2power));
            if (rows[3]) assertEquals("4", TestData.text(detail, R.id.txtlmcount));
        }
    }

    @Test
    public void sessionKeepsLoginAndCopyStreamCopiesWhole() {
        // Each check uses a new SessionManager, so the flag has to be stored outside the instance.
        new SessionManager(context).setLogin(true);
        assertTrue(new SessionManager(context).isLoggedIn());
        new SessionManager(context).setLogin(false);
        assertFalse(new SessionManager(context).isLoggedIn());

        // 5000 random bytes from a fixed seed make the data repeatable. If CopyStream reads with a
        // smaller buffer, the copy has to span more than one read.
        byte[] data = new byte[5000];
        new Random(1).nextBytes(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Utils.CopyStream(new ByteArrayInputStream(data), out);
        assertArrayEquals(data, out.toByteArray());
    }
}
