package com.cyvolio.vip.swjsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.common.member.AccountStore;
import com.cyvolio.common.member.MemberManager;
import com.cyvolio.vip.swjsq.host.Device;
import com.cyvolio.vip.swjsq.host.StandInServer;
import com.cyvolio.vip.swjsq.view.OnPanelFinishedListener;
import com.cyvolio.vip.swjsq.view.SpeedupPanelView;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The bandwidth screen's jobs (issue 4), then the errno branches of the callbacks they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BandwidthTest.FreshApp.class)
public class BandwidthTest {

    /**
     * The app's singletons are static and outlive a test in Robolectric's sandbox (state, listeners, the
     * previous test's service and context): each test's application starts with fresh ones, and each test
     * leaves fresh ones behind.
     */
    public static class FreshApp extends ApplicationSwjsq {
        /**
         * fresh runs before super.onCreate so the application sets itself up on the new singletons
         * rather than on those the previous test left behind.
         */
        @Override
        public void onCreate() {
            fresh();
            super.onCreate();
        }
    }

    private static void fresh() {
        // Each INSTANCE field is swapped for a newly constructed object through reflection, which
        // also reaches constructors the class does not expose.
        for (Class<?> c : new Class<?>[] {UserSessionManager.class, AccelerateManager.class}) {
            ReflectionHelpers.setStaticField(c, "INSTANCE", ReflectionHelpers.callConstructor(c));
        }
        // Clearing these two static holders makes the next use create a new client and
        // notification helper for the current application.
        ReflectionHelpers.setStaticField(KeepAliveServiceClient.class, "instance", null);
        NotificationHelper.instance = null;
    }

    private ActivityController<BandwidthActivity> controller;
    private BandwidthActivity screen;

    @Before
    public void boot() {
        Device.boot();
    }

