/*
 * getColor goes through the application instance, so it needs no activity but does need the
 * application to exist.
 */
package com.cyvolio.vip.swjsq.log;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cyvolio.vip.swjsq.ApplicationSwjsq;

/**
 * Static view helpers shared by the screens.
 */
public class ViewUtil {

	public static View findView(Activity activity, int id) {
		return activity.findViewById(id);
	}

	public static int getColor(int id) {
		return ApplicationSwjsq.getInstance().getResources().getColor(id);
	}

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, giving 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void setBackground(View view, Drawable drawable) {
		view.setBackground(drawable);
	}
}
