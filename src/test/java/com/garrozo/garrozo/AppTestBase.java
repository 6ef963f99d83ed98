package com.garrozo.garrozo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garrozo.garrozo.app.AppConfig;
import com.garrozo.garrozo.helper.SQLiteHandler;
import com.garrozo.garrozo.helper.SessionManager;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PlatformServer;

/** Each test runs the app against a fresh server stand-in on this machine */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = new PlatformServer(0);
        AppConfig.EPT_URL = "http://localhost:" + server.port() + "/api/";
        MainActivity.selected_accounts.clear();
        MainActivity.selected_group = 0;
        MainActivity.selected_type = 0;
        MainActivity.capturedBitmap = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A logged-in user, as LoginActivity leaves it */
    protected static void storeUser(String username, String accessToken) {
        new SQLiteHandler(RuntimeEnvironment.getApplication()).addUser(username, accessToken);
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
    }

    /** Runs the main looper, where Volley and Picasso deliver, until done holds */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lays a list out so that its rows are bound */
    protected static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }
}
