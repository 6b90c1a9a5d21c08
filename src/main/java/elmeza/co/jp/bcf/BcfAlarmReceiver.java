/*
 * Schedules, cancels and shows local notifications for a Unity app. startLocalNotification packs
 * title, text and id into a broadcast intent aimed at this receiver and registers it with
 * AlarmManager for a number of seconds from now. When the alarm fires, onReceive passes that
 * intent to sendNotify, which builds a notification that reopens the app's launcher activity. The
 * integer id serves as both the PendingIntent request code and the notification id, which lets
 * cancelLocalNotification find both the pending alarm and a posted notification. Both static
 * methods take their context from UnityPlayer.currentActivity.
 */
package elmeza.co.jp.bcf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

/**
 * Android ローカル通知
 *
 */
public class BcfAlarmReceiver extends BroadcastReceiver {
	
    // Android Local Notification
    //------------------------------------------------------------------------------------------------------------------------------
    public static void startLocalNotification(String title, String text, int id, int secondsFromNow )
    {
        // The current Unity activity supplies the context for the system services and the
        // PendingIntent.
        Activity act = UnityPlayer.currentActivity;
        LOG("startAlarm... = " + text);
        
        Calendar calendar = Calendar.getInstance();
        // For example, a secondsFromNow of 60 at 12:00:00 gives an alarm time of 12:01:00,
        // expressed in wall-clock milliseconds.
        calendar.add(Calendar.SECOND, secondsFromNow);
        final long alarmTime = calendar.getTimeInMillis(); 
        
        AlarmManager am = (AlarmManager)act.getSystemService(Context.ALARM_SERVICE);
        Intent aIntent = new Intent(act, BcfAlarmReceiver.class);
        aIntent.putExtra("title", title);
        aIntent.putExtra("text", text);
        aIntent.putExtra("id", id);
        
        // RTC_WAKEUP counts in wall-clock time and wakes the device. Setting an equal
        // PendingIntent, with the same id and component, replaces an earlier alarm instead of
        // adding a second one, and FLAG_UPDATE_CURRENT swaps in the new extras.
        am.set(
            AlarmManager.RTC_WAKEUP, 
            alarmTime, 
            PendingIntent.getBroadcast(act, id, aIntent, PendingIntent.FLAG_UPDATE_CURRENT )
        );
        
    }

    public static void cancelLocalNotification(int id )
    {
        LOG("cancelLocalNotification");
        
        Activity act = UnityPlayer.currentActivity;
        
        //アラームのキャンセル
        AlarmManager manager = (AlarmManager)act .getSystemService(Context.ALARM_SERVICE);
        // Matching ignores extras, so this intent only needs the same component and the same
        // request code id as the one used when scheduling.
        Intent aIntent = new Intent(act , BcfAlarmReceiver.class);
        aIntent.putExtra("id", id );
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
        	act, 
        	id, 
        	aIntent, 
        	PendingIntent.FLAG_UPDATE_CURRENT
        );
        manager.cancel(pendingIntent);
        
        //通知バーからも消す
        NotificationManager nManager = 
        (NotificationManager)act.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes a notification that is already showing under the same id, because the alarm
        // cancel alone would leave it in place.
        nManager.cancel(id);
    }

	//------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onReceive(Context context, Intent intent) {
	    	LOG("Alarm Recieved!");
			sendNotify(context, intent);
	}
	
	//------------------------------------------------------------------------------------------------------------------------------
    void sendNotify(Context context, Intent intent) {
		
    	LOG("sendNotify() START");
        // If the extra is missing, the id falls back to 0.
        int id = intent.getIntExtra("id", 0);
        String text = intent.getStringExtra("text");
        String title = intent.getStringExtra("title");

        PackageManager pm = context.getPackageManager();
        //取得した情報の中にメインのアクティビティが存在する
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        //ここからクラス名が取得できる
        String launchClassName = launchIntent.getComponent().getClassName();
        LOG("sendNotify() launchClassName=  " + launchClassName );
       	ComponentName comp = new ComponentName(context.getPackageName(), launchClassName);
       	Intent notificationIntent = new Intent().setComponent(comp);
        
		// FLAG_CANCEL_CURRENT discards any earlier PendingIntent with this id, so the tap target
		// is built fresh for each notification.
		int flags      = PendingIntent.FLAG_CANCEL_CURRENT;
		flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, notificationIntent, flags);
        
		// Looks up the ic_launcher drawable by name in this package; getIdentifier returns 0 if
		// there is no such resource.
		int appIconResId 		= context.getResources().getIdentifier("ic_launcher", "drawable",  context.getPackageName());
        Bitmap appIcon  = BitmapFactory.decodeResource(context.getResources(), appIconResId);
				
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentIntent(contentIntent);
		builder.setSmallIcon(appIconResId);
        builder.setLargeIcon(appIcon);
		builder.setTicker(text);
		builder.setContentTitle(title);
		builder.setContentText(text);
		builder.setWhen(System.currentTimeMillis());
		// DEFAULT_ALL applies the system default sound, vibration and lights, and auto-cancel
		// removes the notification once it is tapped.
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setAutoCancel(true); 
		
        NotificationManager nManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        //notification id must be the same as the alarm id asociated.
        nManager.notify(id, builder.build());

	    LOG("sendNotify() END  >> " + text);
	    
    }

    //------------------------------------------------------------------------------------------------------------------------------
    private static boolean m_debug_log = true;
    
	private static void LOG( String log )
	{
		// Logging starts on, and SetDebugLogEnable switches every LOG call in this class on or
		// off.
		if( m_debug_log )
		{
			Log.d("Unity", "\t****\t"+ log );
		}
	}

	public static void SetDebugLogEnable( boolean flag )
	{
		m_debug_log = flag;
	}
	
}
