/*
 * Builds and posts the app's custom status-bar notifications (countdown, membership expiry,
 * upgrade prompt and speeding notices) and also receives the broadcast sent by the countdown
 * notification's button. getInstance creates one instance, which registers itself for that action
 * on the first context passed and keeps that context for views and intents. Each show method
 * inflates a RemoteViews layout, fills its text from the current MemberInfo held by
 * UserSessionManager, and attaches PendingIntents to BandwidthActivity or VipPageActivityNew.
 * Notices are posted under one of two ids, so a new notice replaces the last one with the same id.
 * onReceive opens BandwidthActivity, cancels the main notification and collapses the status bar.
 */
package com.cyvolio.vip.swjsq;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.cyvolio.vip.swjsq.log.Utils;
import com.cyvolio.vip.swjsq.vippay.VipPageActivityNew;

import java.lang.reflect.Method;

public class NotificationHelper extends BroadcastReceiver {

	private static final String TAG = NotificationHelper.class.getSimpleName();

	private Context context;
	private NotificationManager notificationManager;
	private IntentFilter filter;

	/**
	 * Shared by the countdown, expiry and upgrade notices, so each replaces the previous one;
	 * onReceive cancels this id.
	 */
	private int notifyId = 101;
	/**
	 * Speeding notices use this separate id, so they can be shown alongside a notice under
	 * notifyId.
	 */
	private int alertNotifyId = 102;

	public static NotificationHelper instance;

	/**
	 * 注册广播
	 */
	private NotificationHelper(Context context) {
		// Registering on the stored context ties delivery of the button broadcast to that context.
		this.context = context;
		this.filter = new IntentFilter();
		filter.addAction("xunlei_swjsq_start_from_notification_type");
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.context.registerReceiver(this, filter);
	}

