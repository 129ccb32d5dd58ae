/*
 * Logging levels, each carrying an int from 0 for off up to 4 for debug.
 */
package com.cyvolio.vip.swjsq.log;

public enum LogLevel {
  LOG_LEVEL_OFF(0), 
  LOG_LEVEL_ERROR(1), 
  LOG_LEVEL_WARN(2), 
  LOG_LEVEL_INFO(3), 
  LOG_LEVEL_DEBUG(4);
  private int value;
  LogLevel(int value) {
	  this.value = value;
  }
}
