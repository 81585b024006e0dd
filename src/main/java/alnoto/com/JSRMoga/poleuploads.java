/*
 * Uploads every locally unsynced pole record to the server one after another, as a started service
 * whose progress and outcome appear as notifications. onStartCommand reads the unsynced poles from
 * DatabaseHandler, prepares a progress notification with a Stop action and a separate summary
 * notification, and runs the first UploadPoleToServer task. Each task sends one pole as a
 * multipart POST on a background thread. Its onPostExecute marks the pole synced when the reply
 * carries the success text, advances indx and calls setPole for the next pole until the list is
 * exhausted. uploadstatus, shared by the tasks and onDestroy, records whether the run finished,
 * failed or was stopped early.
 */
package alnoto.com.JSRMoga;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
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

public class poleuploads extends Service {

    // Static String to differentiate log entries from other apps

    private static final String LOG_TAG = "poleuploads";


    /**
     * Progress notification under ID (200), holding the Stop action. Its text and bar are reposted
     * for every pole, each time replacing the previous one.
     */
    Notification.Builder notificationBuilder;
    /**
     * Summary notification, posted under ID+1 (201) when the run completes or is cancelled. Its
     * IDs and channels differ from the point upload service's, so both services can show
     * notifications at the same time.
     */
    Notification.Builder notificationBuilder1;
    NotificationManager notificationManager;
    Notification.Action action;
    /**
     * One style object is shared by both builders. setPole's catch writes the exception text into
     * it.
     */
    Notification.BigTextStyle bigText;

// Unique identifier for the notification

    protected static final int ID = 200;

    DatabaseHandler db1;

    /**
     * Current task. A fresh one is made for each pole because an AsyncTask can run only once, and
     * onDestroy cancels whichever is current.
     */
    private UploadPoleToServer upload;
    private List<Pole> PoleList = new ArrayList<Pole>();
   /**
    * Pole being sent. uploadFile reads it in the background, and onPostExecute uses its id to mark
    * it synced before setPole moves it on.
    */
   private Pole pole;

    /**
     * 0 while uploading, 1 after a normal end or an empty list, 2 after an error stop. Only 0
     * makes onDestroy post the cancelled summary, and 2 makes onPostExecute return at once.
     */
    int uploadstatus;

    /**
     * Body length of the request in progress. It is set on the background thread just before
     * sending and divided into by the progress listener.
     */
    long totalSize = 0;
    private int indx = 0; // current index during PoleList
    /**
     * Only replies holding the success marker count, so good can trail indx when the server
     * rejects some poles.
     */
    private int good = 0; // successfully updated no of Poles

