/*
 * Handles a broadcast whose action is the app's package name plus ".action.launcher_ad_first". It
 * acts only when an ad directory exists, LauncherAdUtils reports neither isMarketInstalled nor
 * isLauncherDefault, and no NotificationInfo.txt file sits in that directory. In that case it
 * posts a notification that opens ViewPageActivity with type_download_launcher set to 1. It then
 * calls markShown, schedules the ".action.launcher_ad_second" alarm and kills its own process.
 */
package com.evrotia.goscreenlock.theme.meteors.guide;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evrotia.goscreenlock.theme.meteors.LauncherAdUtils;
import com.evrotia.goscreenlock.theme.meteors.R;

import java.io.File;

public class LauncherReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String packagename = context.getApplicationInfo().packageName;
		String action = intent.getAction();
		String actionFirst = packagename + ".action.launcher_ad_first";
		if(action.equals(actionFirst)){
			String path = LauncherAdUtils.getAdDirectory();
			Log.d("launcherad", "path : " + path);
			// The checks run left to right and stop at the first failure, so a null path skips the
			// remaining checks.
			if(path!=null&&(!LauncherAdUtils.isMarketInstalled(context))&&(!LauncherAdUtils.isLauncherDefault(context))&&(!new File(path+"NotificationInfo.txt").exists())){
				String ticker = context.getResources().getString(R.string.app_name);
				try{
					Intent activityIntent = new Intent(context, ViewPageActivity.class);
					activityIntent.putExtra("type_download_launcher", 1);
					activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Log.d("launcherad", "sendNotification start");
					PendingIntent pending = PendingIntent.getActivity(context, 0, activityIntent, 0);  
					//实例化通知实例类
					Notification notification = new Notification(R.drawable.icon, ticker, System.currentTimeMillis());  
					notification.setLatestEventInfo(context, context.getResources().getString(R.string.app_name), 
							context.getResources().getString(R.string.notification_content), pending);  
					//设定该通知可点击，当点击该通知时，系统应该取消该通知
					notification.flags |= Notification.FLAG_AUTO_CANCEL;  
					//给通知管理器发送通知
					NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
					// Notification id 1 is fixed, so posting again replaces the earlier
					// notification instead of adding a second one.
					manager.notify(1, notification);   
					Log.d("launcherad", "sendNotification end");
				}catch ( Exception e ) {  
					e.printStackTrace(); 
				}
				// This call is outside the try, so it runs even when building or posting the
				// notification threw.
				LauncherAdUtils.markShown(path, context);
				// 10*24*60*60*1000 is 864,000,000 ms, which is ten days and still fits in an int,
				// whose maximum is about 2.1 billion.
				LauncherAdUtils.scheduleAlarm(context, 10*24*60*60*1000, ".action.launcher_ad_second");
				// This ends the whole process, including anything else running in it, right after
				// the alarm is scheduled.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		} 
	}
}
