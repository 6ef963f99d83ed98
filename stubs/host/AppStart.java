/*
 * Stand-in for the device that hosts the app: under Robolectric it starts the platform's server
 * stand-in, launches the launcher activity as Android would, follows the activities it opens, and
 * prints what the screen shows and saves a picture of it. The README's start command runs it.
 * -Dstart.user=NAME:TOKEN stores a logged-in user first, as LoginActivity leaves one.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrozo.garrozo.app.AppConfig;
import com.garrozo.garrozo.helper.SQLiteHandler;
import com.garrozo.garrozo.helper.SessionManager;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        PlatformServer server = new PlatformServer(0);
        AppConfig.EPT_URL = "http://localhost:" + server.port() + "/api/";

        String user = System.getProperty("start.user", "");
        if (user.contains(":")) {
            new SQLiteHandler(RuntimeEnvironment.getApplication()).addUser(user.split(":")[0], user.split(":")[1]);
            new SessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
        }

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Android shows any activity that is started, but here the next started activity is
        // followed only while the current one is finishing, so an activity opened on top of one
        // that stays open is not shown.
        for (Intent next; activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Let the answers of the server arrive
        for (int i = 0; i < 200; i++) {
            // A device keeps running the main looper for as long as the app lives; here it runs
            // for a fixed 200 rounds of about 10 ms each, so answers that arrive later are missing
            // from the printed screen and the picture.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(screen);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(picture));
        String file = "target/start-" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file);
        server.stop();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().trim().replace("\n", " / "));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
