/*
 * Holds package-private static logging settings, with debug level and logging disabled by default;
 * only the level can be changed from outside, through setLevel.
 */
package com.cyvolio.vip.swjsq.log;

import android.os.Environment;

import java.text.SimpleDateFormat;

class LogConfig
{
  private static LogLevel level = LogLevel.LOG_LEVEL_DEBUG;
  private static String logTag = " com.cyvolio.log ";
  private static Boolean enabled = false;
  private static String logDir = Environment.getExternalStorageDirectory().getPath();
  private static int sizeLimit = 0;
  private static String fileName = "Log.txt";
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
  private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

  /**
   * Utils calls this with LOG_LEVEL_OFF when it loads.
   */
  public static void setLevel(LogLevel newLevel) {
	  level = newLevel;
  }
}
