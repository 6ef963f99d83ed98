/*
 * Tests the background pieces against the local test server: a BackgroundService run with a short
 * interval, a service torn down before its first round, InternetChecker with the server up and
 * then stopped, and AlarmReceiver's reminder notification. Service rounds are driven by idling the
 * main looper through AppTestBase.idleUntil.
 */
package com.garrozo.garrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garrozo.garrozo.app.AppConfig;
import com.garrozo.garrozo.helper.AlarmReceiver;
import com.garrozo.garrozo.helper.InternetChecker;
import com.garrozo.garrozo.helper.SQLiteHandler;
import com.garrozo.garrozo.sevice.BackgroundService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class BackgroundTest extends AppTestBase {

    /**
     * BACKGROUND_LIMIT is static, so a test that shortens it must put it back for the tests that
     * follow.
     */
    @After
    public void restoreInterval() {
        AppConfig.BACKGROUND_LIMIT = 60000;
    }

    @Test
    public void roundQueuesEachDuePostOnceForInstagramAndWhatsapp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        storeUser("demo", "demo-token");
        // 50 ms instead of 60000, so several rounds run while the test idles rather than one each
        // minute.
        AppConfig.BACKGROUND_LIMIT = 50;
        SQLiteHandler db = new SQLiteHandler(app);
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);

        // Two rows are expected for demo: one per due post.
        idleUntil(() -> db.getTotalQueuePosts("demo") == 2);
        // A few more rounds add nothing
        for (int i = 0; i < 30; i++) {
            idleUntil(() -> true);
            Thread.sleep(10);
        }
        service.destroy();

        List<String> rows = new ArrayList<>();
        for (HashMap<String, String> row : db.getQueuePosts("demo", 1)) {
            // replaceAll keeps only the text after the last slash, so only file names are
            // compared; an empty video stays empty, which leaves the trailing space in the second
            // entry.
            rows.add(row.get("post_id") + " " + row.get("network_name") + " " + row.get("img").replaceAll(".*/", "") + " " + row.get("video").replaceAll(".*/", ""));
        }
        // Post 1 carries an image and a video, and post 2 carries only the image.
        assertEquals("[1 Instagram Profiles cover.png clip.mp4, 2 Whatsapp cover.png ]", rows.toString());

        // The first broadcast the service sends asks MainActivity to refresh its queue.
        assertEquals("update_queue", shadowOf(app).getBroadcastIntents().get(0).getStringExtra("type"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void serviceStopsBeforeItsFirstRound() {
        // Passes if binding and destroying the service before any round runs throws nothing.
        Robolectric.buildService(BackgroundService.class).create().bind().destroy();
    }

    @Test
    public void internetCheckerTellsWhetherTheServerAnswers() {
        assertTrue(new InternetChecker().checkInternet());

        // With the port closed, the connect in checkInternet throws IOException and the method
        // returns false.
        server.stop();

        assertFalse(new InternetChecker().checkInternet());
    }

    @Test
    public void alarmPostsTheReminder() {
        Application app = RuntimeEnvironment.getApplication();

        // onReceive is called directly, with no alarm scheduled, to test only what the receiver
        // posts.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getNotification(AlarmReceiver.NOTIFICATION_ID);
        assertEquals(app.getString(R.string.you_have_a_new_post_to_publish), shadowOf(reminder).getContentText().toString());
    }
}
