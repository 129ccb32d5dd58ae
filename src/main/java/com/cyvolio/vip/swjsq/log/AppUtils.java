/*
 * Answers two questions through Android system services: whether this app's own process is in the
 * background, and whether a named package is on the device.
 */
package com.cyvolio.vip.swjsq.log;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;

public class AppUtils {

	/**
	 * Scans running processes for the one named after this app's package and stops at the first
	 * match. Only IMPORTANCE_BACKGROUND yields true, so any other importance, or no matching
	 * process, yields false.
	 */
	public static boolean isAppInBackground(Context context) {
		boolean result = false;
	    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo>	list = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo ai : list) {
	    	if (ai.processName.equals(context.getPackageName())) {
	    		if (ai.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
	    			Log.i("background", ai.processName);
	    			result = true;
	    		} else {
	    			Log.i("foreground", ai.processName);
	    		}
	    		break;
	       	}
		}
		return result;
	}

	/**
	 * A null or empty name returns false without a lookup. Otherwise a NameNotFoundException from
	 * getApplicationInfo means the package was not found.
	 */
	public static boolean isPackageInstalled(Context context, String packageName)
	{
		boolean ret = false;
		if (packageName != null && !"".equals(packageName)) {
	    	try {
		    	context.getPackageManager()
		        .getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
		        ret = true;
		    } catch(PackageManager.NameNotFoundException e){}
		}
		return ret;
	}
}
