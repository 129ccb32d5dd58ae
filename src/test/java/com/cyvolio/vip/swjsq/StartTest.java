/*
 * Drives the startup screen under Robolectric to check where the app goes next: the guide on a
 * first start, the bandwidth screen after a delay on later starts, and an immediate jump when
 * saved credentials log the user in again. Every test reads started activities in order from the
 * application's queue, so each start has to be taken off before the next one is checked.
 */
package com.cyvolio.vip.swjsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.vip.swjsq.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Every test begins from a booted device with nobody signed in, so a session left by an
     * earlier test cannot send the startup screen down the login path.
     */
    @Before
    public void boot() {
        Device.boot();
        AccountLoginTest.signOut();
    }

    /**
     * Takes the next started activity intent off the shadow application's queue; each call
     * consumes one entry and returns null once the queue is empty.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsGuideAndLaterStartOpensBandwidthScreen() {
        Robolectric.buildActivity(StartupActivity.class).setup();
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The second build is a later start: it shows the version and opens the bandwidth screen
        // only after the clock is moved on, here by 1100 ms.
        StartupActivity later = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertEquals("版本号：1.0.1", ((TextView) later.findViewById(R.id.version_name)).getText().toString());
        Device.advance(1100);
        assertEquals(BandwidthActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void guidePagesDotsAndStartButton() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        ViewGroup dots = guide.findViewById(R.id.guide_indicator);
        View start = guide.findViewById(R.id.guide_start_btn);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            for (int dot = 0; dot < 3; dot++) {
                assertEquals(dot == page, dots.getChildAt(dot).isSelected());
            }
            assertEquals(page == 2 ? View.VISIBLE : View.GONE, start.getVisibility());
            assertEquals(page == 2 ? View.GONE : View.VISIBLE, dots.getVisibility());
        }
        start.performClick();
        Intent next = nextStarted();
        assertEquals(BandwidthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterStartWithSavedCredentialsLogsInAgain() {
        Robolectric.buildActivity(StartupActivity.class).setup();
        // Drops the guide intent from the first start so the assertions below see only what the
        // later start opens.
        nextStarted();
        String name = AccountLoginTest.signIn(AccountLoginTest.account("start"));
        AccountLoginTest.signOut(); // the process ends: the session goes, the saved credentials stay
        assertTrue(UserSessionManager.getInstance().hasSavedCredentials());

        StartupActivity later = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertEquals("版本号：1.0.1", ((TextView) later.findViewById(R.id.version_name)).getText().toString());
        // With saved credentials the later start logs the user in again, opens the bandwidth
        // screen at once and finishes itself without waiting for the delay.
        assertEquals(name, UserSessionManager.getInstance().getCurrentUser().getUserName());
        assertEquals(BandwidthActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(later.isFinishing());
        Device.advance(1100);
        assertEquals(null, nextStarted()); // the delayed jump finds the screen gone already
    }
}
