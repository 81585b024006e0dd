/*
 * Uploads every locally unsynced survey point to the server one at a time, as a started service
 * that reports progress through notifications. onStartCommand loads the unsynced points from
 * DatabaseHandler, builds an ongoing progress notification with a Stop action and a second one for
 * the final summary, then runs the first UploadPointToServer task. Each task posts one point as a
 * multipart request on a background thread. Its onPostExecute marks the point synced on a success
 * reply, advances indx and starts the next task through setPoint until the list is done. The
 * shared field uploadstatus tells onDestroy whether the run ended normally, on error, or was
 * stopped midway.
 */
package alnoto.com.JSRMoga;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class foregroundservice extends Service {

    // Static String to differentiate log entries from other apps

    private static final String LOG_TAG = "foregroundservice";


    /**
     * Progress notification, shown under ID (100) and carrying the Stop action. Its text and
     * progress bar are rewritten as each point is sent.
     */
    Notification.Builder notificationBuilder;
    /**
     * Summary notification, posted under ID+1 (101) once the run finishes or is cancelled, after
     * the progress notification has been removed.
     */
    Notification.Builder notificationBuilder1;
    NotificationManager notificationManager;
    Notification.Action action;
    /**
     * One style object is shared by both builders, and setPoint's catch writes the exception text
     * into it.
     */
    Notification.BigTextStyle bigText;

// Unique identifier for the notification

    protected static final int ID = 100;

    DatabaseHandler db1;

    /**
     * Current task. It is replaced for each point because an AsyncTask instance can be executed
     * only once, and onDestroy cancels whichever one is current.
     */
    private UploadPointToServer upload;
    private List<Point> PointList = new ArrayList<Point>();
   /**
    * Point being uploaded by the current task. uploadFile reads it off the main thread, and
    * onPostExecute uses its id to mark it synced before setPoint reassigns it.
    */
   private Point point;

    /**
     * 0 while uploading, 1 after a normal finish or an empty list, 2 after an error stop.
     * onDestroy posts the cancelled summary only for 0, and onPostExecute ignores a task that
     * ended with 2.
     */
    int uploadstatus;

    /**
     * Byte length of the current request body. It is set in the background before the request is
     * sent and read by the progress listener to turn bytes sent into a percentage.
     */
    long totalSize = 0;
    private int indx = 0; // current index during PointList
    /**
     * Only server replies containing the success marker increment this, so good can be lower than
     * indx.
     */
    private int good = 0; // successfully updated no of points

    public void onCreate() {
        super.onCreate();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        // The Stop action broadcasts to StopServiceReceiver. Using the current time as request
        // code gives each start its own PendingIntent, and FLAG_CANCEL_CURRENT cancels any earlier
        // matching one.
        Intent i1 = new Intent(this, StopServiceReceiver.class);
        PendingIntent p1 = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), i1, PendingIntent.FLAG_CANCEL_CURRENT);
        action = new Notification.Action.Builder(R.drawable.close, "Stop", p1).build();

        uploadstatus = 0;  //upload started

        bigText = new Notification.BigTextStyle();
        db1 = new DatabaseHandler(this);

        String ns = getString(R.string.channel_name);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(getApplicationContext());
        notificationBuilder1 = new Notification.Builder(getApplicationContext());

        // From Android 8.0 a notification must name a channel, so two channels are created and
        // each builder is tied to one. Older versions use the builders without channels.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", ns, NotificationManager.IMPORTANCE_HIGH);
            NotificationChannel notificationChannel1 = new NotificationChannel("my_channel_02", ns, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationManager.createNotificationChannel(notificationChannel1);

            notificationBuilder.setOngoing(true)
                    .setContentTitle("Street Survey")
                    .addAction(action)
                    .setStyle(bigText)
                    .setChannelId("my_channel_01")
                    .setSmallIcon(R.drawable.syncsmall);

           notificationBuilder1.setOngoing(true)
                    .setContentTitle("Street Survey")
                    .setStyle(bigText)
                    .setChannelId("my_channel_02")
                    .setSmallIcon(R.drawable.syncsmall);

        } else {

            notificationBuilder.setOngoing(true)
                    .setContentTitle("Street Survey")
                    .addAction(action)
                    .setStyle(bigText)
                    .setSmallIcon(R.drawable.syncsmall);


            notificationBuilder1.setOngoing(true)
                    .setContentTitle("Street Survey")
                    .setStyle(bigText)
                    .setSmallIcon(R.drawable.syncsmall);
        }

        // The first task is created here, and later ones come from setPoint.
        upload=new UploadPointToServer();
        PointList = db1.getUnsyncPoints(); // get unsync points
        // With nothing to upload the service stops at once. uploadstatus 1 keeps onDestroy from
        // posting the cancelled summary, and START_NOT_STICKY asks the system not to restart it.
        if (PointList.isEmpty()) { // nothing left to upload
            uploadstatus = 1;
            stopSelf();
            return START_NOT_STICKY;
        }
        // indx is 0 here, so the first point is uploaded and the counter shows 1/N, e.g. 1/5 for
        // five unsynced points.
        point = PointList.get(indx);
        notificationBuilder.setContentText("Uploading Points: 1/"+String.valueOf(PointList.size()));
        upload.execute();
      // If the system kills and recreates the service, onStartCommand runs again on a new instance
      // and reloads the unsynced list from index 0.
      return START_STICKY;
    }

    /**
     * Moves to the point at indx and starts a new task for it. It is called from onPostExecute on
     * the main thread, and posting defers creating and running the task until the current
     * onPostExecute has returned. The catch covers the list lookup and the post, while the
     * Runnable runs later.
     */
    private void setPoint(){
        point=PointList.get(indx);

        try{

            new Handler(Looper.getMainLooper()).post( new Runnable(){
                public void run() {
                    upload=new UploadPointToServer();
                    upload.execute();
                }
            });
        }
        catch(Exception e){
            // On failure the exception text becomes the notification body, the notification
            // becomes dismissable and status 2 ends the run.
            bigText.bigText(e.toString());
            notificationBuilder.setStyle(bigText)
                    .setProgress(0,0,false)
                    .setOngoing(false);
            notificationManager.notify(ID, notificationBuilder.build());
            uploadstatus = 2; // stopped on error
            foregroundservice.this.stopSelf();
        }

    }

    /**
     * Status 0 means the service is being destroyed while points remain, such as after the Stop
     * action. The running task is cancelled and a count of successful points replaces the progress
     * notification. For statuses 1 and 2 the final notification was already posted.
     */
    public void onDestroy() {
        super.onDestroy();
       if(uploadstatus==0) {
           Log.i(LOG_TAG, "In onDestroy. updated cancelled");
           // A task cancelled this way gets onCancelled instead of onPostExecute, so no further
           // point is started. cancel(true) may also interrupt its background thread.
           upload.cancel(true);
           notificationBuilder1.setContentText(String.valueOf(good)+"/"+String.valueOf(PointList.size())+" Points Successfully Uploaded. Process Cancelled")
                   .setProgress(0,0,false)
                   .setOngoing(false);
           // Removing ID first drops the ongoing progress notification, and then the summary goes
           // out under ID+1 on the second channel.
           notificationManager.cancel(ID);
           notificationManager.notify(ID+1, notificationBuilder1.build());
       }
       else{
           Log.i(LOG_TAG, "In onDestroy. Process exception or successful");
       }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    /**
     * One upload of the current point. onPreExecute and onProgressUpdate run on the main thread
     * and drive the progress bar, doInBackground sends the request, and onPostExecute decides the
     * next step.
     */
    private class UploadPointToServer extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resets the bar to 0 of 100 for the new point and reposts under the same ID,
            // replacing the previous notification.
            notificationBuilder.setProgress(100,0,false);
            notificationManager.notify(ID, notificationBuilder.build());
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // updating progress bar value
            notificationBuilder.setProgress(100,progress[0],false);
            notificationManager.notify(ID, notificationBuilder.build());
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;
           HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Configure.server + "/uploadPoint.php");
            // Configure.basicAuth is sent unchanged as the Authorization header value.
            httppost.setHeader("Authorization", Configure.basicAuth);


                try {
                    AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                            new AndroidMultiPartEntity.ProgressListener() {

                                @Override
                                public void transferred(long num) {
                                    // Converts bytes sent so far into a percent of totalSize, e.g.
                                    // 250000 of 1000000 bytes gives 25. publishProgress hands it
                                    // to onProgressUpdate on the main thread.
                                    publishProgress((int) ((num / (float) totalSize) * 100));
                                }
                            });
                    File sourceFile = new File(point.url1);
                    // Adding file data to http body
                    if(!sourceFile.toString().equals("NULL"))entity.addPart("image", new FileBody(sourceFile));
                    entity.addPart("name", new StringBody(point.name));
                    entity.addPart("user", new StringBody(point.user));
                    entity.addPart("id", new StringBody(point.id));
                    entity.addPart("lat", new StringBody(point.lat));
                    entity.addPart("long", new StringBody(point.lon));
                    // Newlines in the location text become commas, e.g. "Line one\nLine two" is
                    // sent as "Line one,Line two".
                    entity.addPart("loc", new StringBody(point.loc.replaceAll("\n",",")));
                    entity.addPart("dist", new StringBody(point.dist));
                    entity.addPart("lts", new StringBody(point.lts));
                    entity.addPart("e1", new StringBody(point.e1));
                    entity.addPart("mtype", new StringBody(point.mtype));
                    entity.addPart("ward", new StringBody(point.ward));
                    entity.addPart("trnsf", new StringBody(point.trnsf));
                    entity.addPart("pno", new StringBody(point.pno));
                    entity.addPart("rrno", new StringBody(point.rrno));

                    entity.addPart("mno", new StringBody(point.mno));
                    entity.addPart("mstatus", new StringBody(point.mstatus));
                    entity.addPart("mphase", new StringBody(point.mphase));

                    entity.addPart("ulb", new StringBody(point.ulb));
                    entity.addPart("remark1", new StringBody(point.remark1));
                    entity.addPart("remark2", new StringBody(point.remark2));
                    entity.addPart("nw", new StringBody(point.nw));
                    entity.addPart("ts", new StringBody(point.timestamp));
                    entity.addPart("accu", new StringBody(point.acc));
                    entity.addPart("prov", new StringBody(point.prov));
                    entity.addPart("land", new StringBody(point.land));
                    // Measured after all parts are added and before sending, so the progress
                    // listener divides by the full body length.
                    totalSize = entity.getContentLength();
                    httppost.setEntity(entity);

                    // Making server call
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity r_entity = response.getEntity();

                    int statusCode = response.getStatusLine().getStatusCode();
                    // Only a 200 reply's body is read. Other statuses produce text without the
                    // success marker, so the point stays unsynced and the run moves on to the next
                    // one.
                    if (statusCode == 200) {
                        // Server response
                        responseString = EntityUtils.toString(r_entity);
                    } else {
                        responseString = "Error occurred! Http Status Code: "
                                + statusCode;
                    }

                } catch (ClientProtocolException e) {
                    // A protocol or transport failure ends the whole run. The notification shows
                    // how many points succeeded and becomes dismissable, and status 2 makes
                    // onPostExecute return without touching indx or the database.
                    responseString = e.toString();
                    notificationBuilder.setContentText(String.valueOf(good)+" Points successfully uploaded. Error Occurred"+e.toString())
                            .setProgress(0,0,false)
                            .setOngoing(false);
                    notificationManager.notify(ID, notificationBuilder.build());
                    uploadstatus = 2; // stopped on error
                    foregroundservice.this.stopSelf();
                } catch (IOException e) {
                    responseString = e.toString();
                    notificationBuilder.setContentText(String.valueOf(good)+" Points successfully uploaded. Error Occurred"+e.toString())
                            .setProgress(0,0,false)
                            .setOngoing(false);
                    notificationManager.notify(ID, notificationBuilder.build());
                    uploadstatus = 2; // stopped on error
                    foregroundservice.this.stopSelf();
                }

                // Reached after success and after either caught exception, closing the client's
                // connections before the result goes to onPostExecute.
                httpclient.getConnectionManager().shutdown();
                return responseString;


        }

        @Override
        protected void onPostExecute(String responseString) {
            if (uploadstatus == 2) return; // stopped on error; the service is stopping
            // indx moves past the point just sent while point still refers to it, so the sync
            // update below uses the right id. For 5 points, the first result gives indx 1 and the
            // text 2/5.
            indx++;

            notificationBuilder.setContentText("Uploading Points: "+String.valueOf(indx+1)+"/"+String.valueOf(PointList.size()))
                    .setProgress(0,0,false);
            notificationManager.notify(ID, notificationBuilder.build());

            // The server signals success only through this text in the body. Any other reply,
            // including a non-200 error text, leaves the point unsynced for a later run.
            if(responseString.contains("File uploaded successfully")){
                db1.updateSyncPoint(point.id);
                good++;
            }

           // When indx equals the list size, every point has had one attempt. With 3 points, the
           // third result brings indx to 3 and takes the else branch.
           if(indx!=PointList.size()){
               try {
                   setPoint();
               }
               catch(Exception e){
                   notificationBuilder.setContentText(String.valueOf(good)+" Points successfully uploaded. Error Occurred"+e.toString())
                           .setProgress(0,0,false)
                           .setOngoing(false);
                   notificationManager.notify(ID, notificationBuilder.build());
                   uploadstatus = 2; // stopped on error
                   foregroundservice.this.stopSelf();
               }
           }

           else{
               // The summary counts successes against all points tried, e.g. 2/3 if one reply
               // lacked the marker. Status 1 is set before stopSelf so onDestroy does not post the
               // cancelled summary over it.
               notificationBuilder1.setContentText(String.valueOf(good)+"/"+String.valueOf(PointList.size())+" Points Successfully Uploaded")
                       .setProgress(0,0,false)
                       .setOngoing(false);
                notificationManager.cancel(ID);
                notificationManager.notify(ID+1, notificationBuilder1.build());
                uploadstatus = 1;
                foregroundservice.this.stopSelf();
                super.onPostExecute(responseString);
           }
        }

    }

}
