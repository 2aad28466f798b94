/*
 * Schedules and cancels one daily wake-up alarm that starts TimerAlarmService at the profile's
 * alarm time. Both methods build the PendingIntent the same way, with the same request code and
 * target, so the system treats them as one alarm: a new timer_set replaces the old one, and
 * cancel_alerm removes it.
 */
package jp.torbetra.nensho;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * プロフィールのアラーム時刻（alarm_time "HH:mm"）に TimerAlarmService を起動する
 * TimerAlarmService は時刻の前後1分以内でないと動かないので正確な時刻で毎日繰り返す
 */
public class A_Alarm {

	static final int request_code = 0;

	private static PendingIntent alarm_intent(Context context) {
		Intent intent = new Intent(context, TimerAlarmService.class);
		return PendingIntent.getService(context, request_code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void timer_set(Context context) {
		String time_str = A_NenshoUtil.load_profile(context, "alarm_time", "").trim();
		// 時刻が未設定なら何もしない
		if (time_str.length() == 0) return;

		String[] time_split = time_str.split(":");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The time must be "H:m" with numeric parts; a value without a colon or with non-numbers
		// throws here. Example: "07:30" read at 08:00 moves to 07:30 tomorrow.
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time_split[0]));
		calendar.set(Calendar.MINUTE, Integer.parseInt(time_split[1]));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// 今日の時刻が過ぎていれば明日
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarm_intent(context));
	}

	public static void cancel_alerm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = alarm_intent(context);
		am.cancel(pi);
		pi.cancel();
	}
}
