// Stand-in for the Android device's launcher: starts the app on the Robolectric host as Android
// would (the manifest's application, then the launcher activity and each screen it opens), with
// the stand-in server running, twice: a first start and a later one. It prints what each screen
// shows, then exits.
package com.cyvolio.vip.swjsq.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cyvolio.vip.swjsq.R;
import com.cyvolio.vip.swjsq.StartupActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {

        @Test
        public void start() throws Exception {
            Device.boot();
            System.out.println("== first start ==");
            launch();
            System.out.println("== later start ==");
            launch();
        }

        private static void launch() throws Exception {
            // Robolectric's setup() runs create, start and resume at once; unlike Android, this
            // screen is never paused or stopped when the next one opens.
            Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
            show(startup);
            Device.advance(1100);
            // Only the first activity started is opened; screens it starts in turn are never
            // launched, unlike on Android.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                return;
            }
            final Activity screen = Robolectric.buildActivity(
                    RuntimeEnvironment.getApplication().getClassLoader().loadClass(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
            ViewPager pages = screen.findViewById(R.id.guide_viewpager);
            if (pages != null) {
                // the guide: what each of its pages shows, as the user swipes through them
                for (int i = 0; i < pages.getAdapter().getCount(); i++) {
                    pages.setCurrentItem(i);
                    Device.idle();
                    show(screen);
                    System.out.println("  (page " + (i + 1) + " of " + pages.getAdapter().getCount() + ")");
                }
                return;
            }
            TextView info = screen.findViewById(R.id.text_bandwidth_info);
            if (info != null) {
                Device.idleUntil(() -> info.getText().length() > 0, 10000);
                Device.advance(3000);
            }
            show(screen);
        }

        private static void show(Activity activity) {
            System.out.println("[" + activity.getClass().getSimpleName() + "]");
            for (String text : Device.texts(activity)) {
                System.out.println("  " + text.replace('\n', ' '));
            }
        }
    }
}
