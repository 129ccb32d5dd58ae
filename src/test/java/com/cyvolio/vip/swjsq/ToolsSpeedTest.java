/*
 * Checks the speed test screen: the Wi-Fi precheck, a test that sends one HEAD and five ranged
 * GETs for the sample file, the stop at 15 s or on Wi-Fi loss, the IP lookup, and how a speed
 * becomes text and a gauge angle. Results are read from the screen's views, from StandInServer's
 * request and range logs, and from the gauge's pointerAngle field by reflection. Time is moved
 * with Device.advance in milliseconds, and downloads are awaited with Device.idleUntil.
 */
package com.cyvolio.vip.swjsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.cyvolio.vip.swjsq.host.Device;
import com.cyvolio.vip.swjsq.host.StandInServer;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ToolsSpeedTest {

    private static final String FILE = "/speedtest/sample_dl_7.9.34.4908.exe";

    @Before
    public void boot() {
        Device.boot();
    }

    /** The speed test screen as BandwidthActivity.openSpeedTest starts it. */
    private static SpeedTestActivity open() {
        return Robolectric.buildActivity(SpeedTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpeedTestActivity.class)).setup().get();
    }

    private static String text(SpeedTestActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Counts logged requests that start with prefix, which is a method, a space and a path, so
     * HEAD and GET for the same file are counted separately.
     */
    private static long requests(String prefix) {
        return StandInServer.requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    /**
     * Reads the gauge's private pointerAngle field; -120 is where the pointer rests before a test
     * and after a stop.
     */
    private static float pointer(SpeedTestActivity screen) {
        return ReflectionHelpers.getField(screen.speedView, "pointerAngle");
    }

    @Test
    public void speedTestOnWifiDownloadsTheFileInFivePartsAndReturnsTheResult() {
        SpeedTestActivity screen = open();
        assertEquals("当前为WiFi网络，可以开始测速", text(screen, R.id.test_speed_text));
        Button start = screen.findViewById(R.id.retest_button);
        // Wall-clock time of the tap, used below as an upper bound on how long the whole download
        // took.
        long clicked = System.currentTimeMillis();
        start.performClick();
        assertEquals("正在测速中...", start.getText().toString());
        assertFalse(start.isEnabled());
        assertTrue(Device.idleUntil(start::isEnabled, 20000));
        long took = System.currentTimeMillis() - clicked;

        assertEquals("重新测速", start.getText().toString());
        assertEquals(1, requests("HEAD " + FILE));
        assertEquals(5, requests("GET " + FILE));
        // The ranges cover bytes 0 to 8388607, an 8388608-byte file, and part i starts at floor(i
        // × 8388608 / 5). For example, the second part starts at floor(1677721.6) = 1677721, and
        // the last part takes the remaining 1677722 bytes.
        assertEquals(Set.of("bytes=0-1677720", "bytes=1677721-3355442", "bytes=3355443-5033163",
                "bytes=5033164-6710885", "bytes=6710886-8388607"), Set.copyOf(StandInServer.ranges()));
        Matcher m = Pattern.compile("平均速度：([0-9.]+)(B|KB|MB|GB)/s\n相当于宽带：(\\d+)M")
                .matcher(text(screen, R.id.test_speed_text));
        assertTrue(text(screen, R.id.test_speed_text), m.matches());
        // Turns the shown figure back into bytes per second using the unit's power of 1024; for
        // example, "1.6MB" gives 1.6 × 1048576 = 1677721.6.
        double shown = Double.parseDouble(m.group(1)) * Math.pow(1024, java.util.List.of("B", "KB", "MB", "GB").indexOf(m.group(2)));
        // The whole file, timed from the tap at most: not slower than the test took.
        assertTrue(shown >= StandInServer.SPEED_TEST_SIZE * 1000.0 / took * 0.95);
        // The bandwidth figure is megabits per second truncated, plus one, with 1.5 of slack for
        // the rounding of the shown speed; 1048576 B/s is 8 Mbit/s and shows 9M.
        assertEquals(8 * shown / 1048576 + 1, Integer.parseInt(m.group(3)), 1.5);
        // The gauge turns to the speed measured.
        Device.advance(1000);
        // The angle is the rotation for the measured bytes per second offset by -120, so a
        // rotation of 0 would leave the pointer at rest.
        assertEquals(screen.toRotation(screen.speedBytes) - 120, pointer(screen), 0.01);
        assertTrue(pointer(screen) > -120);

        // Once the 15 s stop has passed, a back press finishes the screen with result code 101 and
        // is_tested set.
        Device.advance(15000);
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertEquals(101, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("is_tested", false));
    }

    @Test
    public void speedTestEndsAfter15SecondsOrWhenWifiIsLostAndNeedsWifi() {
        SpeedTestActivity screen = open();
        // The IP lookup is allowed to finish before the test starts, so the ip text checked after
        // Wi-Fi loss comes from the loss alone.
        assertTrue(Device.idleUntil(() -> !text(screen, R.id.ip_text).endsWith("正在获取中"), 10000));
        Button start = screen.findViewById(R.id.retest_button);
        start.performClick();
        // At 14.9 s the test is still running and at 15 s it has stopped, so the stop falls within
        // the last 100 ms.
        Device.advance(14900);
        assertEquals("正在测速中...", start.getText().toString());
        Device.advance(100);
        assertEquals("重新测速", start.getText().toString());
        assertTrue(text(screen, R.id.test_speed_text),
                text(screen, R.id.test_speed_text).matches("平均速度：[0-9.]+(B|KB|MB|GB)/s\n相当于宽带：\\d+M"));

        start.performClick();
        // Losing Wi-Fi mid-test ends the test at once, resets the button and marks the IP as
        // failed.
        Device.setWifi(false);
        assertEquals("WiFi已断开，测速终止", text(screen, R.id.test_speed_text));
        assertEquals("获取失败", text(screen, R.id.ip_text));
        assertEquals("重新测速", start.getText().toString());
        Device.advance(16000); // the stop at 15 s leaves the text and turns the gauge back
        assertEquals("WiFi已断开，测速终止", text(screen, R.id.test_speed_text));
        assertEquals(-120, pointer(screen), 0.01);

        // Each test sends a HEAD and 5 GETs, even when stopped early; then off Wi-Fi nothing more.
        assertTrue(Device.idleUntil(() -> requests("GET " + FILE) + requests("HEAD " + FILE) == 12, 10000));
        // Off Wi-Fi a tap only shows a toast, and a newly opened screen shows the same message in
        // 0xFFFF0000, opaque red in ARGB.
        start.performClick();
        assertEquals("当前不是WiFi网络，请连接WiFi后测速", ShadowToast.getTextOfLatestToast());
        SpeedTestActivity offWifi = open();
        assertEquals("当前不是WiFi网络，请连接WiFi后测速", text(offWifi, R.id.test_speed_text));
        assertEquals(0xFFFF0000, ((TextView) offWifi.findViewById(R.id.test_speed_text)).getCurrentTextColor());
        ((Button) offWifi.findViewById(R.id.retest_button)).performClick();
        Device.advance(16000);
        // The count is still 12, two tests of one HEAD and five GETs each: the off-Wi-Fi screen's
        // tap started no download, and its button keeps the first-run label.
        assertEquals(12, requests("GET " + FILE) + requests("HEAD " + FILE));
        assertEquals("开始测速", text(offWifi, R.id.retest_button));
    }

    @Test
    public void ipLookupShowsAddressAndRegionFromTheAnswer() {
        SpeedTestActivity screen = open();
        assertTrue(Device.idleUntil(() -> !text(screen, R.id.ip_text).endsWith("正在获取中"), 10000));
        assertEquals("您的IP地址为：127.0.0.1", text(screen, R.id.ip_text));
        assertEquals("来自北京联通", text(screen, R.id.region_text));
        assertTrue(StandInServer.requests().contains("GET /service/getIpInfo2.php?ip=myip"));
    }

    @Test
    public void ipLookupShowsFailureOnAnErrorCodeOrWithoutServer() {
        // Error code 1 from the lookup service is treated as a failure, the same as having no
        // server at all below; both fill the address and region with the failure text.
        StandInServer.forceErrno("/service/getIpInfo2.php", 1);
        SpeedTestActivity screen = open();
        assertTrue(Device.idleUntil(() -> !text(screen, R.id.ip_text).endsWith("正在获取中"), 10000));
        assertEquals("您的IP地址为：获取失败", text(screen, R.id.ip_text));
        assertEquals("来自获取失败", text(screen, R.id.region_text));

        StandInServer.stop();
        SpeedTestActivity gone = open();
        assertTrue(Device.idleUntil(() -> !text(gone, R.id.ip_text).endsWith("正在获取中"), 10000));
        assertEquals("您的IP地址为：获取失败", text(gone, R.id.ip_text));
        assertEquals("来自获取失败", text(gone, R.id.region_text));
    }

    @Test
    public void speedTextAndRotationScale() {
        // The prefix makes every /speedtest/ request fail, so no bytes arrive and the 15 s stop
        // reports 0 B/s, which still maps to 1M.
        StandInServer.forceErrno("/speedtest/", 503);
        SpeedTestActivity screen = open();
        Button start = screen.findViewById(R.id.retest_button);
        start.performClick();
        Device.advance(15000); // the server fails: nothing arrives by the stop at 15 s
        assertEquals("平均速度：0B/s\n相当于宽带：1M", text(screen, R.id.test_speed_text));

        String[][] cases = {
            {"1048576", "平均速度：1MB/s\n相当于宽带：9M", "1", "9"},
            {"1638400", "平均速度：1.6MB/s\n相当于宽带：13M", "1.6", "13"},
            {"1536", "平均速度：1.5KB/s\n相当于宽带：1M", "1.5", "1"},
        };
        for (String[] c : cases) {
            start.performClick();
            // Message 2 carrying a Long in bytes per second is turned into the result text without
            // any download. For example, 1638400 B/s is 1.5625 MB/s and is shown as 1.6, while
            // 12.5 Mbit/s truncates to 12 and plus one gives 13.
            screen.uiHandler.obtainMessage(2, Long.valueOf(c[0])).sendToTarget();
            Device.idle();
            Spanned shown = (Spanned) ((TextView) screen.findViewById(R.id.test_speed_text)).getText();
            assertEquals(c[1], shown.toString());
            // Two RelativeSizeSpans enlarge just the speed number and the bandwidth number.
            RelativeSizeSpan[] spans = shown.getSpans(0, shown.length(), RelativeSizeSpan.class);
            assertEquals(2, spans.length);
            assertEquals(c[2], shown.subSequence(shown.getSpanStart(spans[0]), shown.getSpanEnd(spans[0])).toString());
            assertEquals(c[3], shown.subSequence(shown.getSpanStart(spans[1]), shown.getSpanEnd(spans[1])).toString());
        }

        // Mbit/s (truncated, plus one) -> degrees from the zero mark
        double mbit = 1048576 / 8.0;
        // The expected angles rise 12 degrees per unit up to 12. Each band from 12 to 20, 20 to
        // 30, 30 to 50 and 50 to 100 then adds 24 degrees, fractions dropped, with a cap at 240.
        // For example, 28 Mbit/s becomes 29, and 168 + 9 × 24 / 10 = 189.6 gives 189.
        double[][] scale = {{0, 12}, {10.5, 132}, {11, 144}, {18, 165}, {19, 168}, {28, 189}, {29, 192},
            {48, 214}, {49, 216}, {98, 239}, {99, 240}, {5000, 240}};
        for (double[] s : scale) {
            assertEquals("at " + s[0] + " Mbit/s", s[1], screen.toRotation(s[0] * mbit), 0.0);
        }
    }
}
