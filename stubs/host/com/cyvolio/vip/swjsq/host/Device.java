// Stand-in for the device under the Robolectric host: its network (Wi-Fi or mobile), the
// passing of time on the main looper, and what a screen shows.
package com.cyvolio.vip.swjsq.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.cyvolio.vip.swjsq.KeepAliveService;
import com.cyvolio.vip.swjsq.KeepAliveServiceClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the Robolectric-hosted app as tests need. boot() starts and resets the local server,
 * hands KeepAliveService's own binder to bind requests, creates the service, binds the client
 * again, then turns Wi-Fi on. setWifi installs connected and disconnected NetworkInfo values for
 * both network types, broadcasts the connectivity change and runs the main looper. idleUntil
 * alternates idling the looper with 20 ms real sleeps so network threads can progress, and returns
 * false on timeout or interrupt. texts walks the visible views depth-first.
 */
public final class Device {

    private Device() {
    }

    /**
     * Boots the device as the app finds it on Android: the stand-in server fresh and reachable, Wi-Fi on,
     * and a bind of KeepAliveService delivering the service's own binder, as Android's would.
     */
    public static void boot() {
        StandInServer.start();
        StandInServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<KeepAliveService> service = Robolectric.buildService(KeepAliveService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KeepAliveService.class),
                service.get().onBind(new Intent(app, KeepAliveService.class)));
        service.create();
        // The application's bind at its start went out before the binder above was known: bind again.
        KeepAliveServiceClient.getInstance().bindService();
        setWifi(true);
    }

    /** Puts the device on Wi-Fi (or on a 4G mobile network) and broadcasts the change. */
    public static void setWifi(boolean wifi) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
                wifi ? 0 : TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", wifi ? "WIFI" : "MOBILE");
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(off, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi ? info : off);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, wifi ? off : info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Idles the main looper while real threads (network) work, until the condition holds. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The texts of the visible text views of a screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
