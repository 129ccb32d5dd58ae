/*
 * Drives the signed-in screens under Robolectric: the user screen with its membership, avatar and
 * rows; re-login after a payment; logout; and unbinding the line from the bandwidth tip through
 * AccountBoundActivity. Users come from AccountLoginTest.account and signIn, and
 * MemberManager.setMember gives them a membership before they sign in. Asynchronous work is
 * awaited with Device.idle or with idleUntil and a 10000 ms limit. Results such as 103 are passed
 * back to the opening screen by hand, with the same intent.
 */
package com.cyvolio.vip.swjsq;

import static com.cyvolio.vip.swjsq.AccountLoginTest.account;
import static com.cyvolio.vip.swjsq.AccountLoginTest.nextStarted;
import static com.cyvolio.vip.swjsq.AccountLoginTest.signIn;
import static com.cyvolio.vip.swjsq.AccountLoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.cyvolio.common.member.MemberManager;
import com.cyvolio.vip.swjsq.host.Device;
import com.cyvolio.vip.swjsq.host.StandInServer;
import com.cyvolio.vip.swjsq.vippay.VipPageActivityNew;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 7, 8 and 9: the user screen, logout and account unbinding. */
@RunWith(RobolectricTestRunner.class)
public class AccountUserTest {

    @Before
    public void boot() {
        Device.boot();
        AccountLoginTest.signOut();
    }

    @After
    public void leave() {
        AccountLoginTest.signOut();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The bandwidth screen with the user entry tapped: the user screen as opened with request 104. */
    private ActivityController<BandwidthActivity> bandwidth;

    private UserInfoActivity openUserScreen() {
        bandwidth = Robolectric.buildActivity(BandwidthActivity.class).setup();
        // With a user signed in, the back entry starts the user screen for a result, with request
        // 104.
        bandwidth.get().findViewById(R.id.back).performClick();
        ShadowActivity.IntentForResult started = shadowOf(bandwidth.get()).getNextStartedActivityForResult();
        assertEquals(104, started.requestCode);
        return Robolectric.buildActivity(UserInfoActivity.class, started.intent).setup().get();
    }

    private static View row(ListView list, int position) {
        // Builds the row from the adapter and clicks it with its position as position and id; the
        // row is returned so its label can be read.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        return row;
    }

    @Test
    public void userScreenShowsMemberAndOpensItsRows() {
        String name = account("member");
        // With member values 3 and 4, the screen shows 白金会员 and VIP4.
        MemberManager.getInstance().setMember(name, 3, 4, "20301231");
        signIn(name);
        UserInfoActivity screen = openUserScreen();
        assertEquals(name, text(screen, R.id.name_text));
        assertEquals("白金会员", text(screen, R.id.member_text));
        assertEquals("2030年12月31日到期", text(screen, R.id.expire_text));
        assertEquals("VIP4", text(screen, R.id.vip_level_text));
        // Level 4 gets the vip_2_gold background.
        assertEquals(R.drawable.vip_2_gold, shadowOf(screen.findViewById(R.id.vip_level_text).getBackground()).getCreatedFromResId());
        ImageView avatar = screen.findViewById(R.id.avatar_image_view);
        // The avatar loads asynchronously, so the device runs for up to 10000 ms until a bitmap is
        // set.
        assertTrue(Device.idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable, 10000));
        long id = UserSessionManager.getInstance().getCurrentUser().getUserId();
        // The image is fetched from the user id's path at size 100x100.
        assertTrue(StandInServer.requests().contains("GET /" + id + "/100x100.png"));

        ListView rows = screen.findViewById(R.id.settings_list);
        List<String> labels = new ArrayList<>();
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            labels.add(((TextView) row(rows, i).findViewById(R.id.label_tv)).getText().toString());
            // Each row click starts one activity, which is popped at once so that the next row's
            // intent is read.
            opened.add(nextStarted().getComponent().getShortClassName());
        }
        assertEquals(List.of("账号绑定", "意见反馈", "关于"), labels);
        assertEquals(List.of(".AccountBoundActivity", ".FeedBackActivity", ".AboutAppActivity"), opened);
        // Row 0 is clicked again and read from the for-result queue, to check request 102 and the
        // refer tag given to the binding page.
        row(rows, 0);
        ShadowActivity.IntentForResult bound = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(102, bound.requestCode);
        assertEquals("swjs_android_unbundling02", bound.intent.getStringExtra("swjs_android_unbundling"));
        shadowOf(screen).receiveResult(bound.intent, 103, null); // an unbinding passes its result up
        assertEquals(103, shadowOf(screen).getResultCode());

