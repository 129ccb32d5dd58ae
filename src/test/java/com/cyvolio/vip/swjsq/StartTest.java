package com.cyvolio.vip.swjsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

    @Before
    public void boot() {
        Device.boot();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsGuideAndLaterStartShowsBandwidthFigures() {
        Robolectric.buildActivity(StartupActivity.class).setup();
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());

        StartupActivity later = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertEquals("版本号：1.0.1", ((TextView) later.findViewById(R.id.version_name)).getText().toString());
        Device.advance(1100);
        Intent next = nextStarted();
        assertEquals(BandwidthActivity.class.getName(), next.getComponent().getClassName());

        BandwidthActivity screen = Robolectric.buildActivity(BandwidthActivity.class, next).setup().get();
        TextView info = screen.findViewById(R.id.text_bandwidth_info);
        assertTrue(Device.idleUntil(() -> info.getText().length() > 0, 10000));
        assertEquals("北京联通 4M", info.getText().toString());
        assertEquals("20M", ((TextView) screen.findViewById(R.id.text_max_bandwidth)).getText().toString());
    }
}
