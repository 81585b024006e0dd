/*
 * Lists poles from the local DatabaseHandler store and opens PoleDetail for the tapped pole. It
 * shows either all poles or only those of one point, chosen by the "fid" string extra. On a tap
 * each Pole field is copied into a named intent extra, the detail screen is started and this list
 * finishes, so back navigation skips it. Exceptions while building that intent become a long
 * toast.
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

public class ViewPoles extends Activity {
    // Log tag
    private static final String TAG = MainActivity.class.getSimpleName();

    private static final String url = "http://data-host.example/AndroidFileUpload/data.txt";
    private ProgressDialog pDialog;
    private List<Pole> PoleList = new ArrayList<Pole>();
    private ListView listView;
    private CustomPoleListAdapter adapter;
    DatabaseHandler databaseHandler ;
    /**
     * Point id whose poles are listed, or -99 for all poles.
     */
    public int id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pole_view);

        listView = (ListView) findViewById(R.id.list);
        listView.setFastScrollEnabled(true);
        listView.setScrollingCacheEnabled(false);
        databaseHandler = new DatabaseHandler(this);

        // The extra has to be a decimal integer string: "12" gives 12 and "-99" gives -99. A
        // missing extra or non-numeric text makes Integer.parseInt throw NumberFormatException.
        id = Integer.parseInt(getIntent().getStringExtra("fid"));

        // -99 means show poles of all points
        if(id==-99){
            PoleList = databaseHandler.getAllPoles();
        }else{
            // Any other value, for example 12, loads only the poles linked to point 12.
            PoleList = databaseHandler.getPolebyPoint(id);
        }

        adapter = new CustomPoleListAdapter(this, PoleList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                try {
                    // arg2 is the tapped row position; the adapter's item there must be a Pole for
                    // the cast to succeed.
                    Pole m = (Pole) arg0.getItemAtPosition(arg2);

                    Intent i = new Intent(ViewPoles.this, PoleDetail.class);
                    i.putExtra("id", m.id);
                    i.putExtra("lat", m.lat);
                    i.putExtra("lon", m.lon);
                    i.putExtra("url", m.url);
                    i.putExtra("user", m.user);
                    // Several keys differ from the field names: pointname goes as "name", pointid
                    // as "pid", the light power fields as "l1pow", "l2pow", "l3pow" and "lmpow",
                    // and loc as "location". The receiving screen has to read these exact keys.
                    i.putExtra("name", m.pointname);
                    i.putExtra("pid", m.pointid);
                    i.putExtra("pname", m.pname);
                    i.putExtra("ptype", m.ptype);
                    i.putExtra("ward", m.ward);
                    i.putExtra("pstatus", m.pstatus);
                    i.putExtra("rwidth", m.rwidth);
                    i.putExtra("al", m.al);
                    i.putExtra("conne", m.conne);
                    i.putExtra("pwire", m.pwire);
                    i.putExtra("lanes", m.lanes);
                    i.putExtra("bstatus", m.bstatus);
                    i.putExtra("lcount", m.lcount);
                    i.putExtra("l1type", m.l1type);
                    i.putExtra("l1pow", m.l1power);
                    i.putExtra("l2type", m.l2type);
                    i.putExtra("l2pow", m.l2power);
                    i.putExtra("l3type", m.l3type);
                    i.putExtra("l3pow", m.l3power);
                    i.putExtra("lmtype", m.lmtype);
                    i.putExtra("lmpow", m.lmpower);
                    i.putExtra("lmcount", m.lmcount);
                    i.putExtra("lcon", m.lcon);
                    i.putExtra("accu", m.accu);
                    i.putExtra("lts", m.lts);
                    i.putExtra("prov", m.prov);
                    i.putExtra("upload", m.upload);
                    i.putExtra("timestamp", m.timestamp);
                    i.putExtra("location", m.loc);
                    i.putExtra("nw", m.nw);
                    i.putExtra("remarks", m.remarks);
                    startActivity(i);
                    // Finishing right after starting the detail screen removes this list from the
                    // back stack.
                    ViewPoles.this.finish();
                } catch(Exception e) {
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });

        getActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#1b1b1b")));
    }
}
