/*
 * Reports app events to Umeng analytics through MobclickAgent, one static method per event with a
 * fixed event name. The methods keep no state, and each takes the Context to report against. Those
 * that send attributes build a fresh string map on every call. The ones using onEventValue also
 * attach a number: the minutes for the duration event, and a constant 1 for each result event.
 */
package com.cyvolio.vip.swjsq.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.vip.swjsq.AccelerationStatus;

import java.util.HashMap;

public class EventReporter {

	public static void reportSpeedupClick(Context context){
		MobclickAgent.onEvent(context, "click_speedup_button");
	}
	
	/**
	 * onEvent runs only after all four puts succeed, so if reading a field throws, nothing is
	 * sent.
	 */
	public static void reportBandwidth(Context context, AccelerationStatus status){
		HashMap<String,String> attributes = new HashMap<String,String>();
		// The "" + prefix turns the numeric bandwidth fields into strings for the map. Both
		// status.bandwidth and status.maxBandwidth must be non-null.
		attributes.put("down_stream", "" + status.bandwidth.downstream);
		attributes.put("up_stream", "" + status.bandwidth.upstream);
		attributes.put("max_down_stream", "" + status.maxBandwidth.downstream);
		attributes.put("max_up_stream", "" + status.maxBandwidth.upstream);
		MobclickAgent.onEvent(context, "bandwidth_info", attributes);
	}
	
	public static void reportVipType(Context context, String vipType){
		HashMap<String,String> attributes = new HashMap<String,String>();
		attributes.put("vip_type", vipType);
		MobclickAgent.onEvent(context, "user_vip_type", attributes);
	}
	
	/**
	 * Uses the same two attribute keys as reportSpeedUpDuration, so both events carry province and
	 * provider in the same form.
	 */
	public static void reportSpeedUpSuccess(Context context, String provinceID, String serviceProviderID){
		HashMap<String,String> attributes = new HashMap<String,String>();
		attributes.put("province_id", provinceID);
		attributes.put("service_provider_id", serviceProviderID);
		MobclickAgent.onEvent(context, "speed_up_success", attributes);
	}
	
	/**
	 * Minutes go in as the event's numeric value, not as an attribute, so they are not turned into
	 * a string like the other fields.
	 */
	public static void reportSpeedUpDuration(Context context, String provinceID, String serviceProviderID, int minutes){
		HashMap<String,String> attributes = new HashMap<String,String>();
		attributes.put("province_id", provinceID);
		attributes.put("service_provider_id", serviceProviderID);
		MobclickAgent.onEventValue(context, "speed_up_duration", attributes, minutes);
	}
	
	public static void reportAccountBoundShow(Context context){	//账号参考提示条次数
		MobclickAgent.onEvent(context, "account_bound_show_reference");
	}
	
	/**
	 * This method and the four after it differ only in event name: each records the result string
	 * under the key "result", with a value of 1.
	 */
	public static void reportBandwidthRecover(Context context, String result){
		HashMap<String,String> attributes = new HashMap<String,String>();
		attributes.put("result", result);
		MobclickAgent.onEventValue(context, "bandwidth_recover", attributes, 1);
	}
	
	public static void reportBandwidthTry(Context context, String result){
		HashMap<String,String> attributes = new HashMap<String,String>();
		attributes.put("result", result);
		MobclickAgent.onEventValue(context, "bandwidth_try", attributes, 1);
	}
	
	public static void reportBandwidthUpgrade(Context context, String result){
		HashMap<String,String> attributes = new HashMap<String,String>();
		attributes.put("result", result);
		MobclickAgent.onEventValue(context, "bandwidth_upgrade", attributes, 1);
	}
	
	public static void reportUserRegister(Context context, String result){
		HashMap<String,String> attributes = new HashMap<String,String>();
		attributes.put("result", result);
		MobclickAgent.onEventValue(context, "user_register", attributes, 1);
	}
	
	public static void reportUserLogin(Context context, String result){
		HashMap<String,String> attributes = new HashMap<String,String>();
		attributes.put("result", result);
		MobclickAgent.onEventValue(context, "user_login", attributes, 1);
	}
}
