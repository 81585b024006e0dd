/*
 * Lists every point loaded from the local DatabaseHandler store and opens a detail screen for the
 * tapped one. On a tap, the selected Point's fields are copied one by one into intent extras for
 * PointDetail. That screen is started before this one finishes, so going back from the detail
 * screen does not return to this list. Any exception while building the intent is shown as a long
 * toast instead of ending the app.
 */
package alnoto.com.JSRMoga;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ViewPoints extends Activity {
    // Log tag
    private static final String TAG = MainActivity.class.getSimpleName();

    private static final String url = "http://data-host.example/AndroidFileUpload/data.txt";
    private ProgressDialog pDialog;
    private List<Point> PointList = new ArrayList<Point>();
    private ListView listView;
    private CustomPointListAdapter adapter;
    DatabaseHandler databaseHandler ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.point_view);

        listView = (ListView) findViewById(R.id.list);
        listView.setFastScrollEnabled(true);
        listView.setScrollingCacheEnabled(false);

        databaseHandler = new DatabaseHandler(this);

        // This replaces the empty list from the field initializer and is loaded only once in
        // onCreate, so changes made elsewhere show only when the screen is recreated.
        PointList = databaseHandler.getAllPoints();

        adapter = new CustomPointListAdapter(this, PointList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                try {
                    // arg2 is the tapped row position; the item comes from the adapter and must be
                    // a Point for the cast to succeed.
                    Point m = (Point)arg0.getItemAtPosition(arg2);
                    // Briefly shows the tapped point's e1 value before the detail screen opens.
                    Toast.makeText(getApplicationContext(), m.e1, Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(ViewPoints.this, PointDetail.class);
                    i.putExtra("id", m.id);
                    i.putExtra("lat", m.lat);
                    i.putExtra("lon", m.lon);
                    i.putExtra("url1", m.url1);
                    i.putExtra("url2", m.url2);
                    i.putExtra("user", m.user);
                    i.putExtra("name", m.name);
                    i.putExtra("nw", m.nw);
                    i.putExtra("dist", m.dist);
                    i.putExtra("ulb", m.ulb);
                    i.putExtra("ward", m.ward);
                    i.putExtra("mtype", m.mtype);
                    i.putExtra("trnsf", m.trnsf);
                    i.putExtra("pno", m.pno);
                    i.putExtra("rrno", m.rrno);
                    i.putExtra("mno", m.mno);
                    i.putExtra("mstatus", m.mstatus);
                    i.putExtra("mphase", m.mphase);
                    i.putExtra("e1", m.e1);
                    i.putExtra("land", m.land);
                    i.putExtra("remark1", m.remark1);
                    i.putExtra("remark2", m.remark2);
                    i.putExtra("upload", m.upload);
                    i.putExtra("timestamp", m.timestamp);
                    // Not every extra key matches its field name: loc is sent as "location" and
                    // acc as "accu", so the receiving screen has to read these exact keys.
                    i.putExtra("location", m.loc);
                    i.putExtra("accu", m.acc);
                    i.putExtra("lts", m.lts);
                    i.putExtra("prov", m.prov);
                    startActivity(i);
                    // Finishing here removes the list from the back stack.
                    ViewPoints.this.finish();
                } catch(Exception e) {
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });

        getActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#1b1b1b")));
    }
}
