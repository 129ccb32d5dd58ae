// Stand-in for the maker's pay SDK: tells whether WeChat (com.tencent.mm) is installed.
package com.cyvolio.vip.pay.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class WeixinInstallChecker {
    private WeixinInstallChecker() {
    }

    public static boolean isWeixinInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
