/*
 * Drives CreateActivity and ScheduleActivity against the test server as the logged-in user demo.
 * compose waits until three accounts and two groups have loaded, lays both lists out so their rows
 * exist, and types the post text. choose clicks each row button whose label matches. Each test
 * then sends, checks what the server stored through server.posts, and reads the latest toast. The
 * counts assume demo holds four posts before a test sends anything, so one successful send makes
 * five.
 */
package com.garrozo.garrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.garrozo.garrozo.activity.CreateActivity;
import com.garrozo.garrozo.activity.ScheduleActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class ComposeTest extends AppTestBase {

    /**
     * Layout is required because choose walks child views, and a RecyclerView has none until it
     * has been measured and laid out.
     */
    private CreateActivity compose(String text) throws Exception {
        storeUser("demo", "demo-token");
        CreateActivity activity = Robolectric.buildActivity(CreateActivity.class).setup().get();
        RecyclerView accounts = activity.findViewById(R.id.accounts);
        RecyclerView groups = activity.findViewById(R.id.groups);
        idleUntil(() -> accounts.getAdapter().getItemCount() == 3 && groups.getAdapter().getItemCount() == 2);
        layOut(accounts);
        layOut(groups);
        ((EditText) activity.findViewById(R.id.new_post)).setText(text);
        return activity;
    }

    private static void choose(CreateActivity activity, int list, int button, String name) {
        RecyclerView rows = activity.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            Button choice = rows.getChildAt(i).findViewById(button);
            // Labels begin with a space, so the name is matched with one prepended; every matching
            // row is clicked, and clicking a chosen row again deselects it.
            if (choice.getText().toString().equals(" " + name)) {
                choice.performClick();
            }
        }
    }

    /**
     * Takes the last entry of the server's list as the post just sent.
     */
    private JSONObject newestPost() throws Exception {
        List<JSONObject> posts = server.posts("demo");
        return posts.get(posts.size() - 1);
    }

    @Test
    public void shareNowToTwoAccounts() throws Exception {
        CreateActivity activity = compose("Hello from the app");
        choose(activity, R.id.accounts, R.id.select_account, "demo.photos");
        choose(activity, R.id.accounts, R.id.select_account, "Demo Page");

        activity.findViewById(R.id.share_now).performClick();
        // Waits for the toast as well as the fifth post, because the toast appears only once the
        // response has been handled.
        idleUntil(() -> server.posts("demo").size() == 5 && ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Hello from the app", newestPost().getString("body"));
        // The two chosen rows are sent as account ids 3 and 9.
        assertEquals("[3,9]", newestPost().getJSONArray("accounts").toString());
        assertEquals("The post was published", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareNowToAGroup() throws Exception {
        CreateActivity activity = compose("To everyone");
        activity.findViewById(R.id.post_to_group).performClick();
        // Posting to a group hides the accounts list.
        assertEquals(View.GONE, activity.findViewById(R.id.accounts).getVisibility());
        // A second group replaces the first: the post goes to Everything's three accounts, and
        // selected_group ends as 2.
        choose(activity, R.id.groups, R.id.select_group, "Chats");
        choose(activity, R.id.groups, R.id.select_group, "Everything");

        activity.findViewById(R.id.share_now).performClick();
        idleUntil(() -> server.posts("demo").size() == 5);

        assertEquals(2, MainActivity.selected_group);
        assertEquals("[3,7,9]", newestPost().getJSONArray("accounts").toString());
    }

    /** The outline of row 1 once its view has shown row 0 */
    @SuppressWarnings("unchecked")
    private static int outlineOfRecycledRow(CreateActivity activity, int list, int button) {
        // Binds row 0 and then row 1 into one holder, the way a RecyclerView reuses a view; if row
        // 1's bind did not reset the outline, whatever row 0's bind had set would remain.
        RecyclerView rows = activity.findViewById(list);
        RecyclerView.Adapter adapter = rows.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        return shadowOf((GradientDrawable) holder.itemView.findViewById(button).getBackground()).getStrokeColor();
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnSelection() throws Exception {
        CreateActivity activity = compose("Hello");
        choose(activity, R.id.accounts, R.id.select_account, "demo.photos");
        choose(activity, R.id.groups, R.id.select_group, "Chats");

        // White is the outline of an unselected row, so each reused row shows only its own state.
        assertEquals(Color.WHITE, outlineOfRecycledRow(activity, R.id.accounts, R.id.select_account));
        assertEquals(Color.WHITE, outlineOfRecycledRow(activity, R.id.groups, R.id.select_group));
    }

    @Test
    public void sendsThatFailSaySo() throws Exception {
        CreateActivity create = compose("Hello from the app");
        choose(create, R.id.accounts, R.id.select_account, "Demo Chat");
        create.findViewById(R.id.schedule).performClick();
        // Both screens are built before the server stops, so each send below meets an unreachable
        // server.
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, shadowOf(create).getNextStartedActivity()).setup().get();
        server.stop();

        create.findViewById(R.id.share_now).performClick();
        idleUntil(() -> create.getString(R.string.error_occurred).equals(ShadowToast.getTextOfLatestToast()));

        // Clearing the toast stops the second wait from being satisfied by the first send's
        // message.
        ShadowToast.reset();
        schedule.findViewById(R.id.schedule_send).performClick();
        idleUntil(() -> create.getString(R.string.error_occurred).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void scheduleSendsTheChosenDateAndTime() throws Exception {
        CreateActivity create = compose("Later on");
        choose(create, R.id.accounts, R.id.select_account, "Demo Chat");

        create.findViewById(R.id.schedule).performClick();
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), next.getComponent().getClassName());
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, next).setup().get();
        ((DatePicker) schedule.findViewById(R.id.date_picker)).updateDate(2030, 4, 17);
        TimePicker time = schedule.findViewById(R.id.time_picker);
        time.setCurrentHour(14);
        time.setCurrentMinute(5);

        schedule.findViewById(R.id.schedule_send).performClick();
        idleUntil(() -> server.posts("demo").size() == 5);

        assertEquals("2030-05-17 14:05:00", newestPost().getString("datetime"));
        assertEquals("[7]", newestPost().getJSONArray("accounts").toString());
        // A scheduled post is stored with status 0.
        assertEquals(0, newestPost().getInt("status"));
    }

    @Test
    public void checksStopPostsThatCannotBeSent() throws Exception {
        CreateActivity activity = compose("Hi");
        choose(activity, R.id.accounts, R.id.select_account, "Demo Chat");
        activity.findViewById(R.id.share_now).performClick();
        // Hi is too short, so the check fails before any request is made.
        assertEquals(activity.getString(R.string.post_too_short), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.new_post)).setText("Long enough");
        // Demo Chat was chosen above, so this click deselects it and leaves no account chosen.
        choose(activity, R.id.accounts, R.id.select_account, "Demo Chat");
        activity.findViewById(R.id.schedule).performClick();
        assertEquals(activity.getString(R.string.please_select_one_account), ShadowToast.getTextOfLatestToast());

        // Group mode with no group chosen triggers the group check instead.
        activity.findViewById(R.id.post_to_group).performClick();
        activity.findViewById(R.id.share_now).performClick();
        assertEquals(activity.getString(R.string.please_select_a_group), ShadowToast.getTextOfLatestToast());

        // Still four, so none of the three attempts reached the server, and no schedule screen was
        // opened.
        assertEquals(4, server.posts("demo").size());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void photoPostFromTheMenuSendsTheCameraPicture() throws Exception {
        storeUser("demo", "demo-token");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.onOptionsItemSelected(new RoboMenuItem(R.id.photo_post_item));
        // The camera result carries the bitmap under data; receiving it makes MainActivity open
        // CreateActivity.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Intent picture = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, picture);
        assertEquals(CreateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // compose builds a fresh CreateActivity, and it still shows the picture, which is carried
        // by the static MainActivity.capturedBitmap.
        CreateActivity activity = compose("A picture for you");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.captured_image).getVisibility());
        choose(activity, R.id.accounts, R.id.select_account, "Demo Chat");
        activity.findViewById(R.id.share_now).performClick();
        idleUntil(() -> server.posts("demo").size() == 5);

        // Exactly one image goes out with the post.
        assertEquals(1, newestPost().getJSONArray("img").length());

        // A new text post drops the picture
        main.onOptionsItemSelected(new RoboMenuItem(R.id.new_post_item));
        // Choosing a text post clears the static picture, so a later compose shows none.
        assertEquals(null, MainActivity.capturedBitmap);
        assertTrue(MainActivity.compose > 0);
    }
}
