/*
 * Shows one stored survey point whose values arrive as Intent extras, and lets the user add or
 * list poles for it, upload it to the server, or delete it locally. onCreate wires the four
 * buttons, copies the extras into fields and text views, hides the sync and delete rows when the
 * point is already uploaded, and starts ImageLoadTask to decode the point's local image from url1.
 * UploadPointToServer sends those values as a multipart POST, drives the progress bar through
 * totalSize, and on a success message marks the point synced in DatabaseHandler. Deletion runs
 * through deleteAlert and then showAlert, whose OK returns to ViewPoints.
 */
package alnoto.com.JSRMoga;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PointDetail extends Activity {
    private TextView txtName, txtLoc, txtUser, tvName, txtUploaded, txtPercentage;
    private ProgressBar progressBar;
    private ImageButton sync, delete;
    private Button btnadd, btnview;
    private ImageView ivDetail;
    Bitmap bmp, bmp1, bmp2;
    /**
     * Values copied from the launching Intent in onCreate; uploadFile sends several of these
     * fields directly instead of the on-screen text.
     */
    private String pname, lon, user, trnsf, nw, subs, url1, url2, timestamp, mno, mstatus, mphase, e1, rrno, slwidth, lat, name, id, location, upload, ulb, ar, dist, rtype, cvwidth, land, pr, remark1, remark2, meter, ptype, rname, pno, sbc, pheight, mtype, rwidth, acc,prov, volt;
    private TextView txtLat, txtLon, txtDist, txtLand, txtULB, txte1, txtmtype, txttrnsf, txtpno, txtrrno, txtmno, txtmstatus, txtmphase, txtlts, txtward, txtRemark1, txtRemark2, txtNw,txtacc,txtprov,txtvolt;
    private String ward, code1, code2, code3, jbm, jbd, curr, lw, lm;
    /**
     * Byte length of the multipart body, set in uploadFile before the request is executed and used
     * by the progress listener as the divisor; it is 0 until then.
     */
    long totalSize = 0;
    private TrackGPS gps;
    /**
     * Filled from TrackGPS when Add Poles is pressed; if no location is available they keep their
     * previous values, 0.0 on the first press, and those are still passed on.
     */
    double latitude, longitude;
    DatabaseHandler db;
    private String locationAdd,lts,lptype,btype;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.point_detail_view);
        db = new DatabaseHandler(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        txtPercentage = (TextView) findViewById(R.id.txtPercentage);
        sync = (ImageButton) findViewById(R.id.btnSync);
        delete = (ImageButton) findViewById(R.id.btnDelete);
        ivDetail = (ImageView) findViewById(R.id.imgDetail);
        txtName = (TextView) findViewById(R.id.txtName);
        tvName = (TextView) findViewById(R.id.tvName);
        txtUploaded = (TextView) findViewById(R.id.txtUploadedFLag);
        txtUser = (TextView) findViewById(R.id.txtUser);
        txtLoc = (TextView) findViewById(R.id.txtLoc);
        txtNw = (TextView) findViewById(R.id.txtnw);
        btnadd = (Button) findViewById(R.id.btnAddPoles);
        btnview = (Button) findViewById(R.id.btnViewPoles);
        txtLat = (TextView) findViewById(R.id.txtlat);
        txtLon = (TextView) findViewById(R.id.txtlon);
        txtDist = (TextView) findViewById(R.id.txtdist);
        txtLand = (TextView) findViewById(R.id.txtland);
        txtULB = (TextView) findViewById(R.id.txtULB);
        txte1 = (TextView) findViewById(R.id.txte1);
        txtmtype = (TextView) findViewById(R.id.txtmtype);
        txttrnsf = (TextView) findViewById(R.id.txttrnsf);
        txtpno = (TextView) findViewById(R.id.txtpno);
        txtrrno = (TextView) findViewById(R.id.txtrrno);
        txtmno = (TextView) findViewById(R.id.txtmno);
        txtmstatus = (TextView) findViewById(R.id.txtmstatus);
        txtmphase = (TextView) findViewById(R.id.txtmphase);
        txtward = (TextView) findViewById(R.id.txtward);
        txtlts = (TextView) findViewById(R.id.txtlts);
        txtRemark1 = (TextView) findViewById(R.id.txtRemark1);
        txtRemark2 = (TextView) findViewById(R.id.txtRemark2);
        txtacc = (TextView) findViewById(R.id.txtaccu);
        txtprov = (TextView) findViewById(R.id.txtpo);
        btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new tracker is made on every press, and PoleAdder is started whether or not a
                // location was obtained, even while the settings alert is showing.
                gps = new TrackGPS(PointDetail.this);

                // check if GPS enabled
                if (gps.canGetLocation()) {

                    longitude = gps.getLongitude();
                    latitude = gps.getLatitude();


                } else {
                    // can't get location
                    // GPS or Network is not enabled
                    // Ask user to enable GPS/network in settings
                    gps.showSettingsAlert();
                }
                // The point's name and id go as fname and fid so the poles added there are linked
                // to this point; coordinates are sent as strings.
                Intent i = new Intent(PointDetail.this, PoleAdder.class);
                i.putExtra("user", user);
                i.putExtra("lat", Double.toString(latitude));
                i.putExtra("lon", Double.toString(longitude));
                i.putExtra("fname", name);
                i.putExtra("fid", id);
                startActivity(i);
            }
        });
        btnview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(PointDetail.this, ViewPoles.class);
                i.putExtra("fid", id);
                startActivity(i);
            }
        });
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh task is created per click because an AsyncTask instance can be executed
                // only once.
                new UploadPointToServer().execute();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAlert("This Point & associated Poles will be permanently deleted. Pls press OK to continue.");
            }
        });
        // Every missing extra yields null; upload and nw are dereferenced below, so if either is
        // absent the NullPointerException lands in the catch and the views after that point stay
        // unset.
        try {
            Intent i = getIntent();
            id = i.getStringExtra("id");
            user = i.getStringExtra("user");
            lat = i.getStringExtra("lat");
            lon = i.getStringExtra("lon");
            name = i.getStringExtra("name");
            lts = i.getStringExtra("lts");
            ward = i.getStringExtra("ward");
            url1 = i.getStringExtra("url1");
            url2 = i.getStringExtra("url2");
            location = i.getStringExtra("location");
            timestamp = i.getStringExtra("timestamp");
            upload = i.getStringExtra("upload");
            nw = i.getStringExtra("nw");
            ulb = i.getStringExtra("ulb");
            dist = i.getStringExtra("dist");
            remark1 = i.getStringExtra("remark1");
            remark2 = i.getStringExtra("remark2");
            acc = i.getStringExtra("accu");
            prov=i.getStringExtra("prov");
            mtype=i.getStringExtra("mtype");
            e1=i.getStringExtra("e1");
            trnsf=i.getStringExtra("trnsf");
            pno=i.getStringExtra("pno");
            rrno=i.getStringExtra("rrno");
            mno=i.getStringExtra("mno");
            mstatus=i.getStringExtra("mstatus");
            mphase=i.getStringExtra("mphase");
            land=i.getStringExtra("land");
            // Only the exact string "TRUE" counts; hiding the parents of the sync and delete
            // buttons stops an uploaded point from being sent again or deleted here.
            if (upload.equals("TRUE")) {
                txtUploaded.setText("Already Uploaded");
                ((View) sync.getParent()).setVisibility(View.GONE);
                ((View) delete.getParent()).setVisibility(View.GONE);
            }

            txtName.setText(name);
            txtLoc.setText(location);
            txtUser.setText(user);
            txtLat.setText(lat);
            txtLon.setText(lon);
            txtDist.setText(dist);
            txtacc.setText(acc);
            txtprov.setText(prov);
            txtULB.setText(ulb);
            txte1.setText(e1);
            txtmtype.setText(mtype);
            txttrnsf.setText(trnsf);
            txtpno.setText(pno);
            txtrrno.setText(rrno);
            txtmno.setText(mno);
            txtmphase.setText(mphase);
            txtmstatus.setText(mstatus);
            txtlts.setText(lts);
            txtward.setText(ward);
            txtLand.setText(land);
            txtRemark1.setText(remark1);
            txtRemark2.setText(remark2);
            // Strips the label, so "Network Type:LTE" shows as "LTE"; the upload sends this
            // stripped text as nw.
            txtNw.setText(nw.replaceAll("Network Type:", ""));
            // Decodes the local image file at url1 off the UI thread and shows it when done.
            new ImageLoadTask(url1).execute();

        } catch (Exception e) {

            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Non-cancelable, so the user must press OK, which opens ViewPoints and finishes this
     * activity; upload results, failures included, and deletions all end here.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setTitle("")
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent(getApplicationContext(), ViewPoints.class);
                                startActivity(i);
                                finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Cancelable, so backing out leaves the data untouched; only OK deletes.
     */
    private void deleteAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setTitle("")
                .setCancelable(true)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the point row first, then every pole stored under the
                                // same point id, before confirming.
                                db.deletePoint(id);
                                db.deletePolebyPoint(id);
                                showAlert("Point & Poles deleted.");
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * doInBackground runs on a worker thread; onPreExecute, onProgressUpdate and onPostExecute run
     * on the UI thread, so the progress bar and text are touched only there.
     */
    private class UploadPointToServer extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            // setting progress bar to zero
            progressBar.setProgress(0);
            super.onPreExecute();
        }

        /**
         * The bar becomes visible only when the first progress value arrives, not at task start.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Making progress bar visible
            progressBar.setVisibility(View.VISIBLE);

            // updating progress bar value
            progressBar.setProgress(progress[0]);

            // updating percentage value
            txtPercentage.setText(String.valueOf(progress[0]) + "%");
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }
        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            // Every upload posts to the configured server's uploadPoint.php with the configured
            // Basic Authorization header.
            HttpPost httppost = new HttpPost(Configure.server + "/uploadPoint.php");
            httppost.setHeader("Authorization",Configure.basicAuth);

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Computed in float so the fraction isn't cut to 0 by integer
                                // division: 51200 of 204800 bytes gives 0.25, times 100, cast to
                                // 25.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });

                // url1 serves both as the image path here and as the source for ImageLoadTask.
                File sourceFile = new File(url1);

                // Adding file data to http body
                if(!sourceFile.toString().equals("NULL")) {
                    entity.addPart("image", new FileBody(sourceFile));
                }

                // Point details sent along with the image
                entity.addPart("name", new StringBody(txtName.getText().toString()));
                entity.addPart("user", new StringBody(user));
                entity.addPart("id", new StringBody(id));
                entity.addPart("lat", new StringBody(lat));
                entity.addPart("long", new StringBody(lon));
                // Multi-line addresses are flattened, e.g. "Main Road\nTown" is sent as "Main
                // Road,Town".
                entity.addPart("loc", new StringBody(txtLoc.getText().toString().replaceAll("\n",",")));
                entity.addPart("nw", new StringBody(txtNw.getText().toString()));
                entity.addPart("dist", new StringBody(txtDist.getText().toString()));
                entity.addPart("ulb", new StringBody(txtULB.getText().toString()));
                entity.addPart("mtype", new StringBody(txtmtype.getText().toString()));
                entity.addPart("trnsf", new StringBody(txttrnsf.getText().toString()));
                entity.addPart("e1", new StringBody(txte1.getText().toString()));
                entity.addPart("pno", new StringBody(txtpno.getText().toString()));
                entity.addPart("rrno", new StringBody(txtrrno.getText().toString()));
                entity.addPart("mno", new StringBody(txtmno.getText().toString()));
                entity.addPart("mstatus",new StringBody(txtmstatus.getText().toString()));
                entity.addPart("mphase",new StringBody(txtmphase.getText().toString()));
                entity.addPart("lts",new StringBody(txtlts.getText().toString()));
                entity.addPart("ward",new StringBody(txtward.getText().toString()));
                entity.addPart("remark1",new StringBody(txtRemark1.getText().toString()));
                entity.addPart("remark2",new StringBody(txtRemark2.getText().toString()));
                entity.addPart("ts",new StringBody(timestamp));
                entity.addPart("accu",new StringBody(acc));
                entity.addPart("prov",new StringBody(prov));
                entity.addPart("land",new StringBody(land));
                // Must be read after the last part is added and before execute, otherwise the
                // listener would divide by a stale or zero size.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                // Only status 200 returns the server body; any other code becomes an error message
                // carrying that code, which onPostExecute shows.
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                // Protocol and I/O failures are returned as the exception text instead of thrown,
                // so the UI shows them in the alert.
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }

            // Runs after either outcome above to release the client's connections before the
            // result is returned.
            httpclient.getConnectionManager().shutdown();
            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            // Success is recognised only by this phrase in the body; a 200 reply with other text
            // is shown as an error and the point stays unsynced.
            if (result.contains("File uploaded successfully")) {
                showAlert("File Uploaded Successfully!");
                // Marks the local record as uploaded so it will load with upload "TRUE" next time;
                // the alert's OK still leaves this screen.
                db.updateSyncPoint(id);
                ((View) sync.getParent()).setVisibility(View.GONE);
                super.onPostExecute(result);
            } else {
                showAlert(result);
            }
        }

    }

    /**
     * Decodes a local image file into a Bitmap for ivDetail; BitmapFactory.decodeFile returns null
     * when the file is missing or unreadable, and that null is passed to setImageBitmap.
     */
    class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private String url;

        public ImageLoadTask(String url) {
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                return BitmapFactory.decodeFile(url);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            ivDetail.setImageBitmap(result);
        }
    }
}