    public void onCreate() {
        super.onCreate();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        // The Stop action broadcasts to StopPoleServiceRcv. A time-based request code with
        // FLAG_CANCEL_CURRENT gives each start its own PendingIntent and cancels any matching
        // earlier one.
        Intent i1 = new Intent(this, StopPoleServiceRcv.class);
        PendingIntent p1 = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), i1, PendingIntent.FLAG_CANCEL_CURRENT);
        action = new Notification.Action.Builder(R.drawable.close, "Stop", p1).build();
        uploadstatus = 0;  //upload started
        bigText = new Notification.BigTextStyle();
        db1 = new DatabaseHandler(this);

        String ns = getString(R.string.channel_name);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(getApplicationContext());
        notificationBuilder1 = new Notification.Builder(getApplicationContext());

        // Android 8.0 and later need a channel per notification, so channels 03 and 04 are created
        // and each builder is bound to one. Older versions skip channels.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel("my_channel_03", ns, NotificationManager.IMPORTANCE_HIGH);
            NotificationChannel notificationChannel1 = new NotificationChannel("my_channel_04", ns, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationManager.createNotificationChannel(notificationChannel1);
            notificationBuilder.setOngoing(true).setContentTitle("Street Survey").addAction(action).setStyle(bigText).setChannelId("my_channel_03").setSmallIcon(R.drawable.syncsmall);
            notificationBuilder1.setOngoing(true).setContentTitle("Street Survey").setStyle(bigText).setChannelId("my_channel_04").setSmallIcon(R.drawable.syncsmall);

        } else {
            notificationBuilder.setOngoing(true).setContentTitle("Street Survey").addAction(action).setStyle(bigText).setSmallIcon(R.drawable.syncsmall);
            notificationBuilder1.setOngoing(true).setContentTitle("Street Survey").setStyle(bigText).setSmallIcon(R.drawable.syncsmall);
        }
        // The first task is built here, and setPole builds the rest.
        upload=new UploadPoleToServer();
        PoleList = db1.getUnsyncPoles(); // get unsync Poles
        // With no unsynced poles the service stops straight away. Status 1 keeps onDestroy quiet,
        // and START_NOT_STICKY asks the system not to restart it.
        if (PoleList.isEmpty()) { // nothing left to upload
            uploadstatus = 1;
            stopSelf();
            return START_NOT_STICKY;
        }
        // indx starts at 0, so the first pole goes out and the text reads 1/N, e.g. 1/4 for four
        // poles.
        pole = PoleList.get(indx);
        notificationBuilder.setContentText("Uploading Poles: 1/"+String.valueOf(PoleList.size()));
        upload.execute();
      // If the system kills and later recreates the service, onStartCommand runs again on a new
      // instance and reloads the unsynced list from index 0.
      return START_STICKY;
    }

    /**
     * Moves pole to the entry at indx and starts a new task for it. It is only called from
     * onPostExecute, which runs on the main thread, so the task is executed directly there. On an
     * exception the error text becomes the notification body, the notification becomes dismissable
     * and status 2 ends the run.
     */
    private void setPole(){
        pole=PoleList.get(indx);
        try{
            upload=new UploadPoleToServer();
            upload.execute();
        }
        catch(Exception e){
            bigText.bigText(e.toString());
            notificationBuilder.setStyle(bigText).setProgress(0,0,false).setOngoing(false);
            notificationManager.notify(ID, notificationBuilder.build());
            uploadstatus = 2; // stopped on error
            poleuploads.this.stopSelf();
        }
    }

    /**
     * Status 0 means the service is going away with poles still pending, as after the Stop action.
     * The running task is cancelled and the progress notification is swapped for a summary of
     * successes so far. For 1 and 2 the final notification was already shown.
     */
    public void onDestroy() {
        super.onDestroy();
       if(uploadstatus==0) {
           Log.i(LOG_TAG, "In onDestroy. updated cancelled");
           // A task cancelled with cancel(true) gets onCancelled instead of onPostExecute, so no
           // further pole is started. Its background thread may also be interrupted.
           upload.cancel(true);
           notificationBuilder1.setContentText(String.valueOf(good)+"/"+String.valueOf(PoleList.size())+" Poles Successfully Uploaded. Process Cancelled")
                   .setProgress(0,0,false).setOngoing(false);
           // The ongoing progress notification is removed first, and then the cancelled summary is
           // posted under ID+1.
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
     * One upload of the current pole. onPreExecute and onProgressUpdate update the progress bar on
     * the main thread, doInBackground performs the request, and onPostExecute chooses between the
     * next pole and the final summary.
     */
    private class UploadPoleToServer extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resets the bar to 0 of 100 for the new pole before any bytes are sent.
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
            HttpPost httppost = new HttpPost(Configure.server + "/uploadPoles.php");
            // The value in Configure.basicAuth is used unchanged as the Authorization header.
            httppost.setHeader("Authorization", Configure.basicAuth);


                try {
                    AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                            new AndroidMultiPartEntity.ProgressListener() {

                                @Override
                                public void transferred(long num) {
                                    // Turns bytes written into a percentage of totalSize, e.g.
                                    // 600000 of 800000 bytes gives 75. publishProgress delivers it
                                    // to onProgressUpdate on the main thread.
                                    publishProgress((int) ((num / (float) totalSize) * 100));
                                }
                            });
                    File sourceFile = new File(pole.url);
                    // Adding file data to http body
                    if(!sourceFile.toString().equals("NULL"))entity.addPart("image", new FileBody(sourceFile));

                    entity.addPart("poleid", new StringBody(pole.id));
                    entity.addPart("pointid", new StringBody(pole.pointid));
                    entity.addPart("pointname", new StringBody(pole.pointname));
                    entity.addPart("user", new StringBody(pole.user));
                    entity.addPart("lat", new StringBody(pole.lat));
                    entity.addPart("long", new StringBody(pole.lon));
                    // Line breaks in the location text are sent as commas, e.g. "Road A\nWard 5"
                    // goes out as "Road A,Ward 5".
                    entity.addPart("loc", new StringBody(pole.loc.replaceAll("\n",",")));
                    entity.addPart("lcount", new StringBody(pole.lcount));
                    entity.addPart("ward", new StringBody(pole.ward));
                    entity.addPart("lts", new StringBody(pole.lts));
                    entity.addPart("l1pow", new StringBody(pole.l1power));
                    entity.addPart("lcon", new StringBody(pole.lcon));
                    entity.addPart("l2pow", new StringBody(pole.l2power));
                    entity.addPart("l3pow", new StringBody(pole.l3power));
                    entity.addPart("lmcount", new StringBody(pole.lmcount));
                    entity.addPart("lmpow", new StringBody(pole.lmpower));
                    entity.addPart("pname", new StringBody(pole.pname));
                    entity.addPart("ptype", new StringBody(pole.ptype));
                    entity.addPart("pstatus", new StringBody(pole.pstatus));
                    entity.addPart("bstatus", new StringBody(pole.bstatus));
                    entity.addPart("lanes", new StringBody(pole.lanes));
                    entity.addPart("rwidth", new StringBody(pole.rwidth));
                    entity.addPart("al", new StringBody(pole.al));
                    entity.addPart("conne", new StringBody(pole.conne));
                    entity.addPart("pwire", new StringBody(pole.pwire));
                    entity.addPart("accu", new StringBody(pole.accu));
                    entity.addPart("prov", new StringBody(pole.prov));
                    entity.addPart("ts", new StringBody(pole.timestamp));
                    entity.addPart("nw", new StringBody(pole.nw));
                    entity.addPart("remarks", new StringBody(pole.remarks));
                    entity.addPart("l1type", new StringBody(pole.l1type));
                    entity.addPart("l2type", new StringBody(pole.l2type));
                    entity.addPart("l3type", new StringBody(pole.l3type));
                    entity.addPart("lmtype", new StringBody(pole.lmtype));

                   // Read after the last part is added, so percentages are taken against the whole
                   // body.
                   totalSize = entity.getContentLength();
                    httppost.setEntity(entity);

                    // Making server call
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity r_entity = response.getEntity();

                    int statusCode = response.getStatusLine().getStatusCode();
                    // Only a 200 reply's body is returned. Any other status yields text without
                    // the success marker, so the pole stays unsynced and the run continues with
                    // the next one.
                    if (statusCode == 200) {
                        // Server response
                        responseString = EntityUtils.toString(r_entity);
                    } else {
                        responseString = "Error occurred! Http Status Code: "
                                + statusCode;
                    }

                } catch (ClientProtocolException e) {
                    // A protocol or I/O failure ends the whole run. The notification shows the
                    // success count and becomes dismissable, and status 2 makes onPostExecute skip
                    // indx and the database.
                    responseString = e.toString();
                    notificationBuilder.setContentText(String.valueOf(good)+" Poles successfully uploaded. Error Occurred"+e.toString())
                            .setProgress(0,0,false)
                            .setOngoing(false);
                    notificationManager.notify(ID, notificationBuilder.build());
                    uploadstatus = 2; // stopped on error
                    poleuploads.this.stopSelf();
                } catch (IOException e) {
                    responseString = e.toString();
                    notificationBuilder.setContentText(String.valueOf(good)+" Poles successfully uploaded. Error Occurred"+e.toString())
                            .setProgress(0,0,false)
                            .setOngoing(false);
                    notificationManager.notify(ID, notificationBuilder.build());
                    uploadstatus = 2; // stopped on error
                    poleuploads.this.stopSelf();
                }

                // Runs after a success or either caught exception, closing the client's
                // connections before the result reaches onPostExecute.
                httpclient.getConnectionManager().shutdown();
                return responseString;


        }

        @Override
        protected void onPostExecute(String responseString) {
            if (uploadstatus == 2) return; // stopped on error; the service is stopping
            // indx passes the pole just sent while pole still points to it, so the sync update
            // below uses the right id. With 4 poles, the first result gives indx 1 and the text
            // 2/4.
            indx++;

            notificationBuilder.setContentText("Uploading Poles: "+String.valueOf(indx+1)+"/"+String.valueOf(PoleList.size()))
                    .setProgress(0,0,false);
            notificationManager.notify(ID, notificationBuilder.build());

            // Success is recognised only by this text in the reply. Poles whose reply lacks it
            // stay unsynced and are picked up by a later run.
            if(responseString.contains("File uploaded successfully")){
                db1.updateSyncPole(pole.id);
                good++;
            }

           // indx equal to the list size means every pole has had one attempt. With 4 poles, the
           // fourth result gives indx 4 and the else branch.
           if(indx!=PoleList.size()){
               try {
                   setPole();
               }
               catch(Exception e){
                   notificationBuilder.setContentText(String.valueOf(good)+" Poles successfully uploaded. Error Occurred"+e.toString())
                           .setProgress(0,0,false)
                           .setOngoing(false);
                   notificationManager.notify(ID, notificationBuilder.build());
                   uploadstatus = 2; // stopped on error
                   poleuploads.this.stopSelf();
               }
           }

           else{
               // Reports successes against all poles tried, e.g. 3/4 if one reply lacked the
               // marker. Status 1 is set before stopSelf so onDestroy does not replace this
               // summary.
               notificationBuilder1.setContentText(String.valueOf(good)+"/"+String.valueOf(PoleList.size())+" Poles Successfully Uploaded")
                       .setProgress(0,0,false)
                       .setOngoing(false);
                notificationManager.cancel(ID);
                notificationManager.notify(ID+1, notificationBuilder1.build());
                uploadstatus = 1;
                poleuploads.this.stopSelf();
                super.onPostExecute(responseString);
           }
        }

    }

}
