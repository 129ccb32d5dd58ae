/*
 * Covers the VIP pay page from plan list to pay result, plus the helpers that choose pay types and
 * parse price answers. Tests log in fresh accounts through RegisterManager, MemberManager and
 * UserSessionManager, open VipPageActivityNew from the upgrade notification or a plain intent, and
 * check toasts, started intents and the last request PayManager recorded. PayManager's paid and
 * failed-query switches decide outcomes, so they and the session are reset after each test, and
 * each opened page is destroyed before the next is built. Installing com.tencent.mm in the shadow
 * package manager makes the Weixin check pass.
 */
package com.cyvolio.vip.swjsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Checkable;
import android.widget.GridView;

import com.cyvolio.common.member.MemberManager;
import com.cyvolio.common.pay.PayManager;
import com.cyvolio.common.pay.request.AlipayRequest;
import com.cyvolio.common.pay.request.WeixinRequest;
import com.cyvolio.common.register.RegisterManager;
import com.cyvolio.vip.swjsq.host.Device;
import com.cyvolio.vip.swjsq.vippay.PayType;
import com.cyvolio.vip.swjsq.vippay.PayUtils;
import com.cyvolio.vip.swjsq.vippay.PriceResult;
import com.cyvolio.vip.swjsq.vippay.UpgradePriceInfo;
import com.cyvolio.vip.swjsq.vippay.VipPageActivityNew;
import com.cyvolio.vip.swjsq.vippay.VipPayParser;
import com.cyvolio.vip.swjsq.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VipPayTest {

    /**
     * Controllers of every page this test opened, kept so destroyAll can tear them all down.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void boot() {
        Device.boot();
        logout();
    }

    @After
    public void close() {
        // Destroying pages, clearing the paid flag and logging out return the singleton state to
        // what boot found, for the next test.
        destroyAll();
        PayManager.getInstance().setPaid(false);
        logout();
    }

    /** Pay answers reach every live page, so earlier ones go before the next opens. */
    private void destroyAll() {
        for (ActivityController<?> c : opened) {
            c.destroy();
        }
        opened.clear();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Registers a fresh account (a member of vasType for 25 more days when above 0) and logs it in as the login
     * screen does.
     */
    private static void login(int vasType) {
        // nanoTime keeps every registered name unique within a run, so repeated logins never
        // collide with an earlier account.
        String name = "vip" + System.nanoTime();
        RegisterManager.getInstance().userNameRegister(name, "secret1", "", "", "", "swjsq");
        Device.idle();
        if (vasType > 0) {
            SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
            day.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The expiry is 25 days ahead as yyyyMMdd in UTC. The L matters because 25 × 86400000
            // = 2160000000, which is above the int maximum and would overflow.
            MemberManager.getInstance().setMember(name, vasType, 3, day.format(new Date(System.currentTimeMillis() + 25 * 86400000L)));
        }
        UserSessionManager.getInstance().loginByPassword(name, "secret1", new LoginCallback() {
            public void onSuccess(MemberInfo memberInfo) {
            }

            public void onError(MemberException error) {
            }
        });
        // idle runs the posted login work; the callbacks ignore the outcome, so the assertion
        // checks the session instead.
        Device.idle();
        assertTrue(UserSessionManager.getInstance().isLoggedIn());
    }

    private static void logout() {
        // Logout is skipped when nobody is logged in, so both boot and close can call this.
        if (UserSessionManager.getInstance().isLoggedIn()) {
            UserSessionManager.getInstance().logout(new LogoutCallback() {
                public void onSuccess() {
                }

                public void onError(MemberException error) {
                }
            });
            Device.idle();
        }
    }

    /** The intent of the VIP notification's body, as the notification bar would send it. */
    private static Intent notificationIntent() {
        // Posts the upgrade notification and returns the intent saved in the latest notification's
        // content PendingIntent, which is what tapping its body would start.
        NotificationHelper.getInstance(app()).showUpgradeNotification(4, false);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        return shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
    }

    private VipPageActivityNew open(Intent intent) {
        // Earlier pages are destroyed first, and idle lets the price query answer arrive before
        // the page is returned.
        destroyAll();
        ActivityController<VipPageActivityNew> c = Robolectric.buildActivity(VipPageActivityNew.class, intent).setup();
        opened.add(c);
        Device.idle();
        return c.get();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    private static void click(VipPageActivityNew page, int id) {
        page.findViewById(id).performClick();
        Device.idle();
    }

    @Test
    public void openFromNotificationShowsPlansAndUpgradeUserSeesUpgradePrice() {
        Intent intent = notificationIntent();
        assertEquals(VipPageActivityNew.class.getName(), intent.getComponent().getClassName());
        // The notification marks the page with its own payReferFrom, which later decides what back
        // does.
        assertEquals("swjs_android_kt_tria_005", intent.getStringExtra("payReferFrom"));
        VipPageActivityNew page = open(intent);
        List<String> texts = Device.texts(page);
        for (String s : new String[] {"返回", "¥15.0", "1个月", "¥30.0", "2个月", "¥88.0", "6个月", "¥150.0", "一年", "低至12.5元/月"}) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }
        GridView grid = page.findViewById(R.id.plans_grid_view);
        // Of the four plans, the last one is checked by default.
        assertEquals(3, grid.getCheckedItemPosition());
        assertTrue(((Checkable) grid.getChildAt(3)).isChecked());
        assertFalse(((Checkable) grid.getChildAt(0)).isChecked());

        // An upgrade user (a member of a lower type) sees the upgrade price instead of the plans.
        login(3);
        // As a type-3 member with 25 days left, the user sees only the upgrade offer; the 25 comes
        // from the expiry date that login set.
        page = open(new Intent(app(), VipPageActivityNew.class).putExtra("payReferFrom", "swjs_android_sj_nor_006"));
        texts = Device.texts(page);
        assertTrue(texts.toString(), texts.contains("升级超级会员"));
        assertTrue(texts.toString(), texts.contains("会员剩余25天，升级需支付12.5元"));
        assertFalse(texts.contains("一年"));
    }

    @Test
    public void failedPriceQueryShowsToastAndTapAsksAgain() {
        // Only the next price query fails: the page toasts and shows the placeholder price, and a
        // plan tap queries again and fills in ¥15.0.
        PayManager.getInstance().failNextQuery();
        VipPageActivityNew page = open(notificationIntent());
        assertEquals("获取价格失败", toast());
        assertTrue(Device.texts(page).contains("¥__"));
        GridView grid = page.findViewById(R.id.plans_grid_view);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Device.idle();
        assertTrue(Device.texts(page).contains("¥15.0"));
    }

    @Test
    public void payOpensLoginThenRefusesWithoutWeixinThenShowsUnpaidAndPaidResults() {
        VipPageActivityNew page = open(notificationIntent());
        // Paying with nobody logged in opens the login screen instead of making a request.
        click(page, R.id.pay_button);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        login(0);
        click(page, R.id.wx_quick_pay);
        click(page, R.id.pay_button);
        // With the package missing, quick pay is refused before any request reaches PayManager.
        assertEquals("未安装微信，请先安装微信", toast());
        assertNull(PayManager.getInstance().lastPayRequest());

        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(wx);
        click(page, R.id.pay_button);
        // PayManager's paid flag is still false, so the pay ends unpaid: a toast appears, the page
        // stays open and nothing is started.
        assertEquals("支付未完成", toast());
        assertFalse(page.isFinishing());
        assertNull(nextStarted());

        PayManager.getInstance().setPaid(true);
        click(page, R.id.alipay);
        click(page, R.id.pay_button);
        // With paid set, Alipay succeeds, and the page hands over to UserInfoActivity with
        // pay_success and finishes.
        assertEquals("支付成功", toast());
        Intent next = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("pay_success", false));
        assertTrue(page.isFinishing());
    }

    @Test
    public void weixinPayAnswerGoesToPayStandInAndEntryFinishes() {
        login(0);
        VipPageActivityNew page = open(new Intent(app(), VipPageActivityNew.class));
        // Builds a pay response as the Weixin SDK delivers it, a response bundle plus the token
        // key. It is sent to WXPayEntryActivity through MMessageActV2, and the intent that the
        // send starts is used to build the entry screen.
        PayResp resp = new PayResp();
        resp.errCode = 0;
        resp.extData = "7";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app(), args));
        ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class, nextStarted()).setup();
        opened.add(entry);
        // The entry screen finishes at once after passing the answer on.
        assertTrue(entry.get().isFinishing());
        Device.idle();
        // errCode 0 alone does not make the pay succeed: with PayManager's paid flag false, the
        // page reports it unfinished and stays open.
        assertEquals("支付未完成", toast());
        assertFalse(page.isFinishing());
    }

    @Test
    public void backFromNotificationOpensBandwidthAndTitleBarJustCloses() {
        VipPageActivityNew page = open(notificationIntent());
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Opened from the notification, back leads to the bandwidth screen rather than simply
        // closing.
        assertEquals(BandwidthActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(page.isFinishing());

        page = open(new Intent(app(), VipPageActivityNew.class).putExtra("payReferFrom", "swjs_android_kt_tria_006"));
        // With another refer value, a toolbar tap closes the page and starts nothing.
        click(page, R.id.template_toolbar);
        assertNull(nextStarted());
        assertTrue(page.isFinishing());
    }

    @Test
    public void selectedPlanGivesMonthsAndUpgradePaysRemainingDays() {
        login(0);
        VipPageActivityNew page = open(new Intent(app(), VipPageActivityNew.class));
        GridView grid = page.findViewById(R.id.plans_grid_view);
        int[] months = {1, 2, 6, 12};
        for (int position = 0; position < 4; position++) {
            // Tapping positions 0 to 3 checks that plan and sends 1, 2, 6 or 12 months; with no
            // pay method chosen, the request is an AlipayRequest.
            grid.performItemClick(grid.getChildAt(position), position, 0);
            click(page, R.id.pay_button);
            assertEquals(months[position], ((AlipayRequest) PayManager.getInstance().lastPayRequest()).months);
            assertTrue(((Checkable) grid.getChildAt(position)).isChecked());
        }

        login(3);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(wx);
        page = open(new Intent(app(), VipPageActivityNew.class));
        click(page, R.id.wx_checked);
        click(page, R.id.pay_button);
        // For an upgrade, the months field carries the remaining 25 days, upgradeFlag is 1 and the
        // request's payType is 5.
        WeixinRequest request = (WeixinRequest) PayManager.getInstance().lastPayRequest();
        assertEquals(25, request.months);
        assertEquals(1, request.upgradeFlag);
        assertEquals(5, request.payType);
    }

    @Test
    public void payTypesFollowVipTypeAndMembership() {
        // While logged out, types 0 and 3 open a new membership, 5 renews, and getVasType(5) gives
        // 204.
        assertEquals(PayType.OPEN_KUAINIAO, PayUtils.getPayType(0));
        assertEquals(PayType.OPEN_KUAINIAO, PayUtils.getPayType(3));
        assertEquals(PayType.RENEW, PayUtils.getPayType(5));
        assertEquals(204, PayUtils.getVasType(5));

        login(0);
        // A non-member gets 204 for types 2 and 0 but 5 for type 5.
        assertEquals(PayType.OPEN_KUAINIAO, PayUtils.getPayType(2));
        assertEquals(204, PayUtils.getVasType(2));
        assertEquals(5, PayUtils.getVasType(5));
        assertEquals(204, PayUtils.getVasType(0));

        login(2);
        // A type-2 member upgrades on type 2 and gets 5 as its vas type, while type 5 still renews
        // and type 0 still opens.
        assertEquals(PayType.UPGRADE_SUPER, PayUtils.getPayType(2));
        assertTrue(PayUtils.isUpgradeType(4));
        assertFalse(PayUtils.isUpgradeType(5));
        assertEquals(PayType.RENEW, PayUtils.getPayType(5));
        assertEquals(PayType.OPEN_KUAINIAO, PayUtils.getPayType(0));
        assertEquals(5, PayUtils.getVasType(2));
    }

    @Test
    public void parserReadsBothFormatsAndFlagsBrokenAnswers() {
        StringBuilder prize = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            // Builds "1":10 through "12":120, so prices[0] is 10 and prices[11] is 120; for
            // example, i = 3 appends ,"3":30.
            prize.append(i == 1 ? "" : ",").append('"').append(i).append("\":").append(i * 10);
        }
        // tail closes the prize object and adds flag, monthprice, discount and actpay; the cb( )
        // wrapper below parses the same as bare JSON.
        String tail = "},\"flag\":1,\"monthprice\":10,\"discount\":2,\"actpay\":3";
        PriceResult plain = (PriceResult) VipPayParser.parseResponse("{\"ret\":0,\"prize\":{" + prize + tail + "}", 0);
        PriceResult wrapped = (PriceResult) VipPayParser.parseResponse("cb({\"ret\":0,\"prize\":{" + prize + tail + "})", 0);
        for (PriceResult r : new PriceResult[] {plain, wrapped}) {
            assertEquals(0, r.resultCode);
            assertEquals(10.0, r.prices[0], 0);
            assertEquals(120.0, r.prices[11], 0);
        }
        assertEquals(1, plain.flag);
        assertEquals(10, plain.monthPrice);
        assertEquals(3, plain.actPay);
        // ret other than 0 is kept when "prize" is there; without "prize" or with a key missing it is -1.
        assertEquals(2, ((PriceResult) VipPayParser.parseResponse("{\"ret\":2,\"prize\":{}}", 0)).resultCode);
        assertEquals(-1, ((PriceResult) VipPayParser.parseResponse("{\"ret\":2}", 0)).resultCode);
        // A prize holding only key 1 counts as a missing key, so the result code is -1 even though
        // ret is 0.
        assertEquals(-1, ((PriceResult) VipPayParser.parseResponse("cb({\"ret\":0,\"prize\":{\"1\":5" + tail + "})", 0)).resultCode);
        assertEquals(-1, ((PriceResult) VipPayParser.parseResponse("<html>502</html>", 0)).resultCode);

        // A second argument of 3 yields an UpgradePriceInfo; tdays, mdays and nprice land in
        // totalDays, monthDays and nextPrice.
        UpgradePriceInfo up = (UpgradePriceInfo) VipPayParser.parseResponse(
                "cb({\"ret\":0,\"price\":12.5,\"tdays\":25,\"flag\":0,\"actpay\":0,\"mdays\":30,\"mprice\":15,\"ndays\":3,\"nprice\":1.5})", 3);
        assertEquals(0, up.returnCode);
        assertEquals(12.5, up.price, 0);
        assertEquals(25, up.totalDays);
        assertEquals(30, up.monthDays);
        assertEquals(1.5, up.nextPrice, 0);
        // ret 1 alone is kept, ret 0 with fields missing gives -1, and a second argument of 1 with
        // only ret gives null.
        assertEquals(1, ((UpgradePriceInfo) VipPayParser.parseResponse("{\"ret\":1}", 3)).returnCode);
        assertEquals(-1, ((UpgradePriceInfo) VipPayParser.parseResponse("{\"ret\":0,\"price\":12.5}", 3)).returnCode);
        assertNull(VipPayParser.parseResponse("{\"ret\":0}", 1));
    }
}
