/*
 * Test helpers that write rows straight into the app's database through DatabaseHandler, build
 * poles with fixed values, and drive Robolectric. waitFor keeps idling the main looper so that
 * results posted by background work get handled. tap clicks a list row and returns the intent it
 * started, and open checks that intent's target before building that activity. The dialog helpers
 * read or confirm the latest AlertDialog. The helpers keep no state of their own.
 */
package alnoto.com.JSRMoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Points and poles for the tests, stored in the app's own database. */
class TestData {

    /** Stores a point whose every field reads "<field> <name>" but those given; returns its id. */
    static String addPoint(Context context, String name, String upload, String url1) {
        ContentValues values = new ContentValues();
        // Every public field of Point gets "<field> <name>", so for name "Gate" the field loc
        // holds "loc Gate", which the tests expect to reach the server unchanged.
        for (Field f : Point.class.getFields()) {
            values.put(f.getName(), f.getName() + " " + name);
        }
        // id is dropped so the database assigns it; insert returns the new row's id, or -1 if the
        // insert fails.
        values.remove("id");
        values.put("name", name);
        values.put("upload", upload);
        values.put("url1", url1);
        values.put("nw", "Network Type: 4G");
        return String.valueOf(new DatabaseHandler(context).getWritableDatabase().insert("points", null, values));
    }

    static Pole pole(String pointName, String pointId, String pname, String url, String pstatus, String lcount) {
        return new Pole(pointName, pointId, pname, url, "30.81", "75.17", "surveyor", "Main Road", "RCC", pstatus,
                "5 to 10 m", "2", "1 m", "7", "Overhead", "OK", lcount, "LED", "36 W", "Conventional", "70 W",
                "LED", "24 W", "4", "LED", "90 W", "Working", "5.0", "Thu Dec 17 10:00:00 UTC 2026", "gps", "FALSE",
                "Network Type: 4G", "17-12-2026 10:00:00", "none", "Internal");
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up 15 seconds after the call; each pass idles the main looper so posted results
        // run, then sleeps 20 ms so background threads can move on.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is tested once more, so a deadline reached just as it turned true still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    /** Taps the row at position and returns the activity the list started. */
    static Intent tap(Activity list, int position) {
        ListView listView = list.findViewById(R.id.list);
        // The row view is built fresh for the position, and the position also serves as the row id
        // passed to the click listener.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        return shadowOf(list).getNextStartedActivity();
    }

    /** The message of the dialog shown last, or "" when none is. */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    static void pressOk(String message) {
        // Checks the message before clicking, so the wrong dialog is never confirmed; idling
        // afterwards lets the button's handler run.
        assertEquals(message, dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
