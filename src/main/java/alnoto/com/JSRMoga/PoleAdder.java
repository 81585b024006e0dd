/*
 * Collects one pole survey record from text fields, dependent spinners, two camera photos and a
 * GPS fix, then saves it as a Pole through DatabaseHandler and opens ViewPoles. Local broadcasts
 * from LocationService fill the coordinate, accuracy, time and provider views and set
 * lastLocationTime and accuracy. Both capture buttons check those values before captureImage
 * launches the camera. onActivityResult uses currentPhoto to decide which photo's path and URI a
 * result belongs to, and Save needs both URIs set. On save, the two photos and a text bitmap are
 * joined into one JPEG that replaces photo 1's file.
 */
package alnoto.com.JSRMoga;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Photo state is written to the instance-state bundle by onSaveInstanceState and read back by
 * onRestoreInstanceState. A camera result that arrives after the activity was recreated can still
 * be matched to photo 1 or 2. mMessageReceiver is registered in onCreate and in onResume, and
 * unregistered in onPause.
 */
public class PoleAdder extends Activity {
    // LogCat tag
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Passed to getOutputMediaFile to choose the file name pattern: 1 gives IMG_<time>.jpg and 2
     * gives VID_<time>.mp4. Any other value makes it return null. captureImage only passes
     * MEDIA_TYPE_IMAGE.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    private ImageButton btnUpload;

    /**
     * Location helper. A new instance is made at each photo-1 capture, and only canGetLocation,
     * getLatitude, getLongitude and showSettingsAlert are called on it.
     */
    private TrackGPS gps;

    /**
     * Latest coordinates as doubles. They are written by the TrackGPS reads in onCreate and
     * captureImage(1) and by each location broadcast. captureImage(1) sends them to the address
     * service.
     */
    double longitude;
    double latitude;

    /**
     * Preview slots: imgPreview1 shows photo 1 and imgPreview2 shows photo 2, each decoded at one
     * eighth of the width and height.
     */
    private ImageView imgPreview1, imgPreview2;

    private VideoView vidPreview;

    /**
     * Copies of the coordinate, accuracy, provider and fix-time view texts. A capture button's
     * handler takes them after its GPS checks pass and just before the camera opens.
     */
    public String lt;
    public String ln;
    public String ac;
    public String pr;
    public String lts;

    /**
     * Absolute paths of the files the camera writes photo 1 and photo 2 into, set by
     * getOutputMediaFileUri before each launch. onActivityResult decodes them for the previews.
     * The save handler decodes both, then overwrites photo 1's file with the combined image.
     */
    private String mCurrentPhoto1;
    private String mCurrentPhoto2;
    /**
     * filePath1 is copied from mCurrentPhoto1 only at save time and is the path stored in the
     * Pole. The record therefore points at the file that ends up holding the combined image.
     * filePath2 is read only by previewMedia.
     */
    private String filePath1 = null;
    private String filePath2 = null;
    private TextView tvName;
    private TextView tvDesc;
    private TextView txtName;
    private TextView txtNw;
    private EditText txtPName;
    private EditText txtward;
    private EditText txtRemarks;
    private Spinner txtlcount, txtpstatus, txtptype, txtrwidth, txtlanes, txtbstatus, txtlmtype, txtl1type, txtl2type, txtl3type, txtl1power, txtl2power, txtl3power, txtlmpower, txtconne, txtpwire, txtal, txtlcon;
    private EditText txtlmcount;

    /**
     * Views the location broadcast writes: latitude, longitude, accuracy, provider and fix time.
     * The capture and save handlers read them back as strings, so their text is the form's record
     * of the fix.
     */
    private TextView txtlat, txtlon;
    private TextView txtac, txtpo, txtts, tvconne, tval, tvlcon, tvlcount, tvl1type, tvl2type, tvl3type, tvlmtype, tvl1power, tvl2power, tvl3power, tvlmcount, tvlmpower;
    private TableLayout tblDet;
    private EditText txtLoc;
    private TextView txtPercentage, txtEmbed;
    private ProgressBar progressBar;
    /**
     * Form time in dd-MM-yyyy HH:mm:ss. It is set when the form opens and set again once Save
     * passes validation, so the saved record carries the save time, not the opening time.
     */
    private String timestamp = null;
    /**
     * Built with a null Handler, so onReceiveResult runs on whichever thread the address service
     * sends from. For that reason its body posts the text update with runOnUiThread.
     */
    public AddressResultReceiver mResultReceiver;
    public Location lastKnownLoc;
    /**
     * Extras from the starting Intent. user and fid go into the saved Pole, and fname is shown in
     * txtName and stamped on the photo. fid is also passed on to ViewPoles after saving. Any extra
     * that is absent is null.
     */
    private String user = null;
    private String name = null;
    private String id = null;
    private String lat = null;
    private String lon = null;
    /**
     * One capture button per photo; onActivityResult hides each one once its photo has been
     * captured and previewed.
     */
    private Button btnCapturePictureOpen, btnCapturePictureClose;
    private int flag = 0;
    private boolean IStatus = false;
    /**
     * Content URIs handed to the camera for photos 1 and 2. Non-null means a capture was launched
     * and not later cancelled or failed. The save handler refuses to run until both are set.
     */
    private Uri fileUri1; // file url to store image/video
    private Uri fileUri2; // file url to store image/video
    /**
     * 0 until a successful result for that photo has been previewed, then 1. Once it is 1, later
     * results for that photo leave the preview alone. A cancelled or failed retry also leaves its
     * URI set.
     */
    private int photoFlag1 = 0;
    private int photoFlag2 = 0;
    /**
     * Which photo the outstanding camera request is for: 1 or 2, or 0 before any capture. Both
     * photos use the same request code, so onActivityResult relies on this value. It is kept in
     * the instance state for that reason.
     */
    private int currentPhoto = 0;
    private String locationAdd;
    /**
     * Text image made from txtEmbed at save time and drawn over the combined photo.
     */
    Bitmap bmp;
    /**
     * Epoch milliseconds when the form was created; the base of the ten-second warm-up both
     * capture buttons enforce.
     */
    public long timeStart;
    /**
     * Sent unchanged to GeoAddressIntentService as its fetch-type extra with each address request
     * from captureImage(1).
     */
    int fetchType = 2;
    long totalSize = 0;
    boolean fstatus = false;

    // Activity request codes
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 200;

    // directory name to store captured images and videos
    private static final String IMAGE_DIRECTORY_NAME = "Camera";

    /**
     * Set only by mMessageReceiver, from the fix's reported accuracy and time. lastLocationTime
     * stays null until a broadcast with a Location arrives, which both capture buttons treat as no
     * signal yet.
     */
    private double accuracy;
    private Date lastLocationTime;

    /**
     * Store that receives the finished Pole through addPole when Save succeeds.
     */
    DatabaseHandler db;
    /**
     * Power values saved for lights 1 to 3 and for the multiple-light group. They start as empty
     * strings, and Save fills only those that match the chosen light count. For a count of "2",
     * l3pow and lmpow are saved as "".
     */
    private String l1pow, l2pow, l3pow, lmpow;

