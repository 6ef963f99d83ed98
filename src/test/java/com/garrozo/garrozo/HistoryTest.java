package com.garrozo.garrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garrozo.garrozo.helper.PostsList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HistoryTest extends AppTestBase {

    private MainActivity openMain(String username, String accessToken) throws Exception {
        storeUser(username, accessToken);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
        assertEquals(5, (int) activity.postsLists.get(0).getPost_id());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.no_posts_found).getVisibility());

        RecyclerView list = activity.findViewById(R.id.posts);
        layOut(list);
        View spring = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Spring sale", ((TextView) spring.findViewById(R.id.post_title)).getText().toString());
        assertEquals("Our spring sale starts today!", ((TextView) spring.findViewById(R.id.post_body)).getText().toString());
        assertTrue(((TextView) spring.findViewById(R.id.post_time)).getText().toString().endsWith("days ago"));
        assertEquals(View.VISIBLE, spring.findViewById(R.id.network_instagram_profiles).getVisibility());
        assertEquals(View.GONE, spring.findViewById(R.id.network_facebook_pages).getVisibility());

        // The scheduled post shows no "ago" and the calendar icon
        TextView scheduled = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.post_time);
        assertFalse(scheduled.getText().toString().contains("ago"));
        assertNotNull(scheduled.getCompoundDrawables()[0]);
    }

    @Test
    public void noPostsShowsNoPostsFound() throws Exception {
        MainActivity activity = openMain("nobody", "unknown-token");

        assertTrue(activity.postsLists.isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_posts_found).getVisibility());
    }

    @Test
    public void deletingAPostRemovesItFromTheServerAndTheList() throws Exception {
        MainActivity activity = openMain("demo", "demo-token");
        RecyclerView list = activity.findViewById(R.id.posts);
        layOut(list);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDeletePost).performClick();
        idleUntil(() -> activity.postsLists.size() == 3);

        assertFalse(hasPost(activity, 5));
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
        delete.performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("The post was not found", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.posts("other").size());
        assertEquals(4, activity.postsLists.size());
    }
}
