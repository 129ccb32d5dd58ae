/*
 * Exercises the about, instructions and feedback screens against StandInServer and shadowed
 * Android services. The about page's five rows are clicked in turn, and the clipboard text, toast
 * or started intent each one produces is checked. The instructions screen is loaded from the
 * server, then from its saved copy on external storage when the server fails, and finally with
 * neither. The feedback form is submitted blank, filled, and with only a type. Server traffic is
 * read from StandInServer's request log and feedback list, and background work is awaited with
 * Device.idleUntil under a 10000 limit.
 */
package com.cyvolio.vip.swjsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvolio.vip.swjsq.host.Device;
import com.cyvolio.vip.swjsq.host.StandInServer;
import com.cyvolio.vip.swjsq.log.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsScreensTest {

    private static final String HELP = "/activity/helpnode_config_v2.xml";
    /**
     * Text views in the order the help entries fill them: question views sit at even indexes and
     * answer views at odd ones. So expected[2], the second question, lands in txt_instruction_two,
     * and expected[3], its answer, lands in txt_instruction_six.
     */
    private static final int[] HELP_TEXTS = {R.id.txt_instruction_one, R.id.txt_instruction_five,
        R.id.txt_instruction_two, R.id.txt_instruction_six, R.id.txt_instruction_three,
        R.id.txt_instruction_seven, R.id.txt_instruction_four, R.id.txt_instruction_eight};

    @Before
    public void boot() {
        Device.boot();
    }

    /**
     * Builds the screen with the given intent and runs it through setup, so the layout exists and
     * the screen is resumed before any view is read.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Reads the first item of the primary clip; the clipboard must already hold a clip, because a
     * missing one would fail with a NullPointerException here.
     */
    private static String clipboard() {
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Registers an activity named pkg + ".Main" with a MAIN/LAUNCHER filter, so the package
     * manager can resolve a launch intent for pkg and the about rows that open another app have
     * something to start.
     */
    private static void install(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Counts exact GET requests for the help file in the server log, which shows whether a screen
     * asked the server again even when it ended up showing the saved copy.
     */
    private static long helpRequests() {
        return StandInServer.requests().stream().filter(r -> r.equals("GET " + HELP)).count();
    }

    @Test
    public void aboutShowsVersionAndItsFiveRowsAct() {
        AboutAppActivity about = open(AboutAppActivity.class);
        assertEquals("关于", text(about, R.id.title_text));
        assertEquals("V1.0.1", text(about, R.id.app_version));
        ListView rows = about.findViewById(R.id.lv_about);
        assertEquals(5, rows.getAdapter().getCount());
        assertTrue(Device.texts(about).containsAll(List.of("官方微信公众号", "官方微博", "客服电话：400 555 0100",
                "使用说明", "官方QQ：100000001")));
        // The two packages are installed only after the list is checked; the row clicks below
        // expect their launch intents.
        install("com.tencent.mm");
        install("com.tencent.mobileqq");

        // Rows are clicked by position with a null view. Row 0 copies a text, toasts and launches
        // the first installed package, and row 4 does the same for the second.
        rows.performItemClick(null, 0, 0);
        assertEquals("demo_official_account", clipboard());
        assertEquals("已复制官方微信公众号到剪切板", ShadowToast.getTextOfLatestToast());
        assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());
        rows.performItemClick(null, 1, 1);
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://social.example/official", page.getDataString());
        rows.performItemClick(null, 2, 2);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400 555 0100", dial.getData().toString());
        rows.performItemClick(null, 3, 3);
        assertEquals(InstructionActivity.class.getName(), nextStarted().getComponent().getClassName());
        rows.performItemClick(null, 4, 4);
        assertEquals("100000001", clipboard());
        assertEquals("已复制官方QQ到剪切板", ShadowToast.getTextOfLatestToast());
        assertEquals("com.tencent.mobileqq", nextStarted().getComponent().getPackageName());
    }

    @Test
    public void instructionsShowTheFirstFourHelpEntriesAndKeepASavedCopy() throws Exception {
        AboutAppActivity about = open(AboutAppActivity.class);
        ((ListView) about.findViewById(R.id.lv_about)).performItemClick(null, 3, 3);
        // Taking the intent that the about row started lets each instructions screen below be
        // built exactly as that tap would open it.
        Intent intent = nextStarted();
        String[] expected = {"什么是宽带提速？", "在Wi-Fi下连接家庭宽带时，开启提速可把下行带宽临时提升到该线路的最高值。",
            "为什么不能提速？", "提速需要连接Wi-Fi，且当前宽带所在地区和运营商已开通提速服务。",
            "如何试用？", "未开通会员时可点击“试用提速”，每次试用5分钟，次数用完后需开通会员。",
            "如何测速？", "提速成功后点击“开始测速”，测速会下载一个文件并显示平均速度。"};

        InstructionActivity screen = open(InstructionActivity.class, intent);
        assertEquals("使用说明", text(screen, R.id.title_text));
        // The eighth view holds the last answer, so waiting for it means the whole help list has
        // been applied.
        assertTrue(Device.idleUntil(() -> text(screen, R.id.txt_instruction_eight).equals(expected[7]), 10000));
        for (int i = 0; i < 8; i++) {
            assertEquals(expected[i], text(screen, HELP_TEXTS[i]));
        }
        // The fifth entry's question never appears because only four question views exist, yet the
        // saved file holds the complete answer from the server.
        assertFalse(Device.texts(screen).contains("帐号已绑定其他宽带怎么办？"));
        File saved = new File(Environment.getExternalStorageDirectory(), "swjsq_helpnode_config_v2.xml");
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("帐号已绑定其他宽带怎么办？"));

        // The server fails: the saved copy is shown.
        StandInServer.forceErrno(HELP, 500);
        InstructionActivity offline = open(InstructionActivity.class, intent);
        assertTrue(Device.idleUntil(() -> text(offline, R.id.txt_instruction_eight).equals(expected[7]), 10000));
        assertEquals(expected[0], text(offline, R.id.txt_instruction_one));
        // A second request proves the screen asked the server before falling back to the saved
        // copy.
        assertEquals(2, helpRequests());

        // A download that breaks off halfway leaves the saved copy whole.
        StandInServer.forceErrno(HELP, -1);
        InstructionActivity broken = open(InstructionActivity.class, intent);
        assertTrue(Device.idleUntil(() -> text(broken, R.id.txt_instruction_eight).equals(expected[7]), 10000));
        // This is the third request, and the screen still shows all eight texts from the file, so
        // the broken transfer did not overwrite it.
        assertEquals(3, helpRequests());

        // No saved copy either: the screen keeps its own texts.
        assertTrue(saved.delete());
        InstructionActivity empty = open(InstructionActivity.class, intent);
        // With no file to fall back on, the test waits for the fourth request, then allows 300 ms
        // of real time and runs posted work. Any late update would therefore have appeared before
        // the default text is checked.
        assertTrue(Device.idleUntil(() -> helpRequests() == 4, 10000));
        Thread.sleep(300);
        Device.idle();
        assertEquals("问题一", text(empty, R.id.txt_instruction_one));
    }

    @Test
    public void helpListParsing() {
        // Names and values are taken from help_node children whatever the root element is called.
        // Whitespace between nodes is skipped, and a node without node_value, like the second one,
        // keeps a null value.
        List<KeyValue> list = Utils.parseHelpNodes(xml("<any><help_node><node_name>甲</node_name>"
                + "<node_value>一</node_value></help_node>\n<help_node><node_name>乙</node_name></help_node></any>"));
        assertEquals(2, list.size());
        assertEquals("甲", list.get(0).key);
        assertEquals("一", list.get(0).value);
        assertEquals("乙", list.get(1).key);
        assertNull(list.get(1).value);
        // An empty node_value element also yields a null value.
        List<KeyValue> empty = Utils.parseHelpNodes(xml("<a><help_node><node_name>甲</node_name><node_value/></help_node></a>"));
        assertEquals("甲", empty.get(0).key);
        assertNull(empty.get(0).value);
        // A DOCTYPE that declares an entity makes the whole parse return null, as does a truncated
        // document on the next line.
        assertNull(Utils.parseHelpNodes(xml("<!DOCTYPE a [<!ENTITY x \"甲\">]><a><help_node><node_name>&x;</node_name>"
                + "<node_value>一</node_value></help_node></a>")));
        assertNull(Utils.parseHelpNodes(xml("<a><help_node>")));
    }

    private static ByteArrayInputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void feedbackSendsTypeTextAndContactThenClearsTheForm() throws Exception {
        FeedBackActivity screen = open(FeedBackActivity.class);
        assertEquals("意见反馈", text(screen, R.id.title_text));
        RadioGroup type = screen.findViewById(R.id.feedback_type_group);
        EditText content = screen.findViewById(R.id.feedback_content_input);
        EditText contact = screen.findViewById(R.id.feedback_contact_input);
        Button submit = screen.findViewById(R.id.feedback_submit);

        contact.setText("qq 12345");
        // Contact alone with blank content sends nothing and shows no toast; the 300 ms sleep and
        // idle give any background send time to land before that is checked.
        content.setText("  ");
        submit.performClick();
        Thread.sleep(300);
        Device.idle();
        assertTrue(StandInServer.feedback().isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());

        type.check(R.id.feedback_reason_two);
        content.setText("测速后仍然很慢");
        contact.setText("13800000000");
        submit.performClick();
        // Each submission adds two entries to StandInServer's feedback list, so size 2 marks the
        // first send and size 4 below marks the second.
        assertTrue(Device.idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast())
                && StandInServer.feedback().size() == 2, 10000));
        String sent = StandInServer.feedback().toString(); // what the app handed the feedback SDK
        // The sent text is the content followed directly by the text of the selected type, and the
        // contact goes along with it.
        assertTrue(sent, sent.contains("测速后仍然很慢提速后网速没有提升") && sent.contains("13800000000"));
        // After a successful send the form is reset: no type is checked (-1) and both inputs are
        // empty.
        assertEquals(-1, type.getCheckedRadioButtonId());
        assertEquals("", content.getText().toString());
        assertEquals("", contact.getText().toString());

        type.check(R.id.feedback_other); // a type alone is enough
        submit.performClick();
        assertTrue(Device.idleUntil(() -> StandInServer.feedback().size() == 4, 10000));
        assertTrue(StandInServer.feedback().toString().contains("其他问题"));
    }
}