    private BroadcastReceiver statusReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pole_adder);

        txtPercentage = (TextView) findViewById(R.id.txtPercentage);
        txtLoc = (EditText) findViewById(R.id.txtLoc);
        txtlmcount = (EditText) findViewById(R.id.txtlmcount);
        tvName = (TextView) findViewById(R.id.tvName);
        txtEmbed = (TextView) findViewById(R.id.txtEmbed);
        btnUpload = (ImageButton) findViewById(R.id.btnUpload);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        imgPreview1 = (ImageView) findViewById(R.id.imgPreview1);
        imgPreview2 = (ImageView) findViewById(R.id.imgPreview2);
        vidPreview = (VideoView) findViewById(R.id.videoPreview);
        txtlat = (TextView) findViewById(R.id.txtlat);
        txtlon = (TextView) findViewById(R.id.txtlon);
        tvconne = (TextView) findViewById(R.id.tvconne);
        tval = (TextView) findViewById(R.id.tval);
        tvlcon = (TextView) findViewById(R.id.tvlcon);
        tvlcount = (TextView) findViewById(R.id.tvlcount);
        tvl1type = (TextView) findViewById(R.id.tvl1type);
        tvl2type = (TextView) findViewById(R.id.tvl2type);
        tvl3type = (TextView) findViewById(R.id.tvl3type);
        tvlmtype = (TextView) findViewById(R.id.tvlmtype);
        tvl1power = (TextView) findViewById(R.id.tvl1power);
        tvl2power = (TextView) findViewById(R.id.tvl2power);
        tvl3power = (TextView) findViewById(R.id.tvl3power);
        tvlmcount = (TextView) findViewById(R.id.tvlmcount);
        tvlmpower = (TextView) findViewById(R.id.tvlmpower);
        // Initial coordinates from TrackGPS fill the latitude and longitude views before any
        // broadcast arrives. When no location is available, only the settings alert is shown and
        // the two views keep whatever text they had.
        gps = new TrackGPS(PoleAdder.this);
        if (gps.canGetLocation()) // gps enabled} // return boolean true/false
        {
            longitude = gps.getLongitude(); // returns longitude
            latitude = gps.getLatitude(); // returns latitude
            txtlat.setText(Double.toString(latitude));
            txtlon.setText(Double.toString(longitude));
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }

        // Starts the location service and listens for the local "GPSLocationUpdates" action that
        // mMessageReceiver handles. Those intents must carry a Bundle extra named "Location" that
        // holds a Location under the same key.
        startService(new Intent(this, LocationService.class));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("GPSLocationUpdates"));
        timeStart = System.currentTimeMillis();
        btnCapturePictureOpen = (Button) findViewById(R.id.btnCapturePointImageOpen);
        btnCapturePictureClose = (Button) findViewById(R.id.btnCapturePointImageClose);
        txtName = (TextView) findViewById(R.id.txtName);
        txtNw=(TextView)findViewById(R.id.tvNw);
        txtac = (TextView) findViewById(R.id.txtac);
        txtpo = (TextView) findViewById(R.id.txtpo);
        txtts = (TextView) findViewById(R.id.txtts);
        tvName = (TextView) findViewById(R.id.tvPName);
        txtPName = (EditText) findViewById(R.id.txtPName);
        txtward = (EditText) findViewById(R.id.txtward);
        txtRemarks = (EditText) findViewById(R.id.txtRemarks);
        txtlcount = (Spinner) findViewById(R.id.txtlcount);
        txtpstatus = (Spinner) findViewById(R.id.txtpstatus);
        txtptype = (Spinner) findViewById(R.id.txtptype);
        txtrwidth = (Spinner) findViewById(R.id.txtrwidth);
        txtlanes = (Spinner) findViewById(R.id.txtlanes);
        txtbstatus = (Spinner) findViewById(R.id.txtbstatus);
        txtconne = (Spinner) findViewById(R.id.txtconne);
        txtpwire = (Spinner) findViewById(R.id.txtpwire);
        txtal = (Spinner) findViewById(R.id.txtal);
        txtlcon = (Spinner) findViewById(R.id.txtlcon);
        txtl1power = (Spinner) findViewById(R.id.txtl1power);
        txtl2power = (Spinner) findViewById(R.id.txtl2power);
        txtl3power = (Spinner) findViewById(R.id.txtl3power);
        txtlmpower = (Spinner) findViewById(R.id.txtlmpower);
        txtl1type = (Spinner) findViewById(R.id.txtl1type);
        txtl2type = (Spinner) findViewById(R.id.txtl2type);
        txtl3type = (Spinner) findViewById(R.id.txtl3type);
        txtlmtype = (Spinner) findViewById(R.id.txtlmtype);
        // Empty strings, so light slots not used by the chosen count are stored as "" rather than
        // null.
        l1pow = l2pow = l3pow = lmpow = "";
        // Every per-light row starts hidden. The pole-status and light-count listeners below show
        // the set that matches their combination.
        txtl1power.setVisibility(View.GONE);
        tvl1power.setVisibility(View.GONE);
        txtl1type.setVisibility(View.GONE);
        tvl1type.setVisibility(View.GONE);
        txtl2power.setVisibility(View.GONE);
        tvl2power.setVisibility(View.GONE);
        txtl2type.setVisibility(View.GONE);
        tvl2type.setVisibility(View.GONE);
        txtl3power.setVisibility(View.GONE);
        tvl3power.setVisibility(View.GONE);
        txtl3type.setVisibility(View.GONE);
        tvl3type.setVisibility(View.GONE);
        txtlmcount.setVisibility(View.GONE);
        txtlmpower.setVisibility(View.GONE);
        tvlmcount.setVisibility(View.GONE);
        tvlmpower.setVisibility(View.GONE);
        txtlmtype.setVisibility(View.GONE);
        tvlmtype.setVisibility(View.GONE);
        db = new DatabaseHandler(this);
        // Initial value only; the save handler replaces it with the time of saving.
        SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        timestamp = s.format(new Date());
