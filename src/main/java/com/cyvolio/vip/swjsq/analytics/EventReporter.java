package com.cyvolio.vip.swjsq.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.vip.swjsq.AccelerationStatus;

import java.util.HashMap;

/**
 * Static helpers that send named analytics events. Every value travels as a string in a map keyed
 * by the names used below.
 */
public class EventReporter {

	public static void reportSpeedupClick(Context context){
		MobclickAgent.onEvent(context, "click_speedup_button");
	}
	
	public static void reportBandwidth(Context context, AccelerationStatus as){
		HashMap<String,String> m = new HashMap<String,String>();
		// The "" + prefix turns the numeric bandwidth fields into strings for the map. Both
		// as.bandwidth and as.maxBandwidth must be non-null.
		m.put("down_stream", "" + as.bandwidth.downstream);
		m.put("up_stream", "" + as.bandwidth.upstream);
		m.put("max_down_stream", "" + as.maxBandwidth.downstream);
		m.put("max_up_stream", "" + as.maxBandwidth.upstream);
		MobclickAgent.onEvent(context, "bandwidth_info", m);
	}
	
	public static void reportVipType(Context context, String vipType){
		HashMap<String,String> m = new HashMap<String,String>();
		m.put("vip_type", vipType);
		MobclickAgent.onEvent(context, "user_vip_type", m);
	}
	
	public static void reportSpeedUpSuccess(Context context, String provinceID, String serviceProviderID){
		HashMap<String,String> m = new HashMap<String,String>();
		m.put("province_id", provinceID);
		m.put("service_provider_id", serviceProviderID);
		MobclickAgent.onEvent(context, "speed_up_success", m);
	}
	
	public static void reportSpeedUpDuration(Context context, String provinceID, String serviceProviderID, int minutes){
		HashMap<String,String> m = new HashMap<String,String>();
		m.put("province_id", provinceID);
		m.put("service_provider_id", serviceProviderID);
		// The minutes count goes in as the extra numeric argument. The five result-only events
		// below always pass a fixed 1 there instead.
		MobclickAgent.onEventValue(context, "speed_up_duration", m, minutes);
	}
	
	public static void reportAccountBoundShow(Context context){	//账号参考提示条次数
		MobclickAgent.onEvent(context, "account_bound_show_reference");
	}
	
	public static void reportBandwidthRecover(Context context, String result){
		HashMap<String,String> m = new HashMap<String,String>();
		m.put("result", result);
		MobclickAgent.onEventValue(context, "bandwidth_recover", m, 1);
	}
	
	public static void reportBandwidthTry(Context context, String result){
		HashMap<String,String> m = new HashMap<String,String>();
		m.put("result", result);
		MobclickAgent.onEventValue(context, "bandwidth_try", m, 1);
	}
	
	public static void reportBandwidthUpgrade(Context context, String result){
		HashMap<String,String> m = new HashMap<String,String>();
		m.put("result", result);
		MobclickAgent.onEventValue(context, "bandwidth_upgrade", m, 1);
	}
	
	public static void reportUserRegister(Context context, String result){
		HashMap<String,String> m = new HashMap<String,String>();
		m.put("result", result);
		MobclickAgent.onEventValue(context, "user_register", m, 1);
	}
	
	public static void reportUserLogin(Context context, String result){
		HashMap<String,String> m = new HashMap<String,String>();
		m.put("result", result);
		MobclickAgent.onEventValue(context, "user_login", m, 1);
	}
}
