/*
 * Tests MainActivity's tabs and History list against the test server. openMain stores a logged-in
 * user, builds MainActivity and idles until the history request has finished, which either fills
 * postsLists or shows no_posts_found. Tests then lay the list out to reach row views, reload
 * through the update_history broadcast, delete through a row's button, or stop the server to see
 * failures. For demo the server returns four posts, with post 5 first.
 */
package com.garrozo.garrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.garrozo.garrozo.adapters.PostsAdapter;
import com.garrozo.garrozo.helper.PostsList;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HistoryTest extends AppTestBase {

    private MainActivity openMain(String username, String accessToken) throws Exception {
        storeUser(username, accessToken);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Either outcome ends the wait; if the request never finishes, idleUntil's assertion fails
        // after 500 rounds.
        idleUntil(() -> !activity.postsLists.isEmpty() || activity.findViewById(R.id.no_posts_found).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static boolean hasPost(MainActivity activity, int postId) {
        for (PostsList post : activity.postsLists) {
            if (post.getPost_id() == postId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void mainScreenHasQueueAndHistoryTabsWithIcons() throws Exception {
        MainActivity activity = openMain("demo", "demo-token");
        TabLayout tabs = activity.findViewById(R.id.tabs);

        assertEquals(2, tabs.getTabCount());
        // Each tab uses a custom TextView with a leading space in its label and an icon in the
        // left compound-drawable slot, which index 0 reads.
        TextView queue = (TextView) tabs.getTabAt(0).getCustomView();
        TextView history = (TextView) tabs.getTabAt(1).getCustomView();
        assertEquals(" Queue", queue.getText().toString());
        assertEquals(" History", history.getText().toString());
        assertNotNull(queue.getCompoundDrawables()[0]);
        assertNotNull(history.getCompoundDrawables()[0]);
        assertTrue(activity.onCreateOptionsMenu(new org.robolectric.fakes.RoboMenu(activity)));
    }

    @Test
    public void historyListsTheUsersPostsNewestFirst() throws Exception {
        MainActivity activity = openMain("demo", "demo-token");

        assertEquals(4, activity.postsLists.size());
        // Newest first, so the highest id, 5, sits at position 0.
        assertEquals(5, (int) activity.postsLists.get(0).getPost_id());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.no_posts_found).getVisibility());

        RecyclerView list = activity.findViewById(R.id.posts);
        layOut(list);
        // Position 3 is the oldest of the four.
        View spring = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Spring sale", ((TextView) spring.findViewById(R.id.post_title)).getText().toString());
        assertEquals("Our spring sale starts today!", ((TextView) spring.findViewById(R.id.post_body)).getText().toString());
        assertTrue(((TextView) spring.findViewById(R.id.post_time)).getText().toString().endsWith("days ago"));
        // Only the icon of a network the post went to is visible; the others are GONE.
        assertEquals(View.VISIBLE, spring.findViewById(R.id.network_instagram_profiles).getVisibility());
        assertEquals(View.GONE, spring.findViewById(R.id.network_facebook_pages).getVisibility());

        // The scheduled post shows no "ago" and the calendar icon
        TextView scheduled = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.post_time);
        assertFalse(scheduled.getText().toString().contains("ago"));
        assertNotNull(scheduled.getCompoundDrawables()[0]);
    }

    @Test
    public void recycledRowShowsTheTitleAndImageOfItsNewPost() throws Exception {
        MainActivity activity = openMain("demo", "demo-token");
        activity.postsLists.add(new PostsList(9, "Plain", "", "", 1, "", "", 1765000100, 1765000000, new JSONArray()));
        // Binding the added post and then row 0 into one holder checks that row 0's bind shows its
        // title and image again, rather than keeping what the earlier bind set.
        PostsAdapter.ViewHolder row = activity.postsAdapter.onCreateViewHolder(activity.findViewById(R.id.posts), 0);

        activity.postsAdapter.onBindViewHolder(row, 4);
        activity.postsAdapter.onBindViewHolder(row, 0);

        assertEquals(View.VISIBLE, row.post_title.getVisibility());
        assertEquals(View.VISIBLE, row.post_image.getVisibility());
    }

    private static void reload(MainActivity activity) {
        // Idling the main looper delivers the broadcast to MainActivity's receiver, which starts
        // the reload.
        activity.sendBroadcast(new Intent(MainActivity.BROADCAST_ACTION).putExtra("type", "update_history"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each Volley RequestQueue starts its own NetworkDispatcher threads, so this count grows if a
     * reload builds a new queue instead of using the app's queue.
     */
    private static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void reloadsShareTheAppsRequestThreads() throws Exception {
        MainActivity activity = openMain("demo", "demo-token");
        long threads = requestThreads();

        for (int i = 0; i < 3; i++) {
            reload(activity);
            idleUntil(() -> activity.postsLists.size() == 4);
        }

        assertEquals(threads, requestThreads());
    }

    @Test
    public void failedReloadEmptiesTheListAndSaysSo() throws Exception {
        MainActivity activity = openMain("demo", "demo-token");
        RecyclerView list = activity.findViewById(R.id.posts);
        layOut(list);
        server.stop();

        reload(activity);
        // A toast alone is not enough: after a fresh layout the list must have no rows, which
        // shows the failed reload also emptied the adapter's data.
        idleUntil(() -> activity.getString(R.string.error_occurred).equals(ShadowToast.getTextOfLatestToast()));

        layOut(list);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void noPostsShowsNoPostsFound() throws Exception {
        // A user the server has no posts for, so the empty-state view must show.
        MainActivity activity = openMain("nobody", "unknown-token");

        assertTrue(activity.postsLists.isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_posts_found).getVisibility());
    }

    @Test
    public void deletingAPostRemovesItFromTheServerAndTheList() throws Exception {
        MainActivity activity = openMain("demo", "demo-token");
        RecyclerView list = activity.findViewById(R.id.posts);
        layOut(list);

        // Row 0 is post 5, the newest.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDeletePost).performClick();
        idleUntil(() -> activity.postsLists.size() == 3);

        assertFalse(hasPost(activity, 5));
        // The server now keeps three posts for demo, so the delete reached it and was not only
        // removed locally.
        assertEquals(3, server.posts("demo").size());
        assertEquals("The post was deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedDeleteShowsTheServersMessage() throws Exception {
        MainActivity activity = openMain("demo", "demo-token");
        RecyclerView list = activity.findViewById(R.id.posts);
        layOut(list);
        View delete = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDeletePost);

        // Another user's post
        delete.setTag(4);
        // The delete button takes the post id from its tag, so setting 4 asks the server to delete
        // post 4, which belongs to user other.
        delete.performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("The post was not found", ShadowToast.getTextOfLatestToast());
        // The refused delete leaves other's single post on the server and all four rows in the
        // local list.
        assertEquals(1, server.posts("other").size());
        assertEquals(4, activity.postsLists.size());
    }
}