	/**
	 * 提速界面intent
	 */
	private PendingIntent createBandwidthIntent(Context context, int startFrom) {
		// Request code 0 with FLAG_UPDATE_CURRENT means every call returns the same PendingIntent
		// for this activity. The newest startFrom extra replaces the extras seen by any
		// notification still showing.
		Intent intent = new Intent(context, BandwidthActivity.class);
		intent.putExtra("xunlei_swjsq_start_from_notification_type", startFrom);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * 开通界面intent
	 */
	private PendingIntent createPayIntent(Context context, String referFrom) {
		// Passes the caller's referFrom through unchanged. It shares request code 0 and the target
		// activity with createVipPayIntent, so whichever was built last supplies the extras.
		Intent openIntent = new Intent();
		openIntent.setClass(context, VipPageActivityNew.class);
		openIntent.putExtra("payReferFrom", referFrom);
		openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		openIntent.putExtra("xunlei_swjsq_start_from_notification_type", 1);

		return PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * A logged-in user gets a source tag from getPayReferFrom. With no user, a fixed tag is chosen
	 * by notificationVipStatus alone.
	 */
	private PendingIntent createVipPayIntent(Context context, boolean notificationVipStatus) {
		Intent upgradeIntent = new Intent();
		upgradeIntent.setClass(context, VipPageActivityNew.class);
		MemberInfo member = null;
		if (UserSessionManager.getInstance().isLoggedIn()) {
			member = UserSessionManager.getInstance().getCurrentUser();
		}

		if (member != null) {
			String referFrom = getPayReferFrom(notificationVipStatus, member);
			upgradeIntent.putExtra("payReferFrom", referFrom);
		} else {
			if (notificationVipStatus) {
				upgradeIntent.putExtra("payReferFrom", "swjs_android_kt_tria_004");
			} else {
				upgradeIntent.putExtra("payReferFrom", "swjs_android_kt_tria_005");
			}
		}

		upgradeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		upgradeIntent.putExtra("xunlei_swjsq_start_from_notification_type", 1);

		return PendingIntent.getActivity(context, 0, upgradeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Only the first call's context is used; later calls return the same instance and ignore their
	 * argument.
	 */
	public static NotificationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationHelper(context);
		}
		return instance;
	}
	
	/**
	 * Splits the total into hours and remaining minutes. For example, 135 gives 2 and 15 and uses
	 * the hour-minute format, 120 uses the hour-only format, and 45 or 0 uses the minute-only
	 * format.
	 */
	private String formatMinutes(int minutes) {
		String mins = null;
		int hours = minutes / 60;
		int min = minutes - hours * 60;
		if (hours != 0 && min != 0) {
			mins = String.format(context.getResources().getString(R.string.time_hour_minute), hours, min);
		} else if (hours != 0) {
			mins = String.format(context.getResources().getString(R.string.time_hour), hours);
		} else {
			mins = String.format(context.getResources().getString(R.string.time_minute), min);
		}
		return mins;
	}

	/**
	 * Appends a suffix to swjs_android. Other-account users are checked first; after that the VIP
	 * type, isVip and notificationVipStatus choose the suffix. For example, type 3, a VIP, with
	 * status true gives swjs_android_sj_baijin_004, and any type not listed falls to the default
	 * branch.
	 */
	private String getPayReferFrom(boolean notificationVipStatus, MemberInfo member) {
		String referFrom = "swjs_android";

		if (member.isOtherAccount()) {
			if (notificationVipStatus) {
				referFrom += "_xf_kn_002";
			} else {
				referFrom += "_xf_kn_003";
			}
		} else {
			switch (member.getVipType()) {
			case 0: {
				if (notificationVipStatus) {
					referFrom += "_kt_tria_004";
				} else {
					referFrom += "_kt_tria_005";
				}
				break;
			}
			case 3:
			case 4: {
				if (notificationVipStatus) {
					if (member.isVip()) {
						referFrom += "_sj_baijin_004";
					} else {
						referFrom += "_kt_tria_004";
					}
				} else {
					if (member.isVip()) {
						referFrom += "_sj_baijin_005";
					} else {
						referFrom += "_kt_tria_005";
					}
				}
				break;
			}
			case 5: {
				if (notificationVipStatus) {
					referFrom += "_xf_zs_002";
				} else {
					referFrom += "_xf_zs_003";
				}
				break;
			}
			default:
				if (notificationVipStatus) {
					if (member.isVip()) {
						referFrom += "_sj_nor_004";
					} else {
						referFrom += "_kt_tria_004";
					}
				} else {
					if (member.isVip()) {
						referFrom += "_sj_nor_005";
					} else {
						referFrom += "_kt_tria_005";
					}
				}
				break;
			}
		}

		return referFrom;
	}

	/**
	 * The button title starts as 立即开通. The three checks run in order, and a later match overwrites
	 * both title and message: a type-5 super-VIP account first gets the upgrade wording, then the
	 * renew wording. With no match, the default message is used.
	 */
	private void fillRemoteViews(int bandwidth, boolean notificationVipStatus, RemoteViews remoteViews) {
		String message = null;
		String eventTitle = "立即开通";
		
		if (UserSessionManager.getInstance().isLoggedIn()) {
			MemberInfo memberInfo = UserSessionManager.getInstance().getCurrentUser();
			
			
			if (memberInfo.getVipType() != 0 && memberInfo.isVip()) {
				eventTitle = "立即升级";
				message = "升级超级会员即可无限提速！";
			}
			
			if (memberInfo.getVipType() == 5 && (!memberInfo.isVip() || memberInfo.isSuperVipAccount())) {
				eventTitle = "立即续费";
				if (notificationVipStatus) {
					message = "超级会员畅享无限制提速";
				} else {
					message = "超级会员继续畅享无限制提速";
				}
			}
			
			if (memberInfo.isOtherAccount() && !memberInfo.isVip()) {
				eventTitle = "立即续费";
				if (notificationVipStatus) {
					message = "快鸟会员畅享无限制提速";
				} else {
					message = "快鸟会员继续畅享无限制提速";
				}
			}
		}
		
		remoteViews.setTextViewText(R.id.tv_upgrade, eventTitle);
		
		if (message == null) {
			message = "开通快鸟会员即可无限提速！";
		}
		
		// For example, bandwidth 50 with status true reads 您正在试用快鸟提速，当前带宽已提升至50M ， followed by the
		// chosen message.
		if (notificationVipStatus) {
			remoteViews.setTextViewText(R.id.tv_context,
					"您正在试用快鸟提速，当前带宽已提升至" + bandwidth + "M ，" + message);
		} else {
			remoteViews.setTextViewText(R.id.tv_context,
					"快鸟试用结束，您的带宽已回落至" + bandwidth + "M，" + message);
		}
	}
	
	private void collapseStatusBar(Context context) {   
        try {   
            // The status bar service's collapse method is looked up by name. It is collapse up to
            // JELLY_BEAN and collapsePanels after. Any failure is printed and otherwise ignored.
            Object statusBarManager = context.getSystemService("statusbar");   
            Method collapse;
          
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {   
                collapse = statusBarManager.getClass().getMethod("collapse");   
            } else {   
                collapse = statusBarManager.getClass().getMethod("collapsePanels");   
            }   
            collapse.invoke(statusBarManager);   
        } catch (Exception e) {   
            e.printStackTrace();   
        }   
    }   

	/**
	 * 创建展示状态栏通知
	 */
	public void showCountdownNotification(int minutes, boolean notificationVipStatus) {
		RemoteViews remoteViews = null;
		
		// Only the non-VIP layout wires its button, to the broadcast that onReceive handles. In
		// both layouts, a tap on the notification body opens BandwidthActivity with start-from
		// value 1.
		if (notificationVipStatus) {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_countdown_vip);      
		} else {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_countdown);
			Intent intent = new Intent("xunlei_swjsq_start_from_notification_type");
			remoteViews.setOnClickPendingIntent(R.id.tv_upgrade,
					PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		
		remoteViews.setTextViewText(R.id.tv_content, formatMinutes(minutes));


		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContent(remoteViews).setContentIntent(createBandwidthIntent(context, 1))
				.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT)
				.setSmallIcon(R.drawable.ic_notification).setAutoCancel(true);
		
		Notification notification = builder.build();
		// The custom view is also set directly on the built notification, not only through
		// setContent.
		notification.contentView = remoteViews;

		// 通知声音
		notification.defaults |= Notification.DEFAULT_SOUND;
		notificationManager.notify(notifyId, notification); // 保持唯一，方便取消
	}

	/**
	 * 展示会员到期通知
	 * @param day 天数
	 */
	public void showExpiryNotification(long day, String referFrom) {
		RemoteViews remoteViews = null;
		String btnText = "立即续费";
		
		// Other-account users, and all types except 2 and 3, keep 立即续费. Types 2 and 3 get 立即升级 if
		// currently VIP and 立即开通 otherwise.
		MemberInfo member = UserSessionManager.getInstance().getCurrentUser();
		if (member != null) {
			if (member.isOtherAccount()) {
				btnText = "立即续费";
			} else if (member.getVipType() == 2 || member.getVipType() == 3) {
				if (member.isVip()) {
					btnText = "立即升级";
				} else {
					btnText = "立即开通";
				}
			}
		}
		
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_upgrade);
		remoteViews.setTextViewText(R.id.tv_upgrade, btnText);
		
		String contextText = "您的会员服务将在" + day + "天内到期，过期后将失去现有会员特权!";
		// A day value of -1 means already expired and 0 means it expires today. Any other value is
		// put into the text as a number of days.
		if (-1 == day) {
			contextText = "您的会员服务已到期，现在回归，继续享受会员超值特权!";
		} else if (0 == day) {
			contextText = "您的会员服务将在今天内到期，过期后将失去现有会员特权!";
		}
		
		remoteViews.setTextViewText(R.id.tv_context, contextText);

		remoteViews.setOnClickPendingIntent(R.id.tv_upgrade, createPayIntent(context, referFrom));

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// Unlike the other notices, this one uses PRIORITY_MAX. The button and the body both open
		// the pay page with the caller's referFrom.
		builder.setContent(remoteViews).setContentIntent(createPayIntent(context, referFrom))
				.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_MAX)
				.setSmallIcon(R.drawable.ic_notification).setAutoCancel(true);

