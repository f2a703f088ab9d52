package com.galrizo.fourservice.bgservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.subActivity.WelcomeActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.tools.NetRequestTools;

import org.json.JSONException;
import org.json.JSONObject;

import standin.push.PushClient;

/**
 * 推送服务: started after login. It binds this device's push channel to the user on the server,
 * and turns each pushed message (fence, alarm or maintenance reminder) into a notification. The
 * message is kept in SysModel, so that the next login goes to NotificationActivity; tapping the
 * notification starts that login (WelcomeActivity with "autologin"). A maintenance reminder is
 * confirmed to the server as soon as it arrives.
 */
public class BgService extends Service implements PushClient.Listener {

	private static final int NOTIFICATION_ID = 0x5053;
	private PushClient pushClient;
	private String channelId;
	private String pushUserId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The push server runs beside the app's server.
		Uri serverUri = Uri.parse(getString(R.string.fspushInfoUpload));
		pushClient = new PushClient(this, serverUri.getScheme() + "://" + serverUri.getAuthority() + "/", this);
		pushClient.start();
	}

	@Override
	public void onDestroy() {
		pushClient.stop();
		super.onDestroy();
	}

	/** Each start after a login binds the channel to the user now logged in. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (channelId != null) {
			onBound(channelId, pushUserId);
		}
		return START_STICKY;
	}

	@Override
	public void onBound(final String channelId, final String userId) {
		this.channelId = channelId;
		pushUserId = userId;
		new Thread() {
			@Override
			public void run() {
				NetRequestTools.sendAppPushInfoBindResultCommand(getApplicationContext(), channelId,
						null, userId);
			}
		}.start();
	}

	/** A message is {"title","description"}; plain text is taken as the description. */
	@Override
	public void onMessage(String message) {
		String title = "提醒";
		String description = message;
		try {
			JSONObject obj = new JSONObject(message);
			title = obj.getString("title");
			description = obj.getString("description");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SysModel.NOTIFICATION_INFO = description;
		SysModel.NOTIFICATION_TITLE = title;
		SysModel.IFINTENTTONOTIFICATION = true;
		// NotificationActivity tells a maintenance reminder by the same word.
		if (description.contains("保养")) {
			new Thread() {
				@Override
				public void run() {
					NetRequestTools.sendMaintenancePushMessageConfirmCommand(getApplicationContext());
				}
			}.start();
		}
		Intent intent = new Intent(this, WelcomeActivity.class);
		intent.putExtra("autologin", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.noti_ico)
				.setContentTitle(title)
				.setContentText(description)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, notification);
	}
}
