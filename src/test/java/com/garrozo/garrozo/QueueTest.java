/*
 * Robolectric tests of the post queue on MainActivity. Rows are put straight into the local SQLite
 * queue with addQueue, and MainActivity is then opened for a stored user. The tests check paging,
 * deletion, row binding and the share buttons through the activity's queueLists and queueAdapter,
 * its views and the intents it starts. Media URLs point at the /files/ path of the base class's
 * server, so downloads made by the share buttons can succeed. Work that happens after a click is
 * awaited with idleUntil.
 */
package com.garrozo.garrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garrozo.garrozo.adapters.QueueAdapter;
import com.garrozo.garrozo.helper.SQLiteHandler;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class QueueTest extends AppTestBase {

    /** FileProvider keeps the first test's folders, and each test has its own */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is private, so reflection is needed. If the support library names the field
        // differently, getDeclaredField throws NoSuchFieldException and every test in this class
        // fails before it starts.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private String file(String name) {
        return "http://localhost:" + server.port() + "/files/" + name;
    }

    /**
     * Every row belongs to user "demo" and shares the same other fixed values; only the post id,
     * network, body, image URL and video URL vary. Tests add ids in increasing order and expect
     * the highest id at position 0.
     */
    private static void queue(int postId, String network, String body, String img, String video) {
        new SQLiteHandler(RuntimeEnvironment.getApplication()).addQueue(postId, "demo", network, 3, 1001, "demo.photos",
                body, "", "", img, video, 1, 1765000100, 1765000000);
    }

    private MainActivity openMain() throws Exception {
        storeUser("demo", "demo-token");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The queue fills after setup returns, so this waits for a non-empty list; every caller
        // queues at least one post first.
        idleUntil(() -> activity.queueLists != null && !activity.queueLists.isEmpty());
        return activity;
    }

    private static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.queue_posts);
        // RecyclerView creates view holders only after measure and layout, so
        // findViewHolderForAdapterPosition would give null without this. It is called before each
        // lookup because the list may have changed.
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void queuePagesTenPostsAtATime() throws Exception {
        // With 12 posts, the first page holds ids 12 down to 3 and the older page holds 2 and 1.
        for (int i = 1; i <= 12; i++) {
            queue(i, "Whatsapp", "Post " + i, "", "");
        }
        MainActivity activity = openMain();
        View older = activity.findViewById(R.id.old_queue_posts);
        View newer = activity.findViewById(R.id.new_queue_posts);

        assertEquals(10, activity.queueLists.size());
        assertEquals(12, (int) activity.queueLists.get(0).getPost_id());
        // Older is enabled because more than ten posts exist, and newer is disabled because this
        // is the first page.
        assertTrue(older.isEnabled());
        assertFalse(newer.isEnabled());

        older.performClick();
        // Paging runs asynchronously; the second page has two rows and starts with id 2.
        idleUntil(() -> activity.queueLists.size() == 2);
        assertEquals(2, (int) activity.queueLists.get(0).getPost_id());
        assertFalse(older.isEnabled());
        assertTrue(newer.isEnabled());

        newer.performClick();
        idleUntil(() -> activity.queueLists.size() == 10);
        assertEquals(12, (int) activity.queueLists.get(0).getPost_id());

        older.performClick();
        idleUntil(() -> activity.queueLists.size() == 2);
        // Refresh goes back to the first page of ten, and the empty-queue view stays hidden
        // because posts remain.
        activity.findViewById(R.id.refresh_queue_posts).performClick();
        idleUntil(() -> activity.queueLists.size() == 10);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.no_queue_posts_found).getVisibility());
    }

    @Test
    public void trashRemovesThePostFromTheQueue() throws Exception {
        queue(1, "Whatsapp", "Keep me", "", "");
        queue(2, "Whatsapp", "Remove me", "", "");
        MainActivity activity = openMain();

        // Position 0 is post 2, "Remove me", the highest id.
        row(activity, 0).findViewById(R.id.trash_button).performClick();
        idleUntil(() -> activity.queueLists.size() == 1);

        assertEquals("Keep me", activity.queueLists.get(0).getBody());
        // The delete must reach the SQLite queue too, not only the in-memory list.
        assertEquals(1, new SQLiteHandler(activity).getTotalQueuePosts("demo"));

        row(activity, 0).findViewById(R.id.trash_button).performClick();
        idleUntil(() -> activity.queueLists.isEmpty());
        // Once the last row is gone, the no-posts view must show.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_queue_posts_found).getVisibility());
    }

    @Test
    public void recycledRowShowsTheTitleAndImageOfItsNewItem() throws Exception {
        queue(1, "Whatsapp", "Plain", "", "");
        // Post 2 has a title and an image URL; post 1 has neither.
        new SQLiteHandler(RuntimeEnvironment.getApplication()).addQueue(2, "demo", "Instagram Profiles", 3, 1001, "demo.photos",
                "Body", "Title", "", file("cover.png"), "", 1, 1765000100, 1765000000);
        MainActivity activity = openMain();
        // A single holder is bound by hand, first to position 1 (plain post 1, which hides title
        // and image) and then to position 0 (post 2), to mimic a recycled row.
        QueueAdapter.ViewHolder row = activity.queueAdapter.onCreateViewHolder(activity.findViewById(R.id.queue_posts), 0);

        activity.queueAdapter.onBindViewHolder(row, 1);
        activity.queueAdapter.onBindViewHolder(row, 0);

        // If binding only hid these views and never showed them again, they would stay hidden from
        // the earlier bind.
        assertEquals(View.VISIBLE, row.post_title.getVisibility());
        assertEquals(View.VISIBLE, row.post_image.getVisibility());
    }

    /** The types of the plain share and of the story share that the Instagram chooser offers */
    private String shareThroughInstagram(MainActivity activity, int button) throws Exception {
        View share = row(activity, 0).findViewById(button);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // The media is downloaded before the chooser starts, so this waits for the first started
        // activity.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out as a content URI under this FileProvider authority rather than as a
        // raw file path.
        assertEquals("com.antara.antara.provider", stream.getAuthority());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Instagram gets no caption in the intent, so the post body is copied to the clipboard for
        // pasting.
        assertEquals("Caption", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The first extra initial intent is the story share, whose type is checked alongside the
        // plain one.
        Intent story = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        return send.getType() + " " + story.getType();
    }

    @Test
    public void shareAsPhotoSendsTheDownloadedImageToInstagram() throws Exception {
        queue(1, "Instagram Profiles", "Caption", file("cover.png"), "");

        assertEquals("image/* image/jpeg", shareThroughInstagram(openMain(), R.id.share_as_photo));
    }

    @Test
    public void shareAsVideoSendsTheDownloadedVideoToInstagram() throws Exception {
        queue(1, "Instagram Insights", "Caption", file("cover.png"), file("clip.mp4"));

        assertEquals("video/* video/mp4", shareThroughInstagram(openMain(), R.id.share_as_video));
    }

    @Test
    public void shareAsPostOpensTheWhatsappLink() throws Exception {
        queue(1, "Whatsapp", "Hi there & welcome", "", "");
        MainActivity activity = openMain();

        // No wait is needed here because the link opens on the click itself, with no download.
        row(activity, 0).findViewById(R.id.share_as_post).performClick();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The "&" survives as part of the value, so the body is encoded into the URI and not
        // pasted into it raw.
        assertEquals("Hi there & welcome", view.getData().getQueryParameter("text"));
    }

    @Test
    public void sharesSayWhenTheAppIsNotInstalled() throws Exception {
        queue(1, "Instagram Profiles", "Caption", file("cover.png"), file("clip.mp4"));
        queue(2, "Whatsapp", "Hello", "", "");
        MainActivity activity = openMain();
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no installed activity resolves, and here none does, so both shares fail.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // Position 0 is post 2 (Whatsapp) and position 1 is post 1 (Instagram).
        row(activity, 0).findViewById(R.id.share_as_post).performClick();
        assertEquals(activity.getString(R.string.whatsapp_not_installed), ShadowToast.getTextOfLatestToast());

        row(activity, 1).findViewById(R.id.share_as_video).performClick();
        // The Instagram failure is reported only after the download, so the toast must be awaited.
        idleUntil(() -> activity.getString(R.string.instagram_not_installed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void photoThatCannotBeFetchedSaysSo() throws Exception {
        // The image is a bare name rather than a URL, so fetching it fails.
        queue(1, "Instagram Profiles", "Caption", "cover.png", "");
        MainActivity activity = openMain();

        row(activity, 0).findViewById(R.id.share_as_photo).performClick();

        idleUntil(() -> activity.getString(R.string.the_file_cannot_be_saved).equals(ShadowToast.getTextOfLatestToast()));
    }
}