		Notification notification = builder.build();
		notification.contentView = remoteViews;

		// 通知声音
		notification.defaults |= Notification.DEFAULT_SOUND;
		notificationManager.notify(notifyId, notification); // 保持唯一，方便取消
	}
	
	
	/**
	 * 展示会员开通、升级或续费提示通知
	 */
	public void showUpgradeNotification(int bandwidth, boolean notificationVipStatus) {
		RemoteViews remoteViews;
		
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_upgrade);
		// Title and body text come from fillRemoteViews. The button and the body both open the pay
		// page with a tag from createVipPayIntent.
		fillRemoteViews(bandwidth, notificationVipStatus, remoteViews);

		remoteViews.setOnClickPendingIntent(R.id.tv_upgrade, createVipPayIntent(context, notificationVipStatus));

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContent(remoteViews).setContentIntent(createVipPayIntent(context, notificationVipStatus))
				.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT)
				.setSmallIcon(R.drawable.ic_notification).setAutoCancel(true);

		Notification notification = builder.build();
		notification.contentView = remoteViews;

		// 通知声音
		notification.defaults |= Notification.DEFAULT_SOUND;
		notificationManager.notify(notifyId, notification); // 保持唯一，方便取消
	}
	
	
	/**
	 * 提速通知
	 */
	public void showSpeedingNotification(int bandwidth, boolean notificationVipStatus) {
		RemoteViews remoteViews = null;
		// Both branches use the same layout; only the text differs. getCurrentUser is
		// dereferenced, so a current user must exist before this is called. VIP type 5 gets the
		// super-member wording and every other type the 快鸟 wording.
		if (notificationVipStatus) {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_upgrade);
			if (UserSessionManager.getInstance().getCurrentUser().getVipType() == 5) {//超级会员	
				remoteViews.setTextViewText(R.id.tv_context, "您正在使用快鸟提速，当前带宽已提升至" + bandwidth + "M，超级会员畅享无限制提速！");
			} else {//快鸟会员
				remoteViews.setTextViewText(R.id.tv_context, "您正在使用快鸟提速，当前带宽已提升至" + bandwidth + "M，快鸟会员畅享无限制提速！");
			}			
		} else {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_upgrade);
			if (UserSessionManager.getInstance().getCurrentUser().getVipType() == 5) {//超级会员
				remoteViews.setTextViewText(R.id.tv_context, "快鸟提速结束，当前带宽已回落至" + bandwidth + "M，超级会员继续畅享无限制提速！");
			} else {//快鸟会员
				remoteViews.setTextViewText(R.id.tv_context, "快鸟提速结束，当前带宽已回落至" + bandwidth + "M，快鸟会员继续畅享无限制提速！");
			}		
		}
		
		remoteViews.setTextViewText(R.id.tv_upgrade, "立即续费");

		remoteViews.setOnClickPendingIntent(R.id.tv_upgrade, createVipPayIntent(context, notificationVipStatus));

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContent(remoteViews).setContentIntent(createVipPayIntent(context, notificationVipStatus))
				.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT)
				.setSmallIcon(R.drawable.ic_notification).setAutoCancel(true);

		Notification notification = builder.build();
		notification.contentView = remoteViews;

		// 通知声音
		notification.defaults |= Notification.DEFAULT_SOUND;

		// Posted under alertNotifyId, so it does not replace the countdown, expiry or upgrade
		// notice.
		notificationManager.notify(alertNotifyId, notification); // 保持唯一，方便取消
	}

	/**
	 * 接收点击打开快鸟app广播
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Only the custom action is handled; other actions are ignored.
		if (action.equals("xunlei_swjsq_start_from_notification_type")) {
			Utils.logDebugWithTag(TAG, "received BraodCast, action=" + action);
			Intent startIntent = new Intent(this.context, BandwidthActivity.class);
			// Start-from value 2 marks an open from the countdown button, while a tap on the
			// notification body passes 1.
			startIntent.putExtra("xunlei_swjsq_start_from_notification_type", 2);
			// NEW_TASK is needed because a receiver's context is not an activity.
			startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(startIntent);
			notificationManager.cancel(notifyId);
			// Collapsing the shade lets the opened activity show at once.
			collapseStatusBar(context);
		}
		
	}

}