        // The upgrade button opens the new VIP page with a payReferFrom value.
        screen.findViewById(R.id.upgrade_button).performClick();
        Intent vip = nextStarted();
        assertEquals(VipPageActivityNew.class.getName(), vip.getComponent().getClassName());
        assertEquals("swjs_android_sj_baijin_006", vip.getStringExtra("payReferFrom"));
    }

    @Test
    public void afterPaymentUserScreenLogsInAgain() {
        String name = signIn(account("payer"));
        MemberManager.getInstance().setMember(name, 5, 6, "20310101"); // what the payment made of the account
        // pay_success true makes the user screen log in again when it is created.
        Intent paid = new Intent().putExtra("pay_success", true);
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class, paid).setup().get();
        // setup() runs the looper: the dialog has been shown with its text and dismissed by the answer.
        android.app.ProgressDialog progress = (android.app.ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("支付成功，正在重新登录…", shadowOf(progress).getMessage().toString());
        assertTrue(shadowOf(progress).hasBeenDismissed());
        // After the re-login the screen shows the new membership, 超级会员 with the 2031 date.
        assertEquals("超级会员", text(screen, R.id.member_text));
        assertEquals("2031年01月01日到期", text(screen, R.id.expire_text));
    }

    @Test
    public void logoutClearsCredentialsAndHeader() {
        String name = signIn(account("leaver"));
        UserInfoActivity screen = openUserScreen();
        // Idling lets the bandwidth screen's header pick up the signed-in name.
        Device.idle();
        assertEquals(name, text(bandwidth.get(), R.id.title));
        screen.findViewById(R.id.unbind_button).performClick();
        Device.idle();
        assertEquals("已退出登录", toast());
        assertTrue(screen.isFinishing());
        assertFalse(UserSessionManager.getInstance().isLoggedIn());
        // The logout also removes the saved credentials, not just the current user.
        assertFalse(UserSessionManager.getInstance().hasSavedCredentials());
        bandwidth.pause().resume();
        // On resume after the logout, the bandwidth screen clears its title and goes back to the
        // default avatar.
        assertEquals("", text(bandwidth.get(), R.id.title));
        ImageView avatar = bandwidth.get().findViewById(R.id.back);
        assertEquals(R.drawable.default_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unbindAccountFromBandwidthTip() throws Exception {
        String name = account("bound");
        MemberManager.getInstance().setMember(name, 5, 6, "20301231");
        signIn(name);
        StandInServer.forceErrno("/v2/upgrade", 722); // the line is bound to another account
        BandwidthActivity screen = Robolectric.buildActivity(BandwidthActivity.class).setup().get();
        View upgrade = screen.findViewById(R.id.button_upgrade);
        TextView info = screen.findViewById(R.id.text_bandwidth_info);
        // Waits up to 10000 ms for the bandwidth info to be filled in.
        assertTrue(Device.idleUntil(() -> info.getText().length() > 0, 10000));
        Device.advance(3000); // the speed panel's opening animation
        assertTrue(upgrade.isEnabled());
        upgrade.performClick();
        TextView tip = screen.findViewById(R.id.text_tip);
        // The forced 722 answer to the upgrade request produces this tip; tapping it opens the
        // binding page for result 102.
        assertTrue(Device.idleUntil(() -> tip.getText().toString().startsWith("该宽带已绑定其他帐号"), 10000));
        tip.performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(102, started.requestCode);

        // A 404 on /jump/ makes the page show its error layout and hide the web view.
        StandInServer.forceErrno("/jump/", 404);
        AccountBoundActivity page = Robolectric.buildActivity(AccountBoundActivity.class, started.intent).setup().get();
        View error = page.findViewById(R.id.unbound_layout);
        assertTrue(Device.idleUntil(() -> error.getVisibility() == View.VISIBLE, 10000));
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(View.GONE, web.getVisibility());

        // errno 0 lifts the forced error, so the retry through bind_button loads the jump address.
        StandInServer.forceErrno("/jump/", 0);
        page.findViewById(R.id.bind_button).performClick();
        assertTrue(Device.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
        String jumpKey = UserSessionManager.getInstance().getCurrentUser().getJumpKey();
        // The jump address carries the user's jump key and an unbind target whose referfrom ends
        // in 01.
        String url = "http://jump.vendor.example/jump/?jump_key=" + jumpKey
                + "&u1=http://k.vendor.example/unbind_mobile/?channel=android&referfrom=swjs_android_unbundling01";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
        // The page also sent a HEAD request for the same path and query.
        assertTrue(StandInServer.requests().contains("HEAD /jump/?jump_key=" + jumpKey
                + "&u1=http://k.vendor.example/unbind_mobile/?channel=android&referfrom=swjs_android_unbundling01"));

        // Robolectric's WebView runs no script: call the page's JavaScript interface as its script does.
        AccountBoundJsBridge account = (AccountBoundJsBridge) shadowOf(web).getJavascriptInterface("account");
        account.showDialog("确定解绑？");
        Device.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定解绑？", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog calls the page's script through the javascript:Unbind.delete()
        // URL.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals("javascript:Unbind.delete()", shadowOf(web).getLastLoadedUrl());
        // Code 0 from the unbind answer shows the message as a toast and ends the page with 103.
        account.userAccountUnbind(0, "解绑成功");
        Device.idle();
        assertEquals("解绑成功", toast());
        assertEquals(103, shadowOf(page).getResultCode());
        shadowOf(screen).receiveResult(started.intent, 103, null);
        // Given 103, the bandwidth screen enables upgrade again and shows the bandwidth range
        // message.
        assertTrue(upgrade.isEnabled());
        assertEquals("提速后带宽可由4M提升到20M", text(screen, R.id.text_message));
    }
}
