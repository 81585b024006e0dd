/*
 * Shows one pole record on screen and lets the user upload it to the server or delete it locally.
 * onCreate copies every value from the launching Intent's extras into fields, fills the TextViews,
 * and shows or hides the lamp rows according to the pole status and lamp count. A background task
 * then decodes the local photo into the ImageView. The sync button sends a multipart POST whose
 * fields come partly from those fields and partly from the TextViews' current text, so what the
 * server receives depends on what onCreate wrote into the views. Every dialog's OK button leaves
 * for ViewPoles, so each upload, error or delete ends this screen.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Expects the launching Intent to carry "pid", "id", "upload", "pstatus", "lcount" and the other
 * extras read in onCreate; the methods below read them only from the fields filled there.
 */
public class PoleDetail extends Activity {

	private String bstatus;
	/**
	 * Record values copied from the Intent; the upload sends user and lcount straight from these
	 * fields, but sends most other values from the matching TextViews.
	 */
	private String name, user, ward, al, lcount, l1pow, l1type;

	private String lcon;
	private String l2type;

	private String l2pow;

	private String l3type;

	private String l3pow;

	private String lmtype;

	private String lmpow;

	private String lmcount;

	private String lts;

	private String accu, ptype, pstatus, lanes, rwidth, conne;

	private String pwire;

	private String prov;

	double latitude;
	double longitude;

	private Button btnadd;
	private Button btnview;

