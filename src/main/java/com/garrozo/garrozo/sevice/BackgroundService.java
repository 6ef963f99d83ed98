/*
 * Polls the server for the signed-in user's posts on a worker thread and turns eligible ones into
 * local queue rows, then tells the app and the user. onStartCommand raises the runService flag and
 * starts a thread that loops in checkPostsToPublish. Each pass sleeps, checks connectivity and
 * sends a GET request. Its callback parses the posts, writes one queue row per matching profile
 * through SQLiteHandler, broadcasts an update_queue action and posts a notification. onDestroy
 * lowers the flag and closes the database, and createNotificationChannel must run before any
 * notify call because it is what assigns mNotificationManager.
 */
package com.garrozo.garrozo.sevice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garrozo.garrozo.MainActivity;
import com.garrozo.garrozo.R;
import com.garrozo.garrozo.app.AppConfig;
import com.garrozo.garrozo.app.AppController;
import com.garrozo.garrozo.helper.InternetChecker;
import com.garrozo.garrozo.helper.PostsList;
import com.garrozo.garrozo.helper.SQLiteHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background service that periodically reads the user's posts from the server, adds the ones to publish to the local queue,
 * broadcasts a queue update and shows a notification.
 * MyBinder is the Binder class. An instance of this is returned in onBind. Activity Uses this instance to access public methods in this(Service) class.
 * */
public class BackgroundService extends Service {

    private SQLiteHandler db;
    /**
     * Written by onStartCommand and onDestroy and read by the polling thread; the loop checks it
     * only at the top of each pass, before the sleep.
     */
    private boolean runService;
    /**
     * Replaced on every polling pass, since each pass builds and queues its own request.
     */
    private StringRequest stringRequest;
    private List<PostsList> postsLists;
    private RecyclerView.Adapter adapter;

    /**
     * Bounds for the random notification id: nextInt(MAX) + MIN gives 0 to 99 with these values.
     */
    private int MIN = 0;
    private int MAX = 100;
    public static final int NOTIFICATION_ID = 0;
    /**
     * Stays null until createNotificationChannel runs, which happens only after at least one queue
     * row is inserted.
     */
    private NotificationManager mNotificationManager;
    /**
     * The channel created in createNotificationChannel and the notification builder both use this
     * id, so the two have to match.
     */
    public static final String CHANNEL_ID = "primary_notification_channel";