// Each spinner's touch listener only clears focus from the text fields before the spinner reacts.
// Returning false leaves the touch unconsumed, so the spinner still opens its list. The same
// pattern repeats for every spinner below.
txtlcount.setOnTouchListener(new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        disableAll();
        return false;
    }
});
        txtal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableAll();
                return false;
            }
        });

        txtlcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableAll();
                return false;
            }
        });

        txtl1power.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableAll();
                return false;
            }
        });

        txtl1type.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableAll();
                return false;
            }
        });

        txtl2type.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableAll();
                return false;
            }
        });
        txtl3type.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableAll();
                return false;
            }
        });
        txtlmtype.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableAll();
                return false;
            }
        });
        txtl2power.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableAll();
                return false;
            }
        });
        txtl3power.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableAll();
                return false;
            }
        });
        txtconne.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableAll();
                return false;
            }
        });
        txtpwire.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableAll();
                return false;
            }
        });
        txtlmpower.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableAll();
                return false;
            }
        });
        txtpstatus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableAll();
                return false;
            }
        });
        txtptype.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableAll();
                return false;
            }
        });
        txtbstatus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableAll();
                return false;
            }
        });

        txtlanes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableAll();
                return false;
            }
        });
        txtrwidth.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableAll();
                return false;
            }
        });

        // Each spinner's list comes from a string array resource. The listeners and the save
        // checks compare the selected text with literals such as "No Selection", "OK", "Damaged",
        // "Missing", "1", "2", "3", "Multiple", "LED" and "Conventional". The array entries must
        // match those literals exactly.
        ArrayAdapter<CharSequence> lightCount = ArrayAdapter.createFromResource(
                this, R.array.lcount, R.layout.spinner_item);
        ArrayAdapter<CharSequence> ladapt = ArrayAdapter.createFromResource(
                this, R.array.ltype, R.layout.spinner_item);
        ArrayAdapter<CharSequence> rad = ArrayAdapter.createFromResource(
                this, R.array.lanes, R.layout.spinner_item);
        ArrayAdapter<CharSequence> padp = ArrayAdapter.createFromResource(
                this, R.array.pstatus, R.layout.spinner_item);

        // Bracket status reads the same pstatus array as pole status, through its own adapter
        // instance.
        ArrayAdapter<CharSequence> brackp = ArrayAdapter.createFromResource(
                this, R.array.pstatus, R.layout.spinner_item);
        ArrayAdapter<CharSequence> poleType = ArrayAdapter.createFromResource(
                this, R.array.ptype, R.layout.spinner_item);

        ArrayAdapter<CharSequence> roadWidth = ArrayAdapter.createFromResource(
                this, R.array.rtype, R.layout.spinner_item);

        ArrayAdapter<CharSequence> yesno = ArrayAdapter.createFromResource(
                this, R.array.yn, R.layout.spinner_item);
        ArrayAdapter<CharSequence> pow = ArrayAdapter.createFromResource(
                this, R.array.pow, R.layout.spinner_item);
        ArrayAdapter<CharSequence> connect = ArrayAdapter.createFromResource(
                this, R.array.conne, R.layout.spinner_item);

        ArrayAdapter<CharSequence> poleWiring = ArrayAdapter.createFromResource(
                this, R.array.pwire1, R.layout.spinner_item);
        ArrayAdapter<CharSequence> lampc = ArrayAdapter.createFromResource(
                this, R.array.lcon, R.layout.spinner_item);
        ArrayAdapter<CharSequence> pma = ArrayAdapter.createFromResource(
                this, R.array.al, R.layout.spinner_item);
        // Power lists are not attached here. Each power spinner receives lpow, cpow or npow from
        // its type spinner's listener, depending on the type selected.
        ArrayAdapter lpow = ArrayAdapter.createFromResource(
                this, R.array.lpow, R.layout.spinner_item);
        ArrayAdapter cpow = ArrayAdapter.createFromResource(
                this, R.array.cpow, R.layout.spinner_item);
        ArrayAdapter npow = ArrayAdapter.createFromResource(
                this, R.array.npow, R.layout.spinner_item);
        lightCount.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ladapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        padp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        poleType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yesno.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        roadWidth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pow.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        connect.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        poleWiring.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lampc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pma.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        brackp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        txtptype.setAdapter(poleType);
        txtpstatus.setAdapter(padp);
        txtlanes.setAdapter(rad);
        txtbstatus.setAdapter(brackp);
        txtrwidth.setAdapter(roadWidth);
        txtal.setAdapter(pma);
        txtlcount.setAdapter(lightCount);
        txtlcon.setAdapter(lampc);
        txtconne.setAdapter(connect);

        txtpwire.setAdapter(poleWiring);
        // One ladapt instance serves all four light-type spinners; each spinner still keeps its
        // own selection.
        txtl1type.setAdapter(ladapt);
        txtl2type.setAdapter(ladapt);
        txtl3type.setAdapter(ladapt);
        txtlmtype.setAdapter(ladapt);
        tblDet = (TableLayout) findViewById(R.id.tblDet);

        Intent myIntent = getIntent(); // gets the previously created intent
        mResultReceiver = new AddressResultReceiver(null);
        user = myIntent.getStringExtra("user");
        name = myIntent.getStringExtra("fname");
        id = myIntent.getStringExtra("fid");
        txtName.setText(name);

        TelephonyManager teleManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Maps the current data network type to a generation label. 1xRTT, CDMA, EDGE, GPRS and
        // iDEN give 2G. EVDO 0, A and B, HSDPA, HSPA, HSUPA, HSPA+, UMTS and eHRPD give 3G. LTE
        // gives 4G, and any other code, including unknown, gives "Unknown".
        int networkType = teleManager.getNetworkType();
        String networkTypestr = new String();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkTypestr = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkTypestr = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkTypestr = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkTypestr = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkTypestr = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkTypestr = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkTypestr = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkTypestr = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkTypestr = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkTypestr = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkTypestr = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkTypestr = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkTypestr = "4G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkTypestr = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkTypestr = "3G";
                break;
            default:
                networkTypestr = "Unknown";
        }
        // The label keeps its layout text and gains the generation, for example ": 4G" on LTE. The
        // saved Pole receives that whole combined text.
        txtNw.setText(txtNw.getText()+": "+networkTypestr);

        btnCapturePictureOpen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Seconds are truncated separately before subtracting. With timeStart at 1000.999
                // s and a tap at 1009.500 s, 1009 - 1000 = 9, so the alert says "Wait for 1
                // seconds". A tap at 1010.000 s already passes, after about 9 real seconds.
                if(System.currentTimeMillis()/1000-timeStart/1000<10)
                {

                    showAlert("Wait for " + String.valueOf(10-(System.currentTimeMillis()/1000-timeStart/1000)) + " seconds to get GPS signal!");
                    return;
                }
                // Until mMessageReceiver has set lastLocationTime and accuracy, no fix has come.
                // The fix's own time, not the time it was received, must be within 20000 ms of the
                // device clock. Its reported accuracy must also be at most 15 m. A cached fix
                // older than 20 s is refused even if it arrived just now.
                if (lastLocationTime == null) {
                    showAlert("Waiting for GPS Signal");
                    return;
                }
                // Example: a fix stamped 25 s before the tap gives 25000 > 20000 and the alert
                // "Last location not updated in 25 seconds". The division truncates, so a gap of
                // 20500 ms would read as 20 seconds.
                if (System.currentTimeMillis() - lastLocationTime.getTime() > 20000) {
                    showAlert("Last location not updated in " +
                            Long.toString((System.currentTimeMillis() - lastLocationTime.getTime()) / 1000) +
                            " seconds");
                    return;
                } else if (accuracy > 15) {
                    showAlert("Wait for Accuracy to be within 15 meters");
                    return;
                }
                else {
                    // The displayed fix is copied only once every check above has passed.
                    lt = txtlat.getText().toString();
                    ln = txtlon.getText().toString();
                    ac = txtac.getText().toString();
                    pr = txtpo.getText().toString();
                    lts = txtts.getText().toString();

                    // captureImage sets currentPhoto to 1 before the camera opens; its result
                    // arrives later in onActivityResult.
                    captureImage(1);
                    disableAll();
                }
            }
        });
        // Same gates as the first button. captureImage(2) neither re-reads TrackGPS nor requests
        // an address, so txtLoc and the coordinate views keep their values.
        btnCapturePictureClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(System.currentTimeMillis()/1000-timeStart/1000<10)
                {

                    showAlert("Wait for " + String.valueOf(10-(System.currentTimeMillis()/1000-timeStart/1000)) + " seconds to get GPS signal!");
                    return;
                }
                if (lastLocationTime == null) {
                    showAlert("Waiting for GPS Signal");
                    return;
                }
                if (System.currentTimeMillis() - lastLocationTime.getTime() > 20000) {
                    showAlert("Last location not updated in " +
                            Long.toString((System.currentTimeMillis() - lastLocationTime.getTime()) / 1000) +
                            " seconds");
                    return;
                } else if (accuracy > 15) {
                    showAlert("Wait for Accuracy to be within 15 meters");
                    return;
                }
                else {
                    lt = txtlat.getText().toString();
                    ln = txtlon.getText().toString();
                    ac = txtac.getText().toString();
                    pr = txtpo.getText().toString();
                    lts = txtts.getText().toString();

                    captureImage(2);
                    disableAll();
                }
            }
        });

        // Pole status drives three cases. "Missing" hides the light rows plus connection, lamp
        // condition and arm length, and resets the four power spinners. "No Selection" hides only
        // the light rows. Any other status shows connection, lamp condition and arm length, resets
        // the powers, then shows light rows chosen by the light count.
        txtpstatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                 @Override
                                                 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                                     if (txtpstatus.getSelectedItem().toString().equals("Missing")) {
                                                         txtl1power.setVisibility(View.GONE);
                                                         tvl1power.setVisibility(View.GONE);
                                                         txtl2type.setVisibility(View.GONE);
                                                         tvl2type.setVisibility(View.GONE);
                                                         txtl2power.setVisibility(View.GONE);
                                                         tvl2power.setVisibility(View.GONE);
                                                         txtl1type.setVisibility(View.GONE);
                                                         tvl1type.setVisibility(View.GONE);
                                                         txtl3power.setVisibility(View.GONE);
                                                         tvl3power.setVisibility(View.GONE);
                                                         txtl3type.setVisibility(View.GONE);
                                                         tvl3type.setVisibility(View.GONE);
                                                         txtlmcount.setVisibility(View.GONE);
                                                         tvlmcount.setVisibility(View.GONE);
                                                         txtlmpower.setVisibility(View.GONE);
                                                         txtlmtype.setVisibility(View.GONE);
                                                         tvlmtype.setVisibility(View.GONE);
                                                         tvlmpower.setVisibility(View.GONE);
                                                         tvconne.setVisibility(View.GONE);
                                                         tvlcon.setVisibility(View.GONE);
                                                         tval.setVisibility(View.GONE);
                                                         txtconne.setVisibility(View.GONE);
                                                         txtlcon.setVisibility(View.GONE);
                                                         txtal.setVisibility(View.GONE);
                                                         // Power spinners go back to their first entry
                                                         // whenever status becomes Missing or any other
                                                         // status except "No Selection".
                                                         txtl1power.setSelection(0);
                                                         txtl2power.setSelection(0);
                                                         txtl3power.setSelection(0);
                                                         txtlmpower.setSelection(0);

                                                     } else if (!txtpstatus.getSelectedItem().toString().equals("No Selection"))
                                                     {
                                                         tvconne.setVisibility(View.VISIBLE);
                                                         tvlcon.setVisibility(View.VISIBLE);
                                                         tval.setVisibility(View.VISIBLE);
                                                         txtconne.setVisibility(View.VISIBLE);
                                                         txtlcon.setVisibility(View.VISIBLE);
                                                         txtal.setVisibility(View.VISIBLE);
                                                         txtl1power.setSelection(0);
                                                         txtl2power.setSelection(0);
                                                         txtl3power.setSelection(0);
                                                         txtlmpower.setSelection(0);

                                                         // Light rows appear only for OK or Damaged. For
                                                         // example, status Damaged with count "2" shows the
                                                         // type and power rows for lights 1 and 2 and hides
                                                         // light 3 and the multiple-light group. Any other
                                                         // status reaching this point ends in the final else,
                                                         // with every light row hidden.
                                                         if (txtlcount.getSelectedItem().toString().equals("1") &&
                                                                 (txtpstatus.getSelectedItem().toString().equals("OK") ||
                                                                         txtpstatus.getSelectedItem().toString().equals("Damaged"))) {
                                                             txtl1power.setVisibility(View.VISIBLE);
                                                             tvl1power.setVisibility(View.VISIBLE);
                                                             txtl1type.setVisibility(View.VISIBLE);
                                                             tvl1type.setVisibility(View.VISIBLE);
                                                             txtl2power.setVisibility(View.GONE);
                                                             tvl2power.setVisibility(View.GONE);
                                                             txtl2type.setVisibility(View.GONE);
                                                             tvl2type.setVisibility(View.GONE);
                                                             txtl3power.setVisibility(View.GONE);
                                                             tvl3power.setVisibility(View.GONE);
                                                             txtl3type.setVisibility(View.GONE);
                                                             tvl3type.setVisibility(View.GONE);
                                                             txtlmcount.setVisibility(View.GONE);
                                                             txtlmpower.setVisibility(View.GONE);
                                                             tvlmcount.setVisibility(View.GONE);
                                                             tvlmpower.setVisibility(View.GONE);
                                                             txtlmtype.setVisibility(View.GONE);
                                                             tvlmtype.setVisibility(View.GONE);
                                                         } else if (txtlcount.getSelectedItem().toString().equals("2") &&
                                                                 (txtpstatus.getSelectedItem().toString().equals("OK") ||
                                                                         txtpstatus.getSelectedItem().toString().equals("Damaged"))) {
                                                             txtl1power.setVisibility(View.VISIBLE);
                                                             tvl1power.setVisibility(View.VISIBLE);
                                                             txtl1type.setVisibility(View.VISIBLE);
                                                             tvl1type.setVisibility(View.VISIBLE);
                                                             txtl2power.setVisibility(View.VISIBLE);
                                                             tvl2power.setVisibility(View.VISIBLE);
                                                             txtl2type.setVisibility(View.VISIBLE);
                                                             tvl2type.setVisibility(View.VISIBLE);
                                                             txtl3power.setVisibility(View.GONE);
                                                             tvl3power.setVisibility(View.GONE);
                                                             txtl3type.setVisibility(View.GONE);
                                                             tvl3type.setVisibility(View.GONE);
                                                             txtlmcount.setVisibility(View.GONE);
                                                             txtlmpower.setVisibility(View.GONE);
                                                             tvlmcount.setVisibility(View.GONE);
                                                             tvlmpower.setVisibility(View.GONE);
                                                             txtlmtype.setVisibility(View.GONE);
                                                             tvlmtype.setVisibility(View.GONE);
                                                         } else if (txtlcount.getSelectedItem().toString().equals("3") &&
                                                                 (txtpstatus.getSelectedItem().toString().equals("OK") ||
                                                                         txtpstatus.getSelectedItem().toString().equals("Damaged"))) {
                                                             txtl1power.setVisibility(View.VISIBLE);
                                                             tvl1power.setVisibility(View.VISIBLE);
                                                             txtl1type.setVisibility(View.VISIBLE);
                                                             tvl1type.setVisibility(View.VISIBLE);
                                                             txtl2power.setVisibility(View.VISIBLE);
                                                             tvl2power.setVisibility(View.VISIBLE);
                                                             txtl2type.setVisibility(View.VISIBLE);
                                                             tvl2type.setVisibility(View.VISIBLE);
                                                             txtl3power.setVisibility(View.VISIBLE);
                                                             tvl3power.setVisibility(View.VISIBLE);
                                                             txtl3type.setVisibility(View.VISIBLE);
                                                             tvl3type.setVisibility(View.VISIBLE);
                                                             txtlmcount.setVisibility(View.GONE);
                                                             txtlmpower.setVisibility(View.GONE);
                                                             tvlmcount.setVisibility(View.GONE);
                                                             tvlmpower.setVisibility(View.GONE);
                                                             txtlmtype.setVisibility(View.GONE);
                                                             tvlmtype.setVisibility(View.GONE);
                                                         } else if (txtlcount.getSelectedItem().toString().equals("Multiple") &&
                                                                 (txtpstatus.getSelectedItem().toString().equals("OK") ||
                                                                         txtpstatus.getSelectedItem().toString().equals("Damaged"))) {
                                                             // With "Multiple", the single-light rows are hidden
                                                             // and the group's count, type and power rows are
                                                             // shown instead.
                                                             txtl1power.setVisibility(View.GONE);
                                                             tvl1power.setVisibility(View.GONE);
                                                             txtl1type.setVisibility(View.GONE);
                                                             tvl1type.setVisibility(View.GONE);
                                                             txtl2power.setVisibility(View.GONE);
                                                             tvl2power.setVisibility(View.GONE);
                                                             txtl2type.setVisibility(View.GONE);
                                                             tvl2type.setVisibility(View.GONE);
                                                             txtl3power.setVisibility(View.GONE);
                                                             tvl3power.setVisibility(View.GONE);
                                                             txtl3type.setVisibility(View.GONE);
                                                             tvl3type.setVisibility(View.GONE);
                                                             txtlmcount.setVisibility(View.VISIBLE);
                                                             txtlmpower.setVisibility(View.VISIBLE);
                                                             tvlmcount.setVisibility(View.VISIBLE);
                                                             tvlmpower.setVisibility(View.VISIBLE);
                                                             txtlmtype.setVisibility(View.VISIBLE);
                                                             tvlmtype.setVisibility(View.VISIBLE);
                                                         } else {
                                                             txtl1power.setVisibility(View.GONE);
                                                             tvl1power.setVisibility(View.GONE);
                                                             txtl1type.setVisibility(View.GONE);
                                                             tvl1type.setVisibility(View.GONE);
                                                             txtl2power.setVisibility(View.GONE);
                                                             tvl2power.setVisibility(View.GONE);
                                                             txtl2type.setVisibility(View.GONE);
                                                             tvl2type.setVisibility(View.GONE);
                                                             txtl3power.setVisibility(View.GONE);
                                                             tvl3power.setVisibility(View.GONE);
                                                             txtl3type.setVisibility(View.GONE);
                                                             tvl3type.setVisibility(View.GONE);
                                                             txtlmcount.setVisibility(View.GONE);
                                                             txtlmpower.setVisibility(View.GONE);
                                                             tvlmcount.setVisibility(View.GONE);
                                                             tvlmpower.setVisibility(View.GONE);
                                                             txtlmtype.setVisibility(View.GONE);
                                                             tvlmtype.setVisibility(View.GONE);
                                                         }
                                                     }
                                                     else
                                                     {
                                                         txtl1power.setVisibility(View.GONE);
                                                         tvl1power.setVisibility(View.GONE);
                                                         txtl1type.setVisibility(View.GONE);
                                                         tvl1type.setVisibility(View.GONE);
                                                         txtl2power.setVisibility(View.GONE);
                                                         tvl2power.setVisibility(View.GONE);
                                                         txtl2type.setVisibility(View.GONE);
                                                         tvl2type.setVisibility(View.GONE);
                                                         txtl3power.setVisibility(View.GONE);
                                                         tvl3power.setVisibility(View.GONE);
                                                         txtl3type.setVisibility(View.GONE);
                                                         tvl3type.setVisibility(View.GONE);
                                                         txtlmcount.setVisibility(View.GONE);
                                                         txtlmpower.setVisibility(View.GONE);
                                                         tvlmcount.setVisibility(View.GONE);
                                                         tvlmpower.setVisibility(View.GONE);
                                                         txtlmtype.setVisibility(View.GONE);
                                                         tvlmtype.setVisibility(View.GONE);
                                                     }
                                                 }

                                                 @Override
                                                 public void onNothingSelected(AdapterView<?> parent) {
                                                     // Another interface callback
                                                 }
                                             }
        );

        // Repeats the light-row part of the status listener, so the visible rows match the pair no
        // matter which spinner changed last. Unlike that listener, it leaves connection, lamp
        // condition and arm length alone and does not reset the power spinners.
        txtlcount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (txtlcount.getSelectedItem().toString().equals("1") &&
                        (txtpstatus.getSelectedItem().toString().equals("OK") ||
                                txtpstatus.getSelectedItem().toString().equals("Damaged"))) {
                    txtl1power.setVisibility(View.VISIBLE);
                    tvl1power.setVisibility(View.VISIBLE);
                    txtl1type.setVisibility(View.VISIBLE);
                    tvl1type.setVisibility(View.VISIBLE);
                    txtl2power.setVisibility(View.GONE);
                    tvl2power.setVisibility(View.GONE);
                    txtl2type.setVisibility(View.GONE);
                    tvl2type.setVisibility(View.GONE);
                    txtl3power.setVisibility(View.GONE);
                    tvl3power.setVisibility(View.GONE);
                    txtl3type.setVisibility(View.GONE);
                    tvl3type.setVisibility(View.GONE);
                    txtlmcount.setVisibility(View.GONE);
                    txtlmpower.setVisibility(View.GONE);
                    tvlmcount.setVisibility(View.GONE);
                    tvlmpower.setVisibility(View.GONE);
                    txtlmtype.setVisibility(View.GONE);
                    tvlmtype.setVisibility(View.GONE);
                } else if (txtlcount.getSelectedItem().toString().equals("2") &&
                        (txtpstatus.getSelectedItem().toString().equals("OK") ||
                                txtpstatus.getSelectedItem().toString().equals("Damaged"))) {
                    txtl1power.setVisibility(View.VISIBLE);
                    tvl1power.setVisibility(View.VISIBLE);
                    txtl1type.setVisibility(View.VISIBLE);
                    tvl1type.setVisibility(View.VISIBLE);
                    txtl2power.setVisibility(View.VISIBLE);
                    tvl2power.setVisibility(View.VISIBLE);
                    txtl2type.setVisibility(View.VISIBLE);
                    tvl2type.setVisibility(View.VISIBLE);
                    txtl3power.setVisibility(View.GONE);
                    tvl3power.setVisibility(View.GONE);
                    txtl3type.setVisibility(View.GONE);
                    tvl3type.setVisibility(View.GONE);
                    txtlmcount.setVisibility(View.GONE);
                    txtlmpower.setVisibility(View.GONE);
                    tvlmcount.setVisibility(View.GONE);
                    tvlmpower.setVisibility(View.GONE);
                    txtlmtype.setVisibility(View.GONE);
                    tvlmtype.setVisibility(View.GONE);
                } else if (txtlcount.getSelectedItem().toString().equals("3") &&
                        (txtpstatus.getSelectedItem().toString().equals("OK") ||
                                txtpstatus.getSelectedItem().toString().equals("Damaged"))) {
                    txtl1power.setVisibility(View.VISIBLE);
                    tvl1power.setVisibility(View.VISIBLE);
                    txtl1type.setVisibility(View.VISIBLE);
                    tvl1type.setVisibility(View.VISIBLE);
                    txtl2power.setVisibility(View.VISIBLE);
                    tvl2power.setVisibility(View.VISIBLE);
                    txtl2type.setVisibility(View.VISIBLE);
                    tvl2type.setVisibility(View.VISIBLE);
                    txtl3power.setVisibility(View.VISIBLE);
                    tvl3power.setVisibility(View.VISIBLE);
                    txtl3type.setVisibility(View.VISIBLE);
                    tvl3type.setVisibility(View.VISIBLE);
                    txtlmcount.setVisibility(View.GONE);
                    txtlmpower.setVisibility(View.GONE);
                    tvlmcount.setVisibility(View.GONE);
                    tvlmpower.setVisibility(View.GONE);
                    txtlmtype.setVisibility(View.GONE);
                    tvlmtype.setVisibility(View.GONE);
                } else if (txtlcount.getSelectedItem().toString().equals("Multiple") &&
                        (txtpstatus.getSelectedItem().toString().equals("OK") ||
                                txtpstatus.getSelectedItem().toString().equals("Damaged"))) {
                    txtl1power.setVisibility(View.GONE);
                    tvl1power.setVisibility(View.GONE);
                    txtl1type.setVisibility(View.GONE);
                    tvl1type.setVisibility(View.GONE);
                    txtl2power.setVisibility(View.GONE);
                    tvl2power.setVisibility(View.GONE);
                    txtl2type.setVisibility(View.GONE);
                    tvl2type.setVisibility(View.GONE);
                    txtl3power.setVisibility(View.GONE);
                    tvl3power.setVisibility(View.GONE);
                    txtl3type.setVisibility(View.GONE);
                    tvl3type.setVisibility(View.GONE);
                    txtlmcount.setVisibility(View.VISIBLE);
                    txtlmpower.setVisibility(View.VISIBLE);
                    tvlmcount.setVisibility(View.VISIBLE);
                    tvlmpower.setVisibility(View.VISIBLE);
                    txtlmtype.setVisibility(View.VISIBLE);
                    tvlmtype.setVisibility(View.VISIBLE);
                } else {
                    txtl1power.setVisibility(View.GONE);
                    tvl1power.setVisibility(View.GONE);
                    txtl1type.setVisibility(View.GONE);
                    tvl1type.setVisibility(View.GONE);
                    txtl2power.setVisibility(View.GONE);
                    tvl2power.setVisibility(View.GONE);
                    txtl2type.setVisibility(View.GONE);
                    tvl2type.setVisibility(View.GONE);
                    txtl3power.setVisibility(View.GONE);
                    tvl3power.setVisibility(View.GONE);
                    txtl3type.setVisibility(View.GONE);
                    tvl3type.setVisibility(View.GONE);
                    txtlmcount.setVisibility(View.GONE);
                    txtlmpower.setVisibility(View.GONE);
                    tvlmcount.setVisibility(View.GONE);
                    tvlmpower.setVisibility(View.GONE);
                    txtlmtype.setVisibility(View.GONE);
                    tvlmtype.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        txtl1type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Chooses the power list from the type. "LED" with a count of 1, 2 or 3 gets lpow,
                // and "Conventional" gets cpow. Anything else, such as "LED" with count "Multiple"
                // or "No Selection", gets npow. Setting an adapter replaces the power spinner's
                // list.
                if (txtl1type.getSelectedItem().toString().equals("LED") &&
                        (txtlcount.getSelectedItem().toString().equals("1") || txtlcount.getSelectedItem().toString().equals("2") || txtlcount.getSelectedItem().toString().equals("3"))) {
                    txtl1power.setAdapter(lpow);
                } else if (txtl1type.getSelectedItem().toString().equals("Conventional")) {
                    txtl1power.setAdapter(cpow);
                } else {
                    txtl1power.setAdapter(npow);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        txtl2type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Same rule as light 1, applied to light 2's power spinner.
                if (txtl2type.getSelectedItem().toString().equals("LED") &&
                        (txtlcount.getSelectedItem().toString().equals("1") || txtlcount.getSelectedItem().toString().equals("2") || txtlcount.getSelectedItem().toString().equals("3"))) {
                    txtl2power.setAdapter(lpow);
                } else if (txtl2type.getSelectedItem().toString().equals("Conventional")) {
                    txtl2power.setAdapter(cpow);
                } else {
                    txtl2power.setAdapter(npow);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        txtl3type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Same rule as light 1, applied to light 3's power spinner.
                if (txtl3type.getSelectedItem().toString().equals("LED") &&
                        (txtlcount.getSelectedItem().toString().equals("1") || txtlcount.getSelectedItem().toString().equals("2") || txtlcount.getSelectedItem().toString().equals("3"))) {
                    txtl3power.setAdapter(lpow);
                } else if (txtl3type.getSelectedItem().toString().equals("Conventional")) {
                    txtl3power.setAdapter(cpow);
                } else {
                    txtl3power.setAdapter(npow);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        txtlmtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // No light-count test here, because the group's type row is shown only for
                // "Multiple"; "LED" alone selects lpow.
                if (txtlmtype.getSelectedItem().toString().equals("LED")) {
                    txtlmpower.setAdapter(lpow);
                } else if (txtlmtype.getSelectedItem().toString().equals("Conventional")) {
                    txtlmpower.setAdapter(cpow);
                } else {
                    txtlmpower.setAdapter(npow);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {

                    // Save checks run in a fixed order and stop at the first failure with an
                    // alert. Pole number and ward must be non-empty, and a single space passes.
                    // Then pole type, wiring, status, road width, lanes and bracket status must
                    // differ from "No Selection".
                    if(txtPName.getText().toString().equals("")) {
                        showAlert("Pls fill pole number!");
                        return;
                    }
                    if (txtward.getText().toString().equals("")) {
                        showAlert("Pls fill ward!");
                        return;
                    }

                    if (txtptype.getSelectedItem().toString().equals("No Selection")) {
                        showAlert("Pls select Pole Type");
                        return;
                    }
                    if (txtpwire.getSelectedItem().toString().equals("No Selection")) {
                        showAlert("Pls select Pole Wiring");
                        return;
                    }
                    if (txtpstatus.getSelectedItem().toString().equals("No Selection")) {
                        showAlert("Pls select Pole Status");
                        return;
                    }
                if (txtrwidth.getSelectedItem().toString().equals("No Selection")) {
                    showAlert("Pls select Road Width");
                    return;
                }
                if (txtlanes.getSelectedItem().toString().equals("No Selection")) {
                    showAlert("Pls select Lanes");
                    return;
                }
                if (txtbstatus.getSelectedItem().toString().equals("No Selection")) {
                    showAlert("Pls select Bracket Status");
                    return;
                }
                // Arm length, lamp condition and connection are required only when status is OK or
                // Damaged, the same statuses for which the status listener shows them.
                if (txtal.getSelectedItem().toString().equals("No Selection") &&
                        (txtpstatus.getSelectedItem().toString().equals("OK") ||
                                txtpstatus.getSelectedItem().toString().equals("Damaged"))) {
                    showAlert("Pls select Arm Length");
                    return;
                }
                if (txtlcon.getSelectedItem().toString().equals("No Selection")&&
                        (txtpstatus.getSelectedItem().toString().equals("OK") ||
                                txtpstatus.getSelectedItem().toString().equals("Damaged"))) {
                    showAlert("Pls select Lamp Condition");
                    return;
                }
                if (txtconne.getSelectedItem().toString().equals("No Selection")&&
                        (txtpstatus.getSelectedItem().toString().equals("OK") ||
                                txtpstatus.getSelectedItem().toString().equals("Damaged"))) {
                    showAlert("Pls select Connection");
                    return;
                }
                // Light count is required for every status, including Missing. The per-count
                // checks below apply only to OK or Damaged. For each light, power is checked
                // before type, so a form missing both reports the power first.
                if (txtlcount.getSelectedItem().toString().equals("No Selection")) {
                    showAlert("Pls select Light Count");
                    return;
                }
                else
                {
                    if (txtlcount.getSelectedItem().toString().equals("1")&&
                            (txtpstatus.getSelectedItem().toString().equals("OK") ||
                                    txtpstatus.getSelectedItem().toString().equals("Damaged"))) {
                        if (txtl1power.getSelectedItem().toString().equals("No Selection")) {
                            showAlert("Pls select Light 1 Power");
                            return;
                        }
                        if (txtl1type.getSelectedItem().toString().equals("No Selection")) {
                            showAlert("Pls select Light 1 Type");
                            return;
                        }

                    } else if (txtlcount.getSelectedItem().toString().equals("2")&&
                            (txtpstatus.getSelectedItem().toString().equals("OK") ||
                                    txtpstatus.getSelectedItem().toString().equals("Damaged"))) {
                        if (txtl1power.getSelectedItem().toString().equals("No Selection")) {
                            showAlert("Pls select Light 1 Power");
                            return;
                        }
                        if (txtl1type.getSelectedItem().toString().equals("No Selection")) {
                            showAlert("Pls select Light 1 Type");
                            return;
                        }
                        if (txtl2power.getSelectedItem().toString().equals("No Selection")) {
                            showAlert("Pls select Light 2 Power");
                            return;
                        }
                        if (txtl2type.getSelectedItem().toString().equals("No Selection")) {
                            showAlert("Pls select Light 2 Type");
                            return;
                        }

                    } else if (txtlcount.getSelectedItem().toString().equals("3")&&
                            (txtpstatus.getSelectedItem().toString().equals("OK") ||
                                    txtpstatus.getSelectedItem().toString().equals("Damaged"))) {
                        if (txtl1power.getSelectedItem().toString().equals("No Selection")) {
                            showAlert("Pls select Light 1 Power");
                            return;
                        }
                        if (txtl1type.getSelectedItem().toString().equals("No Selection")) {
                            showAlert("Pls select Light 1 Type");
                            return;
                        }
                        if (txtl2power.getSelectedItem().toString().equals("No Selection")) {
                            showAlert("Pls select Light 2 Power");
                            return;
                        }
                        if (txtl2type.getSelectedItem().toString().equals("No Selection")) {
                            showAlert("Pls select Light 2 Type");
                            return;
                        }
                        if (txtl3power.getSelectedItem().toString().equals("No Selection")) {
                            showAlert("Pls select Light 3 Power");
                            return;
                        }
                        if (txtl3type.getSelectedItem().toString().equals("No Selection")) {
                            showAlert("Pls select Light 3 Type");
                            return;
                        }

                    } else if (txtlcount.getSelectedItem().toString().equals("Multiple")&&
                            (txtpstatus.getSelectedItem().toString().equals("OK") ||
                                    txtpstatus.getSelectedItem().toString().equals("Damaged"))) {
                        // The group count is free text. Any non-empty entry passes, and it is not
                        // checked to be a number.
                        if (txtlmcount.getText().toString().equals("")) {
                            showAlert("Pls select Multiple Light Count");
                            return;
                        }
                        if (txtlmtype.getSelectedItem().toString().equals("No Selection")) {
                            showAlert("Pls select Light Multiple Type");
                            return;
                        }
                        if (txtlmpower.getSelectedItem().toString().equals("No Selection")) {
                            showAlert("Pls select Multiple Light Power");
                            return;
                        }
                    }


                }

                    // The provider view must read exactly "gps", as the last broadcast writes it.
                    // A fix from another provider blocks saving even when it is recent and
                    // accurate.
                    if(!txtpo.getText().toString().equals("gps"))
                    {
                        showAlert("Waiting for GPS Signal");
                        return;
                    }
                    SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    timestamp = s.format(new Date());
                    // The coordinate views are filled by TrackGPS or by broadcasts; empty text
                    // means neither has produced a value.
                    if (txtlon.getText().toString().equals("") || txtlat.getText().toString().equals("")) {

                        showAlert("Location coordinates not captured. Pls try again after some time");
                        return;
                    }
                    // Both URIs must be set. onActivityResult clears the URI of a capture that is
                    // cancelled or fails.
                    if (fileUri1 == null) {
                        showAlert("Pls capture Light picture !");
                        return;
                    }
                    if (fileUri2 == null) {
                        showAlert("Pls capture Pole No. picture !");
                        return;
                    }

                    // This path goes into the Pole. The file behind it is overwritten with the
                    // combined image a few steps later.
                    filePath1 = mCurrentPhoto1;
                    // Hidden while saving. On success the activity finishes; on a failure the catch
                    // below shows it again.
                    ((View) btnUpload.getParent()).setVisibility(View.INVISIBLE);

                    // Only the slots for the chosen count are read. For "2", l1pow and l2pow take
                    // the power spinners' texts, and l3pow and lmpow keep their current values.
                    if (txtlcount.getSelectedItem().toString().equals("1")) {
                        l1pow = txtl1power.getSelectedItem().toString();
                    } else if (txtlcount.getSelectedItem().toString().equals("2")) {

                        l1pow = txtl1power.getSelectedItem().toString();
                        l2pow = txtl2power.getSelectedItem().toString();
                    } else if (txtlcount.getSelectedItem().toString().equals("3")) {

                        l1pow = txtl1power.getSelectedItem().toString();
                        l2pow = txtl2power.getSelectedItem().toString();
                        l3pow = txtl3power.getSelectedItem().toString();
                    } else if (txtlcount.getSelectedItem().toString().equals("Multiple"))

                    {
                        lmpow = txtlmpower.getSelectedItem().toString();
                    }
                    // Render the location/name/pole text into a bitmap to stamp onto the photo
                    txtEmbed.setSingleLine(false);
                    // Three lines, each ended by a newline: the address from txtLoc, the name
                    // shown in txtName, and the pole number.
                    txtEmbed.setText(txtLoc.getText().toString() + "\n" + txtName.getText().toString() + "\n" + txtPName.getText().toString() + "\n");
                    // Measuring with UNSPECIFIED specs and laying out at the origin sizes the view
                    // to its full text. The drawing cache is then built at that size rather than
                    // the size set by the screen layout.
                    txtEmbed.setDrawingCacheEnabled(true);
                    txtEmbed.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    txtEmbed.layout(0, 0, txtEmbed.getMeasuredWidth(), txtEmbed.getMeasuredHeight());

                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inSampleSize = 8;

                    // createBitmap copies the cache, so bmp holds the text image on its own after
                    // the view's cache changes.
                    bmp = Bitmap.createBitmap(txtEmbed.getDrawingCache());

                    // Both photos are decoded at 1/8 size per side, as the previews are. The combined
                    // bitmap is as wide as both together; for example, two 4000x3000 photos give
                    // 1000x375 pixels.
                    Bitmap bitmap1 = BitmapFactory.decodeFile(mCurrentPhoto1, opt);
                    Bitmap bitmap2 = BitmapFactory.decodeFile(mCurrentPhoto2, opt);

                    // Photo 1 goes on the left and photo 2 on the right, with the text image over
                    // photo 1's top-left corner.
                    Bitmap bitmap3 = combineImages(bitmap1, bitmap2, bmp);

                    // The combined JPEG, at quality 100, replaces photo 1's full-size file at the
                    // same path; photo 2's file is left as it was. If either photo cannot be
                    // decoded, the null bitmap makes combineImages throw, and the catch below
                    // handles it.
                    FileOutputStream out1 = new FileOutputStream(mCurrentPhoto1);
                    bitmap3.compress(Bitmap.CompressFormat.JPEG, 100, out1);
                    out1.close();
                    // Every argument is a string, so their order alone ties each value to its Pole
                    // field. "FALSE" is a fixed value, and the network label is passed with its
                    // generation suffix.
                    Pole p1 = new Pole(txtName.getText().toString(), id, txtPName.getText().toString(), filePath1, txtlat.getText().toString(), txtlon.getText().toString(), user, txtLoc.getText().toString(), txtptype.getSelectedItem().toString(), txtpstatus.getSelectedItem().toString(), txtrwidth.getSelectedItem().toString(), txtlanes.getSelectedItem().toString(), txtal.getSelectedItem().toString(), txtward.getText().toString(),  txtconne.getSelectedItem().toString(), txtbstatus.getSelectedItem().toString(), txtlcount.getSelectedItem().toString(), txtl1type.getSelectedItem().toString(), l1pow, txtl2type.getSelectedItem().toString(), l2pow, txtl3type.getSelectedItem().toString(), l3pow, txtlmcount.getText().toString(), txtlmtype.getSelectedItem().toString(), lmpow, txtlcon.getSelectedItem().toString(), txtac.getText().toString(),txtts.getText().toString(),txtpo.getText().toString(),"FALSE",txtNw.getText().toString(),timestamp,txtRemarks.getText().toString(),txtpwire.getSelectedItem().toString());
                    // After the row is added, the list screen opens for the same fid. finish()
                    // removes this form from the back stack, so Back does not return to a saved
                    // form.
                    db.addPole(p1);
                    Intent intent = new Intent(getApplicationContext(), ViewPoles.class);
                    intent.putExtra("fid", id);
                    startActivity(intent);
                    finish();

                }
                catch (Exception ex)
                {
                    // Any failure while saving, such as file I/O, decoding or a spinner with no
                    // selected item, ends here as a toast instead of closing the form, and Save
                    // shows again for another try.
                    Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                    ((View) btnUpload.getParent()).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Clears focus from whichever of the six text views holds it. It is called when any spinner is
     * touched and right after a capture starts.
     */
    private void disableAll()
    {
        if (txtName.hasFocus())
            txtName.clearFocus();
        if (txtPName.hasFocus())
            txtPName.clearFocus();
        if (txtRemarks.hasFocus())
            txtRemarks.clearFocus();
        if (txtward.hasFocus())
            txtward.clearFocus();
        if (txtLoc.hasFocus())
            txtLoc.clearFocus();
        if (txtlmcount.hasFocus())
            txtlmcount.clearFocus();

    }


    /**
     * Displaying captured image/video on the screen
     */

    private void previewMedia(boolean isImage) {
        // Checking whether captured media is image or video
        if (isImage) {
            // The image branch shows both previews at one eighth per side, for example 3264x2448
            // down to 408x306, decoded from filePath1 and filePath2. A path that cannot be decoded
            // gives null, which empties that view.
            imgPreview1.setVisibility(View.VISIBLE);
            imgPreview2.setVisibility(View.VISIBLE);
            vidPreview.setVisibility(View.GONE);
            // downsample to limit memory use

            BitmapFactory.Options options1 = new BitmapFactory.Options();
            options1.inSampleSize = 8;
            Bitmap bitmap1 = BitmapFactory.decodeFile(filePath1, options1);

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = 8;
            Bitmap bitmap2 = BitmapFactory.decodeFile(filePath2, options2);

            imgPreview1.setImageBitmap(bitmap1);
            imgPreview2.setImageBitmap(bitmap2);

        } else {
            // The video branch hides the first image view and plays the file at filePath1 in
            // vidPreview.
            imgPreview1.setVisibility(View.GONE);
            vidPreview.setVisibility(View.VISIBLE);
            vidPreview.setVideoPath(filePath1);
            // start playing
            vidPreview.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Confirmation before leaving. OK finishes without saving. Cancel, Back or a tap outside
        // only dismiss the dialog, because it is cancelable.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to leave this form? All unsaved data will be lost").setTitle("")
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        PoleAdder.this.finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Decodes a file at full size on a background thread and shows it in imgPreview1 when done. An
     * exception during decoding yields null, which clears that preview.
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
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            imgPreview1.setImageBitmap(bitmap);
        }

    }

    /* Location service code */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Handles "GPSLocationUpdates" broadcasts. It reads the Location stored under "Location"
        // inside the Bundle extra of the same name, then copies its coordinates, accuracy, time
        // and provider into the views and fields. The capture gates and the save handler read what
        // it leaves behind.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            Bundle b = intent.getBundleExtra("Location");
            lastKnownLoc = b.getParcelable("Location");
            // A broadcast without a Location leaves every view and field as it was, including
            // lastLocationTime.
            if (lastKnownLoc != null) {
                txtlat.setText(String.valueOf(lastKnownLoc.getLatitude()));
                txtlon.setText(String.valueOf(lastKnownLoc.getLongitude()));
                longitude = lastKnownLoc.getLongitude();
                latitude = lastKnownLoc.getLatitude();
                txtac.setText(String.valueOf(lastKnownLoc.getAccuracy()));
                // The view shows the fix's own time in the device's default time zone, not the
                // time the broadcast arrived.
                txtts.setText(new Date(lastKnownLoc.getTime()).toString());
                // Provider name of the fix; the save handler accepts only "gps".
                txtpo.setText(lastKnownLoc.getProvider());
                // Timestamp is a Date subclass. Only getTime is read from it, so its nanosecond
                // part plays no role.
                lastLocationTime = new Timestamp(lastKnownLoc.getTime());
                // Reported accuracy in meters; the capture buttons refuse any value above 15.
                accuracy = lastKnownLoc.getAccuracy();
            }
        }
    };

    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, final Bundle resultData) {

            // Result code 0 carries the address text under the RESULT_DATA_KEY extra. It is shown
            // in txtLoc on the main thread, where the save handler later reads it for the photo
            // stamp and the record. Any other code leaves txtLoc unchanged.
            if (resultCode == 0) {
                Address address = resultData.getParcelable("alnoto.com.jsr530.RESULT_ADDRESS");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        txtLoc.setText(resultData.getString("alnoto.com.jsr530.RESULT_DATA_KEY"));
                    }
                });
            } else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        }
    }

    /**
     * Check camera availability in mobile
     */
    private boolean isDeviceSupportCamera() {
        // FEATURE_CAMERA reports a camera facing away from the screen. Without it, captureImage
        // shows a toast and starts no capture.
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * The dialog is not cancelable, so only OK closes it. show() returns at once, so each caller
     * returns right after calling this to stop its handler.
     */
    private void showAlert(String p) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(p).setTitle("")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Places c and s side by side and draws d over the top-left corner
    public Bitmap combineImages(Bitmap c, Bitmap s, Bitmap d) {
        // The output is as wide as both inputs together and as tall as the taller one. Example: c
        // at 500x375 and s at 375x500 give 875x500, with c at x 0 and s at x 500; no photo is
        // drawn in the strip below c. The RGB_565 config has no alpha channel.
        Bitmap cs = null;

        int width, height = 0;

        width = c.getWidth() + s.getWidth();
        if (c.getHeight() >= s.getHeight()) {
            height = c.getHeight();
        } else {
            height = s.getHeight();
        }


        int newx = height / 3;

        int newy = width / 3;

        cs = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas comboImage = new Canvas(cs);

        comboImage.drawBitmap(c, 0f, 0f, null);
        // d is drawn after c, so the text covers photo 1's top-left corner. s is drawn after d, so
        // any part of d wider than c is hidden under photo 2.
        comboImage.drawBitmap(d, 0f, 0f, null);

        // s starts at x equal to c's width, directly beside c with no gap.
        comboImage.drawBitmap(s, c.getWidth(), 0f, null);

        return cs;
    }


    /**
     * Stores both photos' file urls, paths and flags across recreation
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys must match the ones read in onRestoreInstanceState.
        super.onSaveInstanceState(outState);

        // Saves the URIs, paths, done flags and pending photo number. If the activity is recreated
        // while the camera is open, onActivityResult can still match the result and preview the
        // right file.
        outState.putParcelable("file_uri", fileUri1);
        outState.putParcelable("file_uri2", fileUri2);
        outState.putString("photo1", mCurrentPhoto1);
        outState.putString("photo2", mCurrentPhoto2);
        outState.putInt("flag1", photoFlag1);
        outState.putInt("flag2", photoFlag2);
        outState.putInt("current", currentPhoto);
    }

    /**
     * Here we restore the file urls, paths and flags again
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Missing keys come back as null for the URIs and paths and 0 for the ints, the same
        // values as a fresh form.
        super.onRestoreInstanceState(savedInstanceState);

        // get the file url
        fileUri1 = savedInstanceState.getParcelable("file_uri");
        fileUri2 = savedInstanceState.getParcelable("file_uri2");
        mCurrentPhoto1 = savedInstanceState.getString("photo1");
        mCurrentPhoto2 = savedInstanceState.getString("photo2");
        photoFlag1 = savedInstanceState.getInt("flag1");
        photoFlag2 = savedInstanceState.getInt("flag2");
        currentPhoto = savedInstanceState.getInt("current");
    }


    /**
     * Any photoNum other than 1 records the path as photo 2. A null file, for example when the
     * directory cannot be created, throws here. The authority must match the app's declared
     * FileProvider.
     */
    public Uri getOutputMediaFileUri(int type, int photoNum) {
        // getOutputMediaFile builds a time-based name on each call. The path is stored before the
        // URI is made, so onActivityResult decodes the file the camera was told to write.
        File file = getOutputMediaFile(type);
        if(photoNum==1)
            mCurrentPhoto1 = file.getAbsolutePath();
        else
            mCurrentPhoto2 = file.getAbsolutePath();
        // The camera receives this content URI as EXTRA_OUTPUT, not the raw file path.
        return FileProvider.getUriForFile(this, "alnoto.com.JSRMoga.provider", file);
    }

    private void captureImage(int photoNum) {
        // setFlags replaces any existing flags, leaving only read permission on the URI for the
        // receiving app.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            if (isDeviceSupportCamera()) {
                if (photoNum == 1) {
                    // The URI and currentPhoto are set before launch, so onActivityResult knows
                    // which photo the result is for.
                    fileUri1 = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, 1);
                    currentPhoto = 1;
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri1);
                    // Photo 1 only: a fresh TrackGPS reading overwrites the coordinate views. The
                    // saved coordinates are whichever of this reading or a later broadcast wrote
                    // last. The same point goes to GeoAddressIntentService, whose answer fills
                    // txtLoc through mResultReceiver.
                    gps = new TrackGPS(this);
                    if (gps.canGetLocation()) // gps enabled} // return boolean true/false
                    {
                        longitude = gps.getLongitude(); // returns longitude
                        latitude = gps.getLatitude(); // returns latitude
                        txtlat.setText(Double.toString(latitude));
                        txtlon.setText(Double.toString(longitude));
                        // The intent carries the receiver, fetch type, latitude and longitude
                        // under the service's extra keys; the reply comes back through
                        // AddressResultReceiver.onReceiveResult.
                        Intent mIntent = new Intent(this, GeoAddressIntentService.class);
                        mIntent.putExtra("alnoto.com.jsr530.RECEIVER", mResultReceiver);
                        mIntent.putExtra("alnoto.com.jsr530.FETCH_TYPE_EXTRA", fetchType);
                        mIntent.putExtra("alnoto.com.jsr530.LOCATION_LATITUDE_DATA_EXTRA", latitude);
                        mIntent.putExtra("alnoto.com.jsr530.LOCATION_LONGITUDE_DATA_EXTRA", longitude);
                        startService(mIntent);
                    } else {
                        // can't get location
                        // GPS or Network is not enabled
                        // Ask user to enable GPS/network in settings
                        gps.showSettingsAlert();
                    }

                    // The camera starts whether or not a location was available.
                    startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
                } else {
                    // Photo 2 gets no location refresh and no address request.
                    fileUri2 = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, 2);
                    currentPhoto = 2;
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri2);
                    startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
                }
            } else {
                // Without a camera, only a toast appears; no URI, path or currentPhoto changes.
                Toast.makeText(getApplicationContext(),
                        "Sorry! Your device doesn't support camera",
                        Toast.LENGTH_LONG).show();
            }
        }
        catch(Exception ex)
        {
            // Any exception ends in a toast, such as a null file when the folder cannot be
            // created. The throw comes before the assignment, so the photo's URI and path keep
            // their earlier values.
            Toast.makeText(getApplicationContext(),
                    ex.toString(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * returning image / video
     */
    private static File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // If mkdirs fails, null is returned, and getOutputMediaFileUri then throws when it
            // reads the path.
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "Oops! Failed create "
                        + "Android File Upload" + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Receiving activity result method will be called after closing the camera
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked; currentPhoto decides which photo a successful result
        // belongs to. A photo whose flag is already 1 is not previewed again. Each success hides
        // its capture button, so a previewed photo cannot be retaken from this form.
        if (resultCode == RESULT_OK) {
            // successfully captured the image

            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Previews are decoded at one eighth per side, the same scale the save handler uses.
            opt.inSampleSize = 8;
            if (mCurrentPhoto1 != null && photoFlag1 == 0&& currentPhoto==1) {
                imgPreview1.setVisibility(View.VISIBLE);
                Bitmap bitmap1 = BitmapFactory.decodeFile(mCurrentPhoto1, opt);
                photoFlag1 = 1;
                imgPreview1.setImageBitmap(bitmap1);
                btnCapturePictureOpen.setVisibility(View.INVISIBLE);
            }
            if (mCurrentPhoto2 != null && photoFlag2 == 0&& currentPhoto==2) {
                // This branch also makes imgPreview1 visible, so both preview slots show once
                // photo 2 is in.
                imgPreview1.setVisibility(View.VISIBLE);
                imgPreview2.setVisibility(View.VISIBLE);
                Bitmap bitmap2 = BitmapFactory.decodeFile(mCurrentPhoto2, opt);
                photoFlag2 = 1;
                imgPreview2.setImageBitmap(bitmap2);
                btnCapturePictureClose.setVisibility(View.INVISIBLE);
            }
        } else if (resultCode == RESULT_CANCELED) {
            // user cancelled Image capture
            if (photoFlag1!=1&&currentPhoto==1){
                fileUri1 = null;

            }
            if (photoFlag2!=1&&currentPhoto==2){
                fileUri2 = null;

            }
            Toast.makeText(getApplicationContext(),
                    "User cancelled image capture", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // failed to capture image
            if (photoFlag1!=1&&currentPhoto==1)
                fileUri1 = null;
            if (photoFlag2!=1&&currentPhoto==2)
                fileUri2 = null;
            Toast.makeText(getApplicationContext(),
                    "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                    .show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for location broadcasts again each time the form comes back to the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("GPSLocationUpdates"));
    }

    @Override
    protected void onPause() {
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // Unregistering before super.onPause stops broadcasts from updating the views while the
        // form is not in the foreground.
        super.onPause();
    }
}