	private TextView txtLoc, txtUser, txtUploaded, txtPName, txtEmbed,
			txtaccu, txtlcon, txtl1pow, txtl2pow, txtl3pow, txtlmpow, txtlmcount, txtlmtype, tval;
	private TextView txtPercentage, txtprov, txtpstatus, txtbstatus, txtlanes, txtrwidth, txtptype,
			txtconne, txtpwire, txtward, txtlts, tvl1type, txtl1type, tvl2pow, txtl2type,
			tvl3pow, txtl3type, tvlmcount, tvlmtype;
	private String upload, location, timestamp, remarks;
	/**
	 * Byte length of the multipart body, set in uploadFile just before the request, so the
	 * progress callback can turn bytes sent into a percentage.
	 */
	long totalSize = 0;
	private ImageView ivDetail;
	private ImageButton sync;
	Bitmap bmp;
	/**
	 * pid identifies the parent point: it is used for the upload-status check and passed as "fid"
	 * to ViewPoles; id identifies this pole: it is used for delete, for the sync flag and as
	 * "poleid" in the upload.
	 */
	private String pname, id, pid;
	private TextView txtNw, txtName, tvlcount, txtlcount, tvl1pow, tvPName, txtaa, tvlmpow, tvconne, tvlcon, tvl2type, tvl3type;
	// Creating database handler object
	DatabaseHandler db;
	/**
	 * url is a local file path, not a web address: ImageLoadTask decodes it and uploadFile
	 * attaches it as the image file.
	 */
	private String lon, lat, url;
	private TextView txtal;
	private ImageButton delete;
	private ProgressBar progressBar;
	private String nw;
	private TextView txtRemarks;
	Bitmap bmp1;
	Bitmap bmp2;
	private String locationAdd;
	private TrackGPS gps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pole_detail_view);

		// Created before the listeners are attached because the sync and delete handlers both
		// query or change the database through it.
		db = new DatabaseHandler(this);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		txtPercentage = (TextView) findViewById(R.id.txtPercentage);
		sync = (ImageButton) findViewById(R.id.btnSync);
		delete = (ImageButton) findViewById(R.id.btnDelete);
		
		
		
		ivDetail = (ImageView) findViewById(R.id.imgDetail);
		txtName = (TextView) findViewById(R.id.txtName);
		
		txtUploaded = (TextView) findViewById(R.id.txtUploadedFLag);
		txtUser = (TextView) findViewById(R.id.txtUser);
		txtNw = (TextView) findViewById(R.id.txtnw);
		txtLoc = (TextView) findViewById(R.id.txtLoc);
		
		
		btnadd = (Button) findViewById(R.id.btnAddPoles);
		btnview = (Button) findViewById(R.id.btnViewPoles);
		txtPName = (TextView) findViewById(R.id.txtPName);
		tvPName = (TextView) findViewById(R.id.tvPName);
		txtEmbed = (TextView) findViewById(R.id.txtEmbed);
		txtaccu = (TextView) findViewById(R.id.txtaccu);
		txtprov = (TextView) findViewById(R.id.txtprov);
		txtpstatus = (TextView) findViewById(R.id.txtpstatus);
		txtbstatus = (TextView) findViewById(R.id.txtbstatus);
		txtal = (TextView) findViewById(R.id.txtal);
		txtlanes = (TextView) findViewById(R.id.txtlanes);
		txtrwidth = (TextView) findViewById(R.id.txtrwidth);
		txtptype = (TextView) findViewById(R.id.txtptype);
		txtconne = (TextView) findViewById(R.id.txtconne);
		txtpwire = (TextView) findViewById(R.id.txtpwire);
		txtlcon = (TextView) findViewById(R.id.txtlcon);
		txtward = (TextView) findViewById(R.id.txtward);
		txtlts = (TextView) findViewById(R.id.txtlts);
		tvlcount = (TextView) findViewById(R.id.tvlcount);
		txtlcount = (TextView) findViewById(R.id.txtlcount);
        tvl1pow = (TextView) findViewById(R.id.tvl1power);
        txtl1pow = (TextView) findViewById(R.id.txtl1power);
        tvl1type = (TextView) findViewById(R.id.tvl1type);
        txtl1type = (TextView) findViewById(R.id.txtl1type);
        tval = (TextView) findViewById(R.id.tval);
        tvlcon = (TextView) findViewById(R.id.tvlcon);
        tvconne = (TextView) findViewById(R.id.tvconne);
        tvl2pow = (TextView) findViewById(R.id.tvl2power);
        txtl2pow = (TextView) findViewById(R.id.txtl2power);
        tvl2type = (TextView) findViewById(R.id.tvl2type);
        txtl2type = (TextView) findViewById(R.id.txtl2type);
        tvl3pow = (TextView) findViewById(R.id.tvl3power);
        txtl3pow = (TextView) findViewById(R.id.txtl3power);
        tvl3type = (TextView) findViewById(R.id.tvl3type);
        txtl3type = (TextView) findViewById(R.id.txtl3type);
        tvlmpow = (TextView) findViewById(R.id.tvlmpower);
        txtlmpow = (TextView) findViewById(R.id.txtlmpower);
        tvlmcount = (TextView) findViewById(R.id.tvlmcount);
        txtlmcount = (TextView) findViewById(R.id.txtlmcount);
        tvlmtype = (TextView) findViewById(R.id.tvlmtype);
        txtlmtype = (TextView) findViewById(R.id.txtlmtype);
        
        txtRemarks = (TextView) findViewById(R.id.txtRemarks);
		
		
		

		// A pole may be uploaded only after its parent point has been uploaded; otherwise the
		// alert's OK button sends the user back to ViewPoles.
		sync.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Boolean uploadStatus=db.getPointUploadStatus(pid);
				if (uploadStatus)
				{
					new UploadFileToServer().execute();
				}
				else
				{
					showAlert("Pls first upload the Point "+name);	
				}
			}
		});
		
		// Deletion asks for confirmation first; the actual delete happens in deleteAlert's OK
		// handler.
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				deleteAlert("This Pole will be permanently deleted. Pls press OK to continue.");
			}
		});

		
		// If an extra that is later compared with equals is missing, the NullPointerException
		// lands in the catch below, its text is shown as a toast, and all remaining setup after
		// that point is skipped, including image loading.
		try{
		Intent in = getIntent();
		pid = in.getStringExtra("pid");
		id = in.getStringExtra("id");
		user = in.getStringExtra("user");
		lat = in.getStringExtra("lat");
		lon = in.getStringExtra("lon");
		name = in.getStringExtra("name");
		url = in.getStringExtra("url");
		location = in.getStringExtra("location");
		pname = in.getStringExtra("pname");
		ptype = in.getStringExtra("ptype");
		pstatus = in.getStringExtra("pstatus");
		bstatus = in.getStringExtra("bstatus");
		lanes = in.getStringExtra("lanes");
		rwidth = in.getStringExtra("rwidth");
		conne = in.getStringExtra("conne");
		pwire = in.getStringExtra("pwire");
		lcount = in.getStringExtra("lcount");
		al = in.getStringExtra("al");
		ward = in.getStringExtra("ward");
		l1pow = in.getStringExtra("l1pow");
		l1type = in.getStringExtra("l1type");
		lcon = in.getStringExtra("lcon");
		l2type = in.getStringExtra("l2type");
		l2pow = in.getStringExtra("l2pow");
		l3type = in.getStringExtra("l3type");
		l3pow = in.getStringExtra("l3pow");
		lmtype = in.getStringExtra("lmtype");
		lmpow = in.getStringExtra("lmpow");
		lmcount = in.getStringExtra("lmcount");
		lts = in.getStringExtra("lts");
		accu = in.getStringExtra("accu");
		prov = in.getStringExtra("prov");
		timestamp = in.getStringExtra("timestamp");
		upload = in.getStringExtra("upload");
		nw = in.getStringExtra("nw");
		remarks = in.getStringExtra("remarks");
		
		// The comparison is exact and case-sensitive; only "TRUE" hides the parent containers of
		// the sync and delete buttons, so an uploaded pole cannot be re-sent or deleted from this
		// screen.
		if(upload.equals("TRUE"))
		{
			txtUploaded.setText("Already Uploaded");
			
			((View) sync.getParent()).setVisibility(View.GONE);
			((View) delete.getParent()).setVisibility(View.GONE);
		}
		
		
		// Connection, lamp-connection and the al row are shown only for poles whose status is "OK"
		// or "Damaged"; any other status hides both the labels and the values.
		if(pstatus.equals("OK") || pstatus.equals("Damaged"))
		{
			tvconne.setVisibility(View.VISIBLE);
			tvlcon.setVisibility(View.VISIBLE);
			tval.setVisibility(View.VISIBLE);
			txtconne.setVisibility(View.VISIBLE);
			txtlcon.setVisibility(View.VISIBLE);
			txtal.setVisibility(View.VISIBLE);
		}
		else
		{
			tvconne.setVisibility(View.GONE);
			tvlcon.setVisibility(View.GONE);
			tval.setVisibility(View.GONE);
			txtconne.setVisibility(View.GONE);
			txtlcon.setVisibility(View.GONE);
			txtal.setVisibility(View.GONE);
		}
		
		
		// Picks the lamp rows by lcount, but only when the pole is "OK" or "Damaged". Example:
		// lcount "2" with pstatus "Damaged" shows lamps 1 and 2 with their texts and hides lamp 3
		// and the multiple-lamp rows. A row only gets its text when it is shown, and the upload
		// still reads the hidden views' text.
		if(lcount.equals("1") && (pstatus.equals("OK") || pstatus.equals("Damaged")) )
		{
			txtl1pow.setVisibility(View.VISIBLE);
			tvl1pow.setVisibility(View.VISIBLE);
			txtl1type.setVisibility(View.VISIBLE);
			tvl1type.setVisibility(View.VISIBLE);
			txtl1pow.setText(l1pow);
			txtl1type.setText(l1type);
			
			txtl2pow.setVisibility(View.GONE);
			tvl2pow.setVisibility(View.GONE);
			txtl2type.setVisibility(View.GONE);
			tvl2type.setVisibility(View.GONE);

			txtl3pow.setVisibility(View.GONE);
			txtl3type.setVisibility(View.GONE);
			tvl3type.setVisibility(View.GONE);
			tvl3pow.setVisibility(View.GONE);
			txtlmcount.setVisibility(View.GONE);
			txtlmpow.setVisibility(View.GONE);
			txtlmtype.setVisibility(View.GONE);
			tvlmtype.setVisibility(View.GONE);
			tvlmcount.setVisibility(View.GONE);
			tvlmpow.setVisibility(View.GONE);			
		}
		else if(lcount.equals("2") && (pstatus.equals("OK") || pstatus.equals("Damaged")) )
		{
			txtl1pow.setVisibility(View.VISIBLE);
			tvl1pow.setVisibility(View.VISIBLE);
			txtl1type.setVisibility(View.VISIBLE);
			tvl1type.setVisibility(View.VISIBLE);
			txtl1pow.setText(l1pow);
			txtl1type.setText(l1type);
			
			txtl2pow.setVisibility(View.VISIBLE);
			tvl2pow.setVisibility(View.VISIBLE);
			txtl2type.setVisibility(View.VISIBLE);
			tvl2type.setVisibility(View.VISIBLE);
			txtl2pow.setText(l2pow);
			txtl2type.setText(l2type);
			
			txtl3pow.setVisibility(View.GONE);
			txtl3type.setVisibility(View.GONE);
			tvl3type.setVisibility(View.GONE);
			tvl3pow.setVisibility(View.GONE);
			txtlmcount.setVisibility(View.GONE);
			txtlmpow.setVisibility(View.GONE);
			txtlmtype.setVisibility(View.GONE);
			tvlmtype.setVisibility(View.GONE);
			tvlmcount.setVisibility(View.GONE);
			tvlmpow.setVisibility(View.GONE);			
		}
		else if(lcount.equals("3") && (pstatus.equals("OK") || pstatus.equals("Damaged")) )
		{
			txtl1pow.setVisibility(View.VISIBLE);
			tvl1pow.setVisibility(View.VISIBLE);
			txtl1type.setVisibility(View.VISIBLE);
			tvl1type.setVisibility(View.VISIBLE);
			txtl1pow.setText(l1pow);
			txtl1type.setText(l1type);
			
			txtl2pow.setVisibility(View.VISIBLE);
			tvl2pow.setVisibility(View.VISIBLE);
			txtl2type.setVisibility(View.VISIBLE);
			tvl2type.setVisibility(View.VISIBLE);
			txtl2pow.setText(l2pow);
			txtl2type.setText(l2type);
			
			txtl3pow.setVisibility(View.VISIBLE);
			txtl3type.setVisibility(View.VISIBLE);
			tvl3type.setVisibility(View.VISIBLE);
			tvl3pow.setVisibility(View.VISIBLE);
			txtl3pow.setText(l3pow);
			txtl3type.setText(l3type);
			
			txtlmcount.setVisibility(View.GONE);
			txtlmpow.setVisibility(View.GONE);
			txtlmtype.setVisibility(View.GONE);
			tvlmtype.setVisibility(View.GONE);
			tvlmcount.setVisibility(View.GONE);
			tvlmpow.setVisibility(View.GONE);			
		}
		else if(lcount.equals("Multiple") && (pstatus.equals("OK") || pstatus.equals("Damaged")) )
		{
			txtl1pow.setVisibility(View.GONE);
			tvl1pow.setVisibility(View.GONE);
			txtl1type.setVisibility(View.GONE);
			tvl1type.setVisibility(View.GONE);
			
			txtl2pow.setVisibility(View.GONE);
			tvl2pow.setVisibility(View.GONE);
			txtl2type.setVisibility(View.GONE);
			tvl2type.setVisibility(View.GONE);
			
			txtl3pow.setVisibility(View.GONE);
			txtl3type.setVisibility(View.GONE);
			tvl3type.setVisibility(View.GONE);
			tvl3pow.setVisibility(View.GONE);
			
			txtlmcount.setVisibility(View.VISIBLE);
			txtlmpow.setVisibility(View.VISIBLE);
			tvlmcount.setVisibility(View.VISIBLE);
			tvlmpow.setVisibility(View.VISIBLE);
			txtlmtype.setVisibility(View.VISIBLE);
			tvlmtype.setVisibility(View.VISIBLE);
			
			txtlmcount.setText(lmcount);
			txtlmpow.setText(lmpow);
			txtlmtype.setText(lmtype);
			
		}
		else
		{
			txtl1pow.setVisibility(View.GONE);
			tvl1pow.setVisibility(View.GONE);
			txtl1type.setVisibility(View.GONE);
			tvl1type.setVisibility(View.GONE);
			
			txtl2pow.setVisibility(View.GONE);
			tvl2pow.setVisibility(View.GONE);
			txtl2type.setVisibility(View.GONE);
			tvl2type.setVisibility(View.GONE);
			
			txtl3pow.setVisibility(View.GONE);
			tvl3pow.setVisibility(View.GONE);
			txtl3type.setVisibility(View.GONE);
			tvl3type.setVisibility(View.GONE);
			
			txtlmcount.setVisibility(View.GONE);
			txtlmpow.setVisibility(View.GONE);
			tvlmcount.setVisibility(View.GONE);
			tvlmpow.setVisibility(View.GONE);
			txtlmtype.setVisibility(View.GONE);
			tvlmtype.setVisibility(View.GONE);
			
			txtlmcount.setText(lmcount);
			txtlmpow.setText(lmpow);
		}
		
		
		// These texts are what uploadFile later reads back and sends, so changing what is
		// displayed here changes the uploaded data.
		txtName.setText(name);
		txtLoc.setText(location);
		txtUser.setText(user);
		txtPName.setText(pname);
		txtptype.setText(ptype);
		txtpstatus.setText(pstatus);
		txtbstatus.setText(bstatus);
		txtlanes.setText(lanes);
		txtrwidth.setText(rwidth);
		txtal.setText(al);
		txtconne.setText(conne);
		txtpwire.setText(pwire);
		txtward.setText(ward);
		txtlts.setText(lts);
		txtlcon.setText(lcon);
		txtlcount.setText(lcount);
		txtaccu.setText(accu);
		txtprov.setText(prov);
		txtNw.setText(nw);
		txtRemarks.setText(remarks);
		
		

		
		
		// Decoding runs off the main thread; the bitmap is set on the ImageView when it finishes.
		new ImageLoadTask(url).execute();
		}catch(Exception e)
		{
			// Any failure during setup is shown as a toast rather than closing the screen, leaving
			// the views in whatever state the code had reached.
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
		}

	}

	

	
	    /**
	     * The dialog cannot be dismissed with back or an outside tap; its only button opens
	     * ViewPoles for the parent point and finishes this activity. It is used for errors,
	     * success and deletion alike.
	     */
	    private void showAlert(String msg){
	        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	        alertDialogBuilder.setMessage(msg).setTitle("")
	                .setCancelable(false)
	                .setPositiveButton("OK",new DialogInterface.OnClickListener(){
	                    @Override
	                    public void onClick(DialogInterface dialog, int whichButton){
	                    	
	                    	Intent in=new Intent(getApplicationContext(),ViewPoles.class);
	                		in.putExtra("fid", pid);
	                		startActivity(in);
	                    	finish();
	                    }
	                });

	        AlertDialog alertDialog = alertDialogBuilder.create();
	        alertDialog.show();
	    }
	    
	    /**
	     * Unlike showAlert this dialog is cancelable, so dismissing it leaves the pole untouched;
	     * OK deletes the row by id, then shows showAlert, which leaves the screen.
	     */
	    private void deleteAlert(String msg){
	        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	        alertDialogBuilder.setMessage(msg).setTitle("")
	                .setCancelable(true).setPositiveButton("OK",new DialogInterface.OnClickListener(){
	                    @Override
	                    public void onClick(DialogInterface dialog, int whichButton){
	                    	db.deletePole(id);
	                    	showAlert("Pole deleted.");
	                    }
	                });

	        AlertDialog alertDialog = alertDialogBuilder.create();
	        alertDialog.show();
	    }

	    /**
	     * Runs uploadFile on a worker thread, passes byte progress to the progress bar on the UI
	     * thread, and reads the returned string in onPostExecute to decide between success and
	     * error.
	     */
	    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
		    @Override
		    protected void onPreExecute() {
		        // setting progress bar to zero
		    	
		        progressBar.setProgress(0);
		        super.onPreExecute();
		    }

		    /**
		     * The progress bar first becomes visible on the first progress update, not in
		     * onPreExecute, so it stays hidden until bytes start flowing.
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

		    /**
		     * Builds a multipart body from the pole data and posts it. It returns the response
		     * body on HTTP 200, an "Error occurred!" message with the status code otherwise, or
		     * the exception text if building or sending fails.
		     */
		    private String uploadFile() {
		    	
		        String responseString = null;

		        HttpClient httpclient = new DefaultHttpClient();
		        // The endpoint and the Basic Authorization header value both come from Configure.
		        HttpPost httppost = new HttpPost(Configure.server + "/uploadPoles.php");
		        httppost.setHeader("Authorization",Configure.basicAuth);

		        try {
		            AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
		                    new AndroidMultiPartEntity.ProgressListener() {

		                        @Override
		                        public void transferred(long num) {
		                        	
		                            // Converts bytes sent into a whole percent, for example 50,000
		                            // of 200,000 bytes gives 0.25 × 100 = 25.
		                            publishProgress((int) ((num / (float) totalSize) * 100));
		                        	
		                        }
		                    });

		            // url is treated as a file path; the literal text "NULL" means no photo was
		            // taken, so the image part is left out and the remaining fields are still
		            // uploaded.
		            File sourceFile = new File(url);

		            // Adding file data to http body, unless the image path is the "NULL" placeholder
		            if(!sourceFile.toString().equals("NULL"))
		            {

		            entity.addPart("image", new FileBody(sourceFile));

		            }
		            // Extra parameters passed to the server
		            entity.addPart("poleid",
		                    new StringBody(id));
		            entity.addPart("pointid",
		                    new StringBody(pid));
		            // From here on most values are read back from the TextViews rather than the
		            // fields, so they carry whatever text onCreate set, including hidden rows.
		            entity.addPart("pointname",
		                    new StringBody(txtName.getText().toString()));
		            entity.addPart("user",
		                    new StringBody(user));
		            entity.addPart("lat",
		                    new StringBody(lat));
		            entity.addPart("long",
		                    new StringBody(lon));
		            // Line breaks in the displayed address are flattened to commas before sending,
		            // for example "A\nB" becomes "A,B".
		            entity.addPart("loc",
		                    new StringBody(txtLoc.getText().toString().replaceAll("\n", ",")));
		            entity.addPart("pname",
		                    new StringBody(txtPName.getText().toString()));
		            entity.addPart("ptype",
		                    new StringBody(txtptype.getText().toString()));
		            entity.addPart("ward",
		                    new StringBody(txtward.getText().toString()));
		            entity.addPart("pstatus",
		                    new StringBody(txtpstatus.getText().toString()));
		            entity.addPart("bstatus",
		                    new StringBody(txtbstatus.getText().toString()));
		            entity.addPart("lanes",
		                    new StringBody(txtlanes.getText().toString()));
		            entity.addPart("rwidth",
		                    new StringBody(txtrwidth.getText().toString()));
		            entity.addPart("al",
		                    new StringBody(txtal.getText().toString()));
		            entity.addPart("conne",
		                    new StringBody(txtconne.getText().toString()));
		            entity.addPart("pwire",
		                    new StringBody(txtpwire.getText().toString()));
		            // lcount is sent from the field, so the server gets the raw Intent value such
		            // as "Multiple", matching the branches in onCreate.
		            entity.addPart("lcount",
		                    new StringBody(lcount));
		            entity.addPart("l1type",
		                    new StringBody(txtl1type.getText().toString()));
		            entity.addPart("l1pow",
		                    new StringBody(txtl1pow.getText().toString()));
		            entity.addPart("l2type",
		                    new StringBody(txtl2type.getText().toString()));
		            entity.addPart("l2pow",
		                    new StringBody(txtl2pow.getText().toString()));
		            entity.addPart("l3type",
		                    new StringBody(txtl3type.getText().toString()));
		            entity.addPart("l3pow",
		                    new StringBody(txtl3pow.getText().toString()));
		            entity.addPart("lmpow",
		                    new StringBody(txtlmpow.getText().toString()));
		            entity.addPart("lmcount",
		                    new StringBody(txtlmcount.getText().toString()));
		            entity.addPart("lmtype",
		                    new StringBody(txtlmtype.getText().toString()));
		            entity.addPart("lcon",
		                    new StringBody(txtlcon.getText().toString()));
		            entity.addPart("accu",
		                    new StringBody(txtaccu.getText().toString()));
		            entity.addPart("lts",
		                    new StringBody(txtlts.getText().toString()));
		            entity.addPart("prov",
		                    new StringBody(txtprov.getText().toString()));
		            entity.addPart("nw",
		                    new StringBody(txtNw.getText().toString()));
		            
		            // Timestamp and remarks come straight from the Intent fields, not from the
		            // views.
		            entity.addPart("ts",
		                    new StringBody(timestamp));
		            
		            entity.addPart("remarks",
		                    new StringBody(remarks));

		            // Must run after every part has been added and before execute; the progress
		            // callback divides by this value while the body is written.
		            totalSize = entity.getContentLength();
		            httppost.setEntity(entity);

		            // Making server call
		            HttpResponse response = httpclient.execute(httppost);
		            HttpEntity r_entity = response.getEntity();

		            // Only 200 counts as a server reply worth reading; any other code becomes an
		            // error string for onPostExecute to show.
		            int statusCode = response.getStatusLine().getStatusCode();
		            if (statusCode == 200) {
		                // Server response
		                responseString = EntityUtils.toString(r_entity);
		            } else {
		                responseString = "Error occurred! Http Status Code: "
		                        + statusCode;
		            }

		        } catch (ClientProtocolException e) {
		            responseString = e.toString();
		        } catch (Exception e) {
		            responseString = e.toString();
		        }

		        // Sits outside the try, so the connection manager is shut down whether the request
		        // succeeded, returned an error code or threw.
		        httpclient.getConnectionManager().shutdown();
		        return responseString;

		    }

		    @Override
		    protected void onPostExecute(String result) {
		    	// Success is detected by this phrase appearing anywhere in the server's reply. On
		    	// success the pole is marked synced by id and the sync button's container is
		    	// hidden; either way showAlert then sends the user to ViewPoles.
		    	if(result.contains("File uploaded successfully"))
		    	{
		    		showAlert("File Uploaded Successfully!");
		    		db.updateSyncPole(id);
		    		((View) sync.getParent()).setVisibility(View.GONE);
		    		super.onPostExecute(result);
		    	}
		    	else
		    	{
		    		showAlert(result);
		    	}
		        
		    }

		}
	
	
	
	/**
	 * Loads the pole photo from a local file path on a worker thread and places it in ivDetail.
	 */
	class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private String url;
        
        public ImageLoadTask(String url) {
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // BitmapFactory.decodeFile returns null when the file is missing or cannot be
                // decoded, as with the "NULL" placeholder path; null also comes back from the
                // catch below.
                return BitmapFactory.decodeFile(this.url);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result clears the ImageView instead of failing, so a pole without a photo
            // just shows no image.
            ivDetail.setImageBitmap(result);
        }

    }
	
	

	
	
}
