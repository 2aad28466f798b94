/*
 * Decides on each start whether a scheduled alarm should open the alarm screen, then stops itself.
 * The alarm runs only when the stored "alarm_flg" profile value is "0", the "Now_Traning" flag is
 * false and the current time is within one minute of the stored "alarm_time". In that case
 * MainActivity is started in "alarm" scenario mode with the stored alarm person. If the flags pass
 * but the time check fails, check_past_time shows a toast and a notification instead. The service
 * does not support binding.
 */
package jp.torbetra.nensho;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import java.util.Calendar;

// タイマーアラーム処理用の サービス
public class TimerAlarmService extends Service{
	/**
	 * Used both as the PendingIntent request code and as the notification id, so each later
	 * late-alarm notice replaces the previous one.
	 */
	final int notifi_no = 99;
	protected PowerManager.WakeLock wakelock;
	protected KeyguardManager.KeyguardLock keyguardlock;
	protected KeyguardManager keyguardmanager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	 
	@Override
	public void onCreate() {

		super.onCreate();
	
	}
	 
	@Override
	public void onStart(Intent intent, int startId) {
		A_NenshoUtil.set_package_name(this);
		A_NenshoUtil2.set_package_name(this);
		// A missing value falls back to "-1", so the alarm counts as on only when "0" has been
		// stored explicitly.
		boolean alarm_flg = A_NenshoUtil.load_profile(this,"alarm_flg","-1").equals("0");
		boolean now_traning_flg = A_Data.loadBooleanData(this, "Now_Traning",false);
		// Short-circuit order means check_past_time, and the notice it may post, runs only when
		// the alarm is on and no training is in progress.
		if((alarm_flg) && (!now_traning_flg) && check_past_time()){
			// アラーム表示
			int person = A_Data.loadIntData(this, "alarm_person",0);
			Intent timer_intent = new Intent(getApplicationContext(), MainActivity.class); 
			timer_intent.putExtra("scenario_mode", "alarm");
			timer_intent.putExtra("scenario", person);
			// Starting an activity from a Service context needs NEW_TASK, because there is no
			// calling activity task to join.
			timer_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			startActivity(timer_intent); 
		}
		// Runs on every path, so each start is handled once and the service never stays alive.
		this.stopSelf();
	}
	 
	// アラーム ロック画面モード セット
	private void set_alarm_mode(){
		keyguardmanager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		keyguardlock = keyguardmanager.newKeyguardLock("FindMyPhone");
		keyguardlock.disableKeyguard();
		keyguardmanager.exitKeyguardSecurely(new KeyguardManager.OnKeyguardExitResult(){
			public void onKeyguardExitResult(boolean success){
				final PowerManager powerManager = (PowerManager)getSystemService(
					POWER_SERVICE);
				wakelock = powerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
					"FindMyPhone");
				wakelock.acquire();
				}
			});
		
	}
	
	
	// アラーム ロック画面モード終了
	private void release_alarm_mode(){
		if ((wakelock !=null) && (wakelock.isHeld())){ 
			wakelock.release(); 
		}
		if (keyguardlock !=null){
			keyguardlock.reenableKeyguard();
		}
	}
	
	// アラーム時間チェック
	private boolean check_past_time(){
		Calendar calendar_alarm = Calendar.getInstance();
		Calendar default_calendar = Calendar.getInstance();
		calendar_alarm.setTimeInMillis(System.currentTimeMillis());
		default_calendar.setTimeInMillis(System.currentTimeMillis());
		String target_time_str = A_NenshoUtil.load_profile(this, "alarm_time", "");
		String[] time_split = target_time_str.split(":");
		if (time_split.length < 1) return false;
		int hour = Integer.parseInt(time_split[0]);
		int min = Integer.parseInt(time_split[1]);
		// Keeps today's date from the current time and replaces only the clock fields, so the
		// alarm is compared against today at the stored hour and minute.
		calendar_alarm.set(Calendar.HOUR_OF_DAY,hour);
		calendar_alarm.set(Calendar.MINUTE,min);
		calendar_alarm.set(Calendar.SECOND,0);
		calendar_alarm.set(Calendar.MILLISECOND,0);
		// Uses the absolute gap, so a start that is too early and one that is too late are treated
		// the same way. For example, alarm "07:30" with the time now 07:31:30 gives 90000 ms,
		// which is over 60000, so the notice is shown.
		long diff = Math.abs((calendar_alarm.getTimeInMillis()-default_calendar.getTimeInMillis()));
		if (diff > 60 * 1000){
			// 1分以内にアラーム処理が行われなかったため、通知
			Toast.makeText(this, getText(R.string.alarm_error), Toast.LENGTH_LONG).show();
			Intent intent = new Intent(TimerAlarmService.this, TitleActivity.class);
		    // Tapping the notification opens TitleActivity.
		    PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), notifi_no, intent, 0);
		    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
		            .setSmallIcon(R.drawable.ic_launcher)
		            .setContentTitle(getText(R.string.app_name))
		            .setContentText(getText(R.string.alarm_error))
		            .setContentIntent(contentIntent);
		        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
		        notificationManager.notify(notifi_no, notificationBuilder.build());
		        return false;
		}
		return true;
	}

	 
}