    /**
     * Handed out by onBind so a bound activity can call getService and reach this instance.
     */
    private IBinder myBinder =new MyBinder();
    public BackgroundService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("BackgroundService","In onStartCommand ");
        // Set before the thread starts so the loop condition holds on its first check.
        runService =true;
        // The polling loop blocks in sleep, so it runs on its own thread; every call to
        // onStartCommand starts another such thread.
        Thread t = new Thread(){
            public void run(){
                checkPostsToPublish();
                super.run();
            }
        };
        t.start();
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and starts a new polling thread.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("BackgroundService","In onBind");
        return myBinder;
    }

    /**
     * Runs until runService is false. The user map is read once before the loop, so a login or
     * token change made later is not seen by this thread.
     */
    private void checkPostsToPublish(){
        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());

        // Fetching user details from sqlite
        final HashMap<String, String> user = db.getUserDetails();

        // Running service
        while(runService) {

            try {
                // The sleep comes first, so the first request goes out only after one full
                // BACKGROUND_LIMIT interval; an interrupt just cuts the wait short.
                Thread.sleep(AppConfig.BACKGROUND_LIMIT.intValue());
            } catch(InterruptedException e) {}

            // Checking internet connection
            InternetChecker Verify = new InternetChecker();

            if (!Verify.checkInternet()) {

                // Offline passes send nothing and wait for the next interval.
                continue;

            }

            // Random number used as the notification id
            Random r = new Random();
            // Drawn once per pass and captured by the response callback, so every notification
            // raised from one response shares the same id.
            final Integer mRandomNumber = r.nextInt(MAX) + MIN;

            // With no stored user the loop keeps sleeping and checking without ever sending a
            // request.
            if (!user.isEmpty()) {

                // Setting the request url
                String Url = "?access_token=" + user.get("access_token") + "&limit=10";
                final String username = user.get("username");
                // The response and error listeners run when the request completes, not inside this
                // loop iteration.
                stringRequest = new StringRequest(Request.Method.GET, AppConfig.EPT_URL + AppConfig.EPT_READ_POSTS + Url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // A missing or null posts value leaves nothing to process.
                            if (!jObj.isNull("posts")) {
                                JSONArray jArray = jObj.getJSONArray("posts");
                                for (int a = 0; a < jArray.length(); ++a) {
                                    JSONObject oneObject = jArray.getJSONObject(a);
                                    List<String> sent_posts = new ArrayList<>();

                                    JSONArray images = new JSONArray();
                                    // A post without an img array keeps the empty array; isNull(0)
                                    // is then true because index 0 has no value, so tImage stays
                                    // empty.
                                    try {
                                        images = oneObject.getJSONArray("img");
                                    } catch (JSONException e) {
                                    }
                                    String tImage = "";
                                    if (!images.isNull(0)) {
                                        tImage = images.getJSONObject(0).getString("body");
                                    }

                                    JSONArray videos = new JSONArray();
                                    try {
                                        videos = oneObject.getJSONArray("video");
                                    } catch (JSONException e) {
                                    }
                                    String tVideo = "";
                                    if (!videos.isNull(0)) {
                                        // When a video exists, its cover replaces any image taken
                                        // from img, so tImage then holds the video cover.
                                        tImage = videos.getJSONObject(0).getString("cover");
                                        tVideo = videos.getJSONObject(0).getString("body");
                                    }

                                    // Unlike img and video, a missing profiles key throws here,
                                    // and the outer catch then drops the rest of the posts in this
                                    // response.
                                    JSONArray profiles = oneObject.getJSONArray("profiles");

                                    if (!profiles.isNull(0)) {

                                        //get current time
                                        String currentTime = Long.valueOf(System.currentTimeMillis() / 1000).toString();

                                        // check whether the post is already queued on the device
                                        HashMap<String, String> queue_post = db.getQueuePost(username, oneObject.getInt("post_id"));

                                        // If post already inserted into the device database
                                        if (!queue_post.isEmpty()) {

                                            // A post that already has a queue row is skipped
                                            // entirely, so repeated polls returning the same post
                                            // add no duplicate rows.
                                            queue_post.clear();

                                        } else {

                                            //insert post into device database
                                            int rowsInserted = 0;

                                            // one queue entry for each supported profile
                                            for (int e = 0; e < profiles.length(); ++e) {

                                                // Shifts the scheduled offset onto the current
                                                // clock, so sent is below now exactly when sent_time
                                                // is less than time. Example: time 1000, sent_time
                                                // 900 and now 5000 give sent 4900, which passes;
                                                // sent_time 1200 gives 5200, which is skipped.
                                                int sent = oneObject.getInt("sent_time") - oneObject.getInt("time") + Integer.parseInt(currentTime);

                                                if (sent < Integer.parseInt(currentTime)) {


                                                    // Only profiles on these three networks get queue
                                                    // rows; profiles on any other network are passed
                                                    // over.
                                                    if (profiles.getJSONObject(e).getString("network_name").equals("Instagram Insights") || profiles.getJSONObject(e).getString("network_name").equals("Instagram Profiles") || profiles.getJSONObject(e).getString("network_name").equals("Whatsapp")) {

                                                        String image;
                                                        String video;

                                                        if (!profiles.getJSONObject(e).getString("network_name").equals("Whatsapp")) {

                                                            // For the two Instagram networks, a post with
                                                            // neither an image nor a video cover is skipped for
                                                            // that profile.
                                                            if (!tVideo.isEmpty() || !tImage.isEmpty()) {

                                                                image = tImage;
                                                                video = tVideo;

                                                            } else {

                                                                continue;
                                                            }
                                                        } else {

                                                            // The network check is always true in this branch,
                                                            // so the outcome depends only on whether a video
                                                            // exists: with no video the img body is kept, with a
                                                            // video both media fields are stored empty.
                                                            if (profiles.getJSONObject(e).getString("network_name").equals("Whatsapp") && videos.isNull(0)) {

                                                                image = tImage;
                                                                video = "";

                                                            } else {

                                                                video = "";
                                                                image = "";
                                                            }
                                                        }

                                                        // Inserting a row
                                                        long id = db.addQueue(oneObject.getInt("post_id"), username, profiles.getJSONObject(e).getString("network_name"), profiles.getJSONObject(e).getInt("network_id"), profiles.getJSONObject(e).getInt("net_id"), profiles.getJSONObject(e).getString("user_name"), oneObject.getString("body"), oneObject.getString("title"), oneObject.getString("url"), image, video, oneObject.getInt("status"), oneObject.getInt("time"), oneObject.getInt("sent_time"));

                                                        // Only rows that addQueue reports with a positive id
                                                        // count toward the broadcast and notification.
                                                        if (id > 0) {

                                                            rowsInserted++;

                                                        }
                                                    }
                                                }
                                            }
                                            queue_post.clear();

                                            // A post whose profiles were all filtered out, or
                                            // whose inserts all failed, raises no broadcast and no
                                            // notification.
                                            if (rowsInserted > 0) {

                                                Intent intent = new Intent();
                                                // The broadcast goes out once per post that produced
                                                // rows, not once per inserted row.
                                                intent.setAction(MainActivity.BROADCAST_ACTION);
                                                intent.putExtra("type", "update_queue");
                                                sendBroadcast(intent);

                                                // Must come before notify below, since it is the
                                                // only place that assigns mNotificationManager.
                                                createNotificationChannel();

                                                // Points the notification sound at the raw fb_msg
                                                // resource inside this package.
                                                Uri alarmSound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.fb_msg);

                                                Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                                                // Tapping the notification opens MainActivity, and
                                                // setAutoCancel below dismisses it on that tap.
                                                PendingIntent notificationPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);

                                                NotificationCompat.Builder NotifyBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                                                        .setContentIntent(notificationPendingIntent)
                                                        .setContentTitle(getApplicationContext().getString(R.string.app_name) + " " + getApplicationContext().getString(R.string.reminder))
                                                        .setContentText(getApplicationContext().getString(R.string.you_have_a_new_post_to_publish))
                                                        .setSmallIcon(R.mipmap.ic_launcher)
                                                        .setSound(alarmSound)
                                                        .setAutoCancel(true);
                                                // Posts from one response use the same
                                                // mRandomNumber, so a later notify replaces the
                                                // earlier notification instead of adding another.
                                                mNotificationManager.notify(mRandomNumber, NotifyBuilder.build());

                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Request failures are only logged; the loop sends a fresh request on its
                        // next pass.
                        error.printStackTrace();
                    }
                });

                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(stringRequest, "verify_posts");

            }
        }
    }

    //this is the Binder class
    // it returns the instance of the service to the activity
    class MyBinder extends Binder {
        public BackgroundService getService(){
            // Returns the outer service instance itself, so the caller works on the same object
            // the polling thread uses.
            return BackgroundService.this;
        }
    }

    @Override
    public void onDestroy(){
        Log.i("BackgroundService","In onDestroy");
        // The polling thread sees this only after its current sleep ends, so the pass after that
        // sleep still runs before the loop exits.
        runService =false;

        // Closing the database, which is opened only once a polling thread has started
        if (db != null) db.close();

        super.onDestroy();
    }

    /**
    * Set up the Notification Channel
    */
    public void createNotificationChannel() {

        // Fetched on every call and stored in the field that the notify call in the response
        // callback uses.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Define notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Notification channels exist only from Android O onward; on older versions this
            // method just fetches the manager.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    "Stand Up Notification",
                    NotificationManager.IMPORTANCE_HIGH);
            // Lights, red light color and vibration are set on the channel, so on O and later they
            // apply to every notification posted to CHANNEL_ID.
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }

}