    @After
    public void cleanUp() {
        // Shutting the scheduler down stops a keep-alive task that is still pending from firing
        // inside the next test's sandbox.
        KeepAliveService service = KeepAliveServiceClient.getInstance().service;
        if (service != null && service.scheduler != null) {
            service.scheduler.shutdownNow();
        }
        ApplicationSwjsq.getInstance().getRequestQueue().cancelAll(request -> true); // no answer reaches the next test
        fresh();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Each poll first moves the device clock on by 50 ms, so delayed retries and countdowns fire
     * while the test waits; 15000 is the limit passed to idleUntil.
     */
    private static boolean until(BooleanSupplier done) {
        return Device.idleUntil(() -> {
            Device.advance(50);
            return done.getAsBoolean();
        }, 15000);
    }

    /** Opens the screen (with the intent the app sends) and waits until its button is enabled. */
    private void open() {
        // The button becomes enabled only after the screen's first queries are answered, so tests
        // start from a settled screen.
        show(new Intent(app(), BandwidthActivity.class));
        assertTrue(until(() -> button().isEnabled()));
    }

    private void show(Intent intent) {
        // setup() takes the activity through create, start and resume, which sends the screen's
        // opening queries.
        controller = Robolectric.buildActivity(BandwidthActivity.class, intent).setup();
        screen = controller.get();
    }

    private Button button() {
        return screen.findViewById(R.id.button_upgrade);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        Device.idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits until the status message reads the text. */
    private void shows(String message) {
        until(() -> text(R.id.text_message).equals(message));
        // calls() is the failure message, so a wrong status text also reports which API calls were
        // sent.
        assertEquals(calls(), message, text(R.id.text_message));
    }

    /**
     * Waits for the trial's end: the recover answered (keep-alive stopped) and a trial offered again. The
     * message is the recover's or the try-ready view's, whichever of the two came last.
     */
    private void trialEnded() {
        // Flag 2 is the intent that stops keep-alive (see keepAliveRunsWhileAccelerated), so its
        // arrival marks the recover as answered.
        assertTrue(until(() -> serve().contains("2")));
        // The regex accepts either message because the recover answer and the refreshed try-ready
        // view can arrive in either order.
        assertTrue(text(R.id.text_message).matches("当前带宽已由20M回落至4M|提速后带宽可由4M提升到20M"));
        assertEquals("试用提速", button().getText().toString());
        assertTrue(button().isEnabled());
    }

    /** The calls of the acceleration API seen so far, by name, e.g. "queryportal bandwidth". */
    private static String calls() {
        StringBuilder sb = new StringBuilder();
        for (String r : StandInServer.requests()) {
            // The request log covers every path; only acceleration calls are kept, and
            // substring(8) drops the 8 characters of "GET /v2/", so "GET /v2/bandwidth?peerid=x"
            // becomes "bandwidth" once the query is stripped.
            if (r.startsWith("GET /v2/")) {
                sb.append(sb.length() == 0 ? "" : " ").append(r.substring(8).replaceAll("\\?.*", ""));
            }
        }
        return sb.toString();
    }

    private static int count(String call) {
        // With nothing logged, split gives a single empty string, so any real call name counts 0.
        return Collections.frequency(Arrays.asList(calls().split(" ")), call);
    }

    private static String last(String call) {
        List<String> all = StandInServer.requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            // The trailing "?" keeps one name from matching a longer one that starts with it; when
            // nothing matches, the empty result makes any later contains check fail.
            if (all.get(i).startsWith("GET /v2/" + call + "?")) {
                return all.get(i);
            }
        }
        return "";
    }

    /** Hands the app's startService intents to the bound KeepAliveService, as Android would; returns their flags. */
    private static String serve() {
        StringBuilder flags = new StringBuilder();
        // The queue is drained completely, so later checks see only intents started after this
        // call.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (!i.hasExtra("keepaliveserviceflag")) {
                continue;
            }
            flags.append(i.getIntExtra("keepaliveserviceflag", -1));
            // The intent goes straight to the bound service, so a client without a service fails
            // here; startId 1 is the same on every call.
            KeepAliveServiceClient.getInstance().service.onStartCommand(i, 0, 1);
        }
        return flags.toString();
    }

    /** Signs in a new account as LoginActivity does (password, then the user info); vasType > 0 makes it a member. */
    private static String signIn(int vasType, String expireDate) {
        // nanoTime gives each sign-in its own account name, so a test that signs in twice switches
        // between two different users.
        String name = "u" + System.nanoTime();
        AccountStore.create(name, "pw");
        if (vasType > 0) {
            MemberManager.getInstance().setMember(name, vasType, 3, expireDate);
        }
        // Both callbacks ignore errors, so the wait below decides success: it passes only once the
        // current user carries the new name.
        UserSessionManager.getInstance().loginByPassword(name, "pw", new LoginCallback() {
            @Override
            public void onSuccess(MemberInfo info) {
                UserSessionManager.getInstance().refreshUserInfo(new UserInfoCallback() {
                    @Override
                    public void onSuccess(MemberInfo data) {
                    }

                    @Override
                    public void onError(MemberException error) {
                    }
                });
            }

            @Override
            public void onError(MemberException error) {
            }
        });
        assertTrue(until(() -> UserSessionManager.getInstance().getCurrentUser() != null
                && name.equals(UserSessionManager.getInstance().getCurrentUser().getUserName())));
        // Without this, the new user's portal and bandwidth queries would still be in flight and
        // would shift the call sequences the tests compare.
        settle(); // the queries the new user brings are answered
        return name;
    }

    /** Waits until the screen sends no more requests and their answers have come. */
    private static void settle() {
        // The condition is never true, so every pass waits the full 300 ms; the loop ends after a
        // pass in which the request count did not change.
        for (int n = -1; n != StandInServer.requests().size(); ) {
            n = StandInServer.requests().size();
            Device.idleUntil(() -> false, 300);
        }
    }

    /** The scheduler of the started KeepAliveService runs its task (its minute has come). */
    private static void tick() {
        // serve first hands over the start intent, which is what gives the service its scheduler.
        serve();
        KeepAliveService service = KeepAliveServiceClient.getInstance().service;
        assertNotNull(service.scheduler);
        // The task runs at once rather than after the scheduler's delay, so each tick sends
        // exactly one keep-alive.
        service.keepAliveTask.run();
    }

    private static String peer() {
        return ApplicationSwjsq.getInstance().getPeerId();
    }

    /** Another client's call on the line of this device, e.g. "upgrade?user_type=1&client_type=pc-xlnetacc". */
    private static void elsewhere(String call) throws Exception {
        new URL("http://127.0.0.1/v2/" + call + "&peerid=" + peer()).openStream().close();
    }

    /** The text of a view of the notification, as the status bar shows it. */
    private static String notice(int id, int viewId) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(id);
        // The notification's RemoteViews are inflated to read the text the status bar would show;
        // a missing notification gives null instead of throwing.
        return n == null ? null : ((TextView) n.contentView.apply(app(), null).findViewById(viewId)).getText().toString();
    }

    private static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** 1. Opening the screen: portal, bandwidth, figures; and the portal-failed, busy, not-upgradable and upgraded states. */
    @Test
    public void openingTheScreenShowsTheLineAndItsStates() throws Exception {
        open();
        // A normal opening sends exactly these two calls in this order.
        assertEquals("queryportal bandwidth", calls());
        assertEquals("北京联通 4M", text(R.id.text_bandwidth_info));
        assertEquals("20M", text(R.id.text_max_bandwidth));
        assertEquals("提速后带宽可由4M提升到20M", text(R.id.text_message));
        assertEquals("试用提速", button().getText().toString());

        StandInServer.forceErrno("/v2/queryportal", 500);
        show(new Intent(app(), BandwidthActivity.class));
        shows("当前宽带暂不支持提速");
        assertEquals("暂未获取到宽带信息 了解详情", text(R.id.text_bandwidth_info) + " " + text(R.id.text_tip));
        // With the portal failing, no bandwidth query follows; the log keeps earlier calls across
        // show, so it grows from the first opening.
        assertEquals("queryportal bandwidth queryportal", calls());
        StandInServer.forceErrno("/v2/queryportal", 0);

        StandInServer.forceErrno("/v2/bandwidth", 711); // busy: asked again after 10 s, then the busy state
        show(new Intent(app(), BandwidthActivity.class));
        shows("服务器繁忙，请稍后再试");
        assertEquals("重新获取带宽信息", button().getText().toString());
        assertTrue(calls().endsWith("queryportal bandwidth bandwidth"));
        StandInServer.forceErrno("/v2/bandwidth", 0);
        // The busy state's button retries the bandwidth query, and with the errno cleared the
        // ready state comes back.
        click(R.id.button_upgrade);
        shows("提速后带宽可由4M提升到20M");
        assertTrue(until(() -> button().isEnabled()));

        StandInServer.forceErrno("/v2/bandwidth", 520);
        show(new Intent(app(), BandwidthActivity.class));
        shows("当前宽带暂不支持提速");
        // 520 marks the line as not upgradable, so the button stays disabled.
        assertFalse(button().isEnabled());
        StandInServer.forceErrno("/v2/bandwidth", 0);
        StandInServer.setLine(peer(), 3); // a line at its maximum: can_upgrade 0
        show(new Intent(app(), BandwidthActivity.class));
        // The wait also lets the screen's "正在" (in-progress) text clear before the message is
        // checked; its result is not asserted, and the assertion below carries the check.
        until(() -> calls().endsWith("queryportal bandwidth") && !button().getText().toString().startsWith("正在"));
        assertEquals("当前宽带暂不支持提速", text(R.id.text_message));

        // Another client has upgraded the line: 812, then a keep-alive that names that client.
        StandInServer.setLine(peer(), 0);
        // The line upgraded by a different client_type makes this device's upgrade see 812, and
        // the screen names that client.
        elsewhere("upgrade?user_type=1&client_type=pc-xlnetacc");
        show(new Intent(app(), BandwidthActivity.class));
        shows("您已在PC快鸟上为此宽带加速");
        assertEquals("已提速", button().getText().toString());
        assertFalse(button().isEnabled());
    }

    /** 2. An entitled member starts acceleration; off Wi-Fi only a toast. */
    @Test
    public void memberStartsAcceleration() {
        signIn(5, "20991231");
        open();
        // A member is offered acceleration directly, with no trial.
        assertEquals("开启提速", button().getText().toString());
        // Wi-Fi lost, its broadcast not yet come (the button still enabled): the click's own check.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // The click checks the network itself instead of waiting for the connectivity broadcast.
        click(R.id.button_upgrade);
        assertEquals("请连接Wi-Fi后再提速", ShadowToast.getTextOfLatestToast());
        Device.idle();
        // Only the opening's two calls appear, which shows the mobile-network click sent nothing.
        assertEquals("queryportal bandwidth", calls());

        Device.setWifi(true);
        assertTrue(until(() -> button().isEnabled()));
        settle(); // Wi-Fi back asks the portal and the bandwidth again
        click(R.id.button_upgrade);
        shows("当前带宽已由4M提升到20M");
        // user_type=1 is the member's upgrade; the trial's is 2.
        assertTrue(last("upgrade").contains("&user_type=1&"));
        assertEquals("提速成功", ShadowToast.getTextOfLatestToast());
        assertEquals("关闭提速", button().getText().toString());
        // The successful upgrade starts the keep-alive service with flag 0, and that creates the
        // scheduler.
        assertEquals("0", serve());
        assertNotNull(KeepAliveServiceClient.getInstance().service.scheduler);
    }

    /** A closed screen no longer hears the manager: a later answer leaves its views as they were. */
    @Test
    public void closedScreenHearsNoMoreAnswers() {
        open();
        // Destroying the screen is what should unregister it from the manager.
        controller.pause().stop().destroy();
        StandInServer.setLine(peer(), 3);
        AccelerateManager.getInstance().queryBandwidth();
        settle();
        // Two bandwidth calls prove the later query was answered, and its not-upgradable line
        // still left the message unchanged.
        assertTrue(calls().endsWith("bandwidth bandwidth"));
        assertEquals("提速后带宽可由4M提升到20M", text(R.id.text_message));
    }

    /** The speed panel's first arc: a line that ends and comes back while the arc shrinks grows it back to the end. */
    @Test
    public void panelArcGrowsBackWhenTheLineReturns() {
        SpeedupPanelView panel = new SpeedupPanelView(app());
        // A one-element array lets the anonymous listener count finishes.
        int[] finished = {0};
        panel.setOnPanelFinishedListener(new OnPanelFinishedListener() {
            @Override
            public void onFinished() {
                finished[0]++;
            }

            @Override
            public void onStateChanged(boolean drawn) {
            }
        });
        AccelerationStatus line = new AccelerationStatus();
        line.bandwidth = new Bandwidth();
        line.maxBandwidth = new Bandwidth();
        line.state = 1;
        panel.onBandwidthInfo(line);
        // 2000 ms is long enough for the first arc to run to its end once.
        Device.advance(2000);
        assertEquals(1, finished[0]);
        line.state = 0;
        panel.onBandwidthInfo(line);
        // The line ends for 350 ms, then returns; the second finish proves the arc grew back
        // instead of staying shrunk.
        Device.advance(350); // two shrinking steps
        line.state = 1;
        panel.onBandwidthInfo(line);
        Device.advance(2000);
        assertEquals(2, finished[0]);
    }

    /** 3. A trial: try info, upgrade as user_type 2, the countdown, then recover; with no trial left, no upgrade. */
    @Test
    public void trialCountsDownAndEnds() {
        // With one trial allowed, the second attempt below finds none left.
        StandInServer.setTrials(1);
        open();
        click(R.id.button_upgrade);
        shows("当前带宽已由4M提升到20M");
        assertTrue(calls().endsWith("query_try_info upgrade"));
        assertTrue(last("upgrade").contains("&user_type=2&"));
        assertEquals("开始测速", button().getText().toString());
        // The pattern accepts 5:00 down to 4:50, because the polling waits have already moved the
        // clock on by up to a few seconds.
        assertTrue(text(R.id.hint_details).matches("试用剩余时间： 0(5:00|4:5\\d)"));
        Device.advance(60000);
        assertTrue(text(R.id.hint_details).matches("试用剩余时间： 0(4:00|3:5\\d)"));

        // Four more minutes complete the five-minute trial.
        Device.advance(4 * 60000);
        trialEnded();
        assertTrue(calls().endsWith("upgrade recover"));

        click(R.id.button_upgrade);
        shows("您的试用次数已用完");
        // The try-info answer says no trial is left, so no upgrade follows it.
        assertTrue(calls().endsWith("recover query_try_info"));
    }

    /** 4. Stop: the member's stop button, and a signed-in trial user's disconnect click with its confirmation. */
    @Test
    public void stopRecoversTheBandwidth() {
        signIn(5, "20991231");
        open();
        click(R.id.button_upgrade);
        shows("当前带宽已由4M提升到20M");
        click(R.id.button_upgrade);
        shows("当前带宽已由20M回落至4M");
        assertTrue(calls().endsWith("upgrade recover"));
        assertEquals("开启提速", button().getText().toString());

        // Switching to a non-member account turns the screen back into the trial offer.
        signIn(0, "");
        assertTrue(until(() -> button().getText().toString().equals("试用提速")));
        click(R.id.button_upgrade);
        shows("当前带宽已由4M提升到20M");
        // A signed-in trial user disconnects through the details hint, and the recover is sent
        // only after the dialog is confirmed.
        click(R.id.hint_details);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("断开后本次试用将结束，确定断开吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shows("当前带宽已由20M回落至4M");
        assertTrue(calls().endsWith("upgrade recover"));
    }

    /** 5. While accelerated the keep-alive scheduler sends /v2/keepalive; 708 ends it. */
    @Test
    public void keepAliveRunsWhileAccelerated() {
        signIn(5, "20991231");
        open();
        click(R.id.button_upgrade);
        shows("当前带宽已由4M提升到20M");
        // The first keep-alive carries the member's user_type=1.
        tick();
        assertTrue(until(() -> calls().endsWith("upgrade keepalive")));
        assertTrue(last("keepalive").contains("&user_type=1&"));

        StandInServer.forceErrno("/v2/keepalive", 708);
        tick();
        shows("帐号已在其他地方提速");
        assertFalse(button().isEnabled());
        assertFalse(AccelerateManager.getInstance().isConnected());
        // 708 disconnects and stops the service with flag 2, which clears its scheduler.
        assertEquals("2", serve());
        assertNull(KeepAliveServiceClient.getInstance().service.scheduler);
    }

    /** 6. Leaving Wi-Fi disconnects and shows the tip to the settings; Wi-Fi back asks the portal again. */
    @Test
    public void networkChangeDisconnectsAndReconnects() {
        signIn(5, "20991231");
        open();
        click(R.id.button_upgrade);
        shows("当前带宽已由4M提升到20M");
        // Losing Wi-Fi disconnects locally without sending a recover, so the server still holds
        // the line upgraded.
        Device.setWifi(false);
        assertFalse(AccelerateManager.getInstance().isConnected());
        assertEquals("您当前使用的是4G网络,请切换到Wi-Fi", text(R.id.text_tip));
        click(R.id.text_tip);
        assertEquals(Settings.ACTION_SETTINGS, started().getAction());

        Device.setWifi(true); // the line is still upgraded (nothing recovered it): 812, and the keep-alive names this app
        shows("您已在快鸟Android上为此宽带加速");
        // Reconnecting repeats the opening queries, and the 812 is followed by a keep-alive
        // instead of a new upgrade.
        assertTrue(calls().endsWith("upgrade queryportal bandwidth keepalive"));
    }

    /** 7. The expiry reminder, the trial's notifications in the background, and the notification's trial button. */
    @Test
    public void notificationsRemindAndOfferATrial() {
        // An expiry nine days ahead falls inside the reminder's window, which the message states
        // as 10 days.
        signIn(3, new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 9 * 86400000L)));
        open();
        assertEquals("您的会员服务将在10天内到期，过期后将失去现有会员特权!", notice(101, R.id.tv_context));

        click(R.id.button_upgrade);
        shows("当前带宽已由4M提升到20M");
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // With the app reported as a background process, the trial's progress goes to the
        // notification.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        Device.advance(30000);
        assertEquals("您正在试用快鸟提速，当前带宽已提升至20M ，升级超级会员即可无限提速！", notice(101, R.id.tv_context));
        // 30 s plus 270 s is 300 s, the end of the five-minute trial.
        Device.advance(270000);
        trialEnded();
        // tv_content keeps the trial's length while tv_context changes; a minute later the text
        // reports the bandwidth back at 4M.
        assertEquals("5分钟", notice(101, R.id.tv_content));
        Device.advance(60000);
        assertEquals("快鸟试用结束，您的带宽已回落至4M，升级超级会员即可无限提速！", notice(101, R.id.tv_context));

        // The notification's trial action arrives as this broadcast, and the app answers by
        // starting the screen with type 2.
        app().sendBroadcast(new Intent("xunlei_swjsq_start_from_notification_type"));
        Device.idle();
        Intent intent = started();
        assertEquals(2, intent.getIntExtra("xunlei_swjsq_start_from_notification_type", 0));
        // The screen is still alive, so the intent goes to it as a new intent, and it starts a new
        // trial: try info, then upgrade.
        controller.newIntent(intent); // the screen is singleTask and still there
        shows("当前带宽已由4M提升到20M");
        assertTrue(calls().endsWith("recover query_try_info upgrade"));
    }

    /** 8. The update check of the first resume: no dialog without a newer version; with one, its log and the download. */
    @Test
    public void updateCheckOffersTheNewerVersion() {
        open();
        // The first resume's update check reports version code 1; with no newer version on the
        // server, no dialog is shown.
        assertTrue(until(() -> StandInServer.requests().contains("GET /update?versionCode=1")));
        Device.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        StandInServer.setLatestVersion(2, "1.1", "修复了若干问题");
        // A second open is a new activity, and its first resume checks again, now finding version
        // 2.
        open();
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复了若干问题", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> StandInServer.downloads() == 1));
    }

    /** 9. The header: login from the avatar, then the user's name, expiry, badge and avatar; auto-login with saved credentials. */
    @Test
    public void headerShowsTheUser() {
        open();
        // With nobody signed in, the header's back view opens the login screen.
        click(R.id.back);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        String name = signIn(3, "20991231");
        // Pausing and resuming refreshes the header with the new user.
        controller.pause().resume();
        assertTrue(until(() -> text(R.id.title).equals(name)));
        assertEquals("2099年12月31日到期 VIP3", text(R.id.subtitle) + " " + text(R.id.vip_badge));
        // The avatar counts as loaded once the view holds a bitmap rather than its placeholder
        // drawable.
        assertTrue(until(() -> ((ImageView) screen.findViewById(R.id.back)).getDrawable() instanceof BitmapDrawable));
        click(R.id.back);
        ShadowActivity.IntentForResult user = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(UserInfoActivity.class.getName() + " 104", user.intent.getComponent().getClassName() + " " + user.requestCode);

        // Clearing the current user while the saved credentials stay is how the next opening is
        // made to sign in automatically.
        UserSessionManager.getInstance().currentUser = null; // as after a restart: nobody signed in, the credentials saved
        AccelerateManager.getInstance().onUserChanged(null);
        open();
        assertTrue(until(() -> text(R.id.title).equals(name)));
        assertTrue(UserSessionManager.getInstance().isLoggedIn());
        long id = UserSessionManager.getInstance().getCurrentUser().getUserId();
        click(R.id.button_upgrade); // the acceleration API hears of the user signed in again
        // The userid followed by "&" must be the re-signed-in user's, so the acceleration API has
        // been told of the new session.
        assertTrue(until(() -> StandInServer.requests().stream().anyMatch(r -> r.contains("query_try_info") && r.contains("userid=" + id + "&"))));
    }

    /** 10. The tips: instructions and the VIP page with its payReferFrom (the account-bound page: AccountUserTest). */
    @Test
    public void tipsOpenTheirPages() {
        // A not-upgradable line makes the tip open the instructions rather than the VIP page.
        StandInServer.forceErrno("/v2/bandwidth", 520);
        show(new Intent(app(), BandwidthActivity.class));
        shows("当前宽带暂不支持提速");
        click(R.id.text_tip);
        assertEquals(InstructionActivity.class.getName(), started().getComponent().getClassName());
        StandInServer.forceErrno("/v2/bandwidth", 0);

        open();
        click(R.id.text_tip);
        assertEquals("swjs_android_kt_tria_001", started().getStringExtra("payReferFrom"));
    }

    /** 11. The lines appendLog collects are POSTed to report_log_url. */
    @Test
    public void failuresAreReportedToTheLog() {
        open();
        StandInServer.forceErrno("/v2/upgrade", 720);
        click(R.id.button_upgrade);
        shows("该帐号已在其他宽带上使用");
        // The report body holds the response JSON escaped, so the quotes around errno appear as
        // backslash-quote.
        assertTrue(until(() -> StandInServer.reportLogs().stream().anyMatch(l -> l.contains("receive upgrade response(\\\"errno\\\":720"))));
    }

    /** 12. After a trial upgrade the speed test opens; tested, the button reads 重新测速. */
    @Test
    public void speedTestAfterATrialUpgrade() {
        open();
        click(R.id.button_upgrade);
        shows("当前带宽已由4M提升到20M");
        click(R.id.text_tip);
        // After a trial upgrade the tip's payReferFrom differs from the one offered before it.
        assertEquals("swjs_android_kt_tria_002", started().getStringExtra("payReferFrom"));
        // During a trial the button opens the speed test for result, with request code 100.
        click(R.id.button_upgrade);
        ShadowActivity.IntentForResult test = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SpeedTestActivity.class.getName() + " 100", test.intent.getComponent().getClassName() + " " + test.requestCode);
        // Result code 101 with is_tested true is what changes the button text.
        shadowOf(screen).receiveResult(test.intent, 101, new Intent().putExtra("is_tested", true));
        assertEquals("重新测速", button().getText().toString());
    }

    /** BandwidthInfoCallback: an unknown errno is asked once more (after 2 s), then the line cannot be upgraded (711: the opening test). */
    @Test
    public void bandwidthErrnosAreAskedOnceMore() {
        StandInServer.forceErrno("/v2/bandwidth", 518);
        show(new Intent(app(), BandwidthActivity.class));
        shows("当前宽带暂不支持提速");
        // 518 is an unknown errno for the bandwidth query, so it is sent twice before the line is
        // marked not upgradable.
        assertEquals("queryportal bandwidth bandwidth", calls());
    }

    /** TryInfoCallback: each errno's message, no upgrade; 711 and unknown errnos asked once more and the button left enabled. */
    @Test
    public void tryInfoErrnosShowTheirMessages() {
        String[][] cases = {{"508", "您的试用次数已用完"}, {"718", "帐号异常，暂时无法提速"}, {"717", "帐号已在其他地方提速"},
            {"715", "校验异常，暂时无法提速"}, {"520", "当前宽带暂不支持提速"}, {"711", "服务器繁忙，请稍后再试"}, {"600", "提速失败，请重试"}};
        for (String[] c : cases) {
            // The errno stays forced across open, and the opening does not touch try info, so each
            // case starts from a ready screen.
            StandInServer.forceErrno("/v2/query_try_info", Integer.parseInt(c[0]));
            open();
            String before = calls();
            click(R.id.button_upgrade);
            shows(c[1]);
            // 711 and the unknown 600 are the retried cases, and only they leave the button
            // enabled; the errno is the assertion message, so a failure names its case.
            boolean again = c[0].equals("711") || c[0].equals("600");
            assertEquals(c[0], before + " query_try_info" + (again ? " query_try_info" : ""), calls());
            assertEquals(c[0], again, button().isEnabled());
        }
    }

    /** UpgradeResponseListener: each errno's message; 711 and unknown errnos tried once more; 812 joins the acceleration found. */
    @Test
    public void upgradeErrnosRetryOrFail() throws Exception {
        signIn(5, "20991231");
        String[][] cases = {{"518", "提速请求无效，请重试"}, {"520", "当前宽带暂不支持提速"}, {"711", "服务器繁忙，请稍后再试"}, {"600", "提速失败，请重试"}};
        for (String[] c : cases) {
            StandInServer.forceErrno("/v2/upgrade", Integer.parseInt(c[0]));
            open();
            String before = calls();
            click(R.id.button_upgrade);
            shows(c[1]);
            boolean again = c[0].equals("711") || c[0].equals("600");
            // No case connects; a retried upgrade ends with the same message and an enabled
            // button.
            assertEquals(c[0], before + " upgrade" + (again ? " upgrade" : ""), calls());
            assertEquals(c[0], again, button().isEnabled());
            assertFalse(AccelerateManager.getInstance().isConnected());
        }
        StandInServer.forceErrno("/v2/upgrade", 0);
        open();
        // An upgrade by another client type makes this upgrade see 812; the screen joins the
        // acceleration found and counts as connected.
        elsewhere("upgrade?user_type=1&client_type=android-9-shoulei-1.0");
        click(R.id.button_upgrade);
        shows("您已在飞云Android上为此宽带加速");
        assertEquals("已提速", button().getText().toString());
        assertTrue(AccelerateManager.getInstance().isConnected());
    }

    /** KeepAliveCallback for a member: 704 and 513 upgrade again, other errnos after the fifth stop keep-alive and upgrade 10 s later; a recover errno still ends it. */
    @Test
    public void keepAliveAndRecoverErrnosOfAMember() throws Exception {
        signIn(5, "20991231");
        open();
        click(R.id.button_upgrade);
        shows("当前带宽已由4M提升到20M");
        // Recovering the line from outside makes the next keep-alive see 704, and for a member
        // that leads to a new upgrade.
        elsewhere("recover?user_type=1"); // the server ended it: 704
        tick();
        assertTrue(until(() -> StandInServer.isUpgraded(peer())));
        assertTrue(calls().endsWith("recover keepalive upgrade"));
        elsewhere("recover?user_type=1");
        StandInServer.forceErrno("/v2/keepalive", 513);
        tick();
        assertTrue(until(() -> StandInServer.isUpgraded(peer())));
        assertTrue(calls().endsWith("recover keepalive upgrade"));

        StandInServer.forceErrno("/v2/keepalive", 600);
        // Each unknown-errno keep-alive is counted; the two earlier keep-alives make the expected
        // total n + 2.
        for (int i = 1; i <= 5; i++) {
            tick();
            int n = i;
            assertTrue(until(() -> count("keepalive") == n + 2));
        }
        // Only the fifth failure starts the service intent that stops keep-alive.
        assertTrue(until(() -> shadowOf(app()).peekNextStartedService() != null));
        assertEquals("2", serve()); // the fifth stops keep-alive
        // 9 s in, no upgrade has been sent; it comes at 10 s and is followed by a keep-alive.
        Device.advance(9000);
        assertTrue(calls().endsWith("upgrade keepalive keepalive keepalive keepalive keepalive"));
        Device.advance(1000);
        assertTrue(until(() -> calls().endsWith("keepalive upgrade keepalive")));
        assertTrue(AccelerateManager.getInstance().isConnected());

        // Even when the recover fails, the stop click ends the acceleration locally.
        StandInServer.forceErrno("/v2/recover", 600);
        click(R.id.button_upgrade);
        shows("当前带宽已由20M回落至4M");
        assertFalse(AccelerateManager.getInstance().isConnected());
    }

    /** KeepAliveCallback for a trial: 513 disconnects, 704 disconnects and recovers, 520 leaves the line not upgradable. */
    @Test
    public void keepAliveErrnosOfATrialEndIt() throws Exception {
        open();
        click(R.id.button_upgrade);
        shows("当前带宽已由4M提升到20M");
        // For a trial, 513 disconnects and recovers instead of upgrading again.
        StandInServer.forceErrno("/v2/keepalive", 513);
        tick();
        shows("当前带宽已由20M回落至4M");
        assertTrue(calls().endsWith("upgrade keepalive"));
        assertFalse(AccelerateManager.getInstance().isConnected());

        StandInServer.forceErrno("/v2/keepalive", 0);
        // The line is recovered from outside first, so the next trial click starts from a line
        // that is not upgraded.
        elsewhere("recover?user_type=2");
        click(R.id.button_upgrade);
        shows("当前带宽已由4M提升到20M");
        elsewhere("recover?user_type=2"); // the server ended it: 704
        tick();
        assertTrue(until(() -> calls().endsWith("keepalive recover")));
        shows("当前带宽已由20M回落至4M");

        click(R.id.button_upgrade);
        shows("当前带宽已由4M提升到20M");
        // 520 on keep-alive disconnects and leaves the line not upgradable, with the button
        // disabled.
        StandInServer.forceErrno("/v2/keepalive", 520);
        tick();
        shows("当前宽带暂不支持提速");
        assertFalse(button().isEnabled());
        assertFalse(AccelerateManager.getInstance().isConnected());
    }
}
