package com.zalbemex.gcm;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.zalbemex.Debug.LogZalbemex;
import com.zalbemex.projectsplugin.MainActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {

	/**
	 * Shared by acquire() and release(). acquire() releases any lock still held before replacing
	 * it.
	 */
	private static PowerManager.WakeLock wakeLock;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// 전송 오류는 무시
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				// 서버에서 삭제된 메시지는 무시
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				sendNotification(extras);
			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(Bundle message) {
		if (IsBanNightPush() == true)
			return;
		else

		{
			LogZalbemex.d("success push recv");
			try {
				// 푸시로 받은 값들
				String title = message.getString("fttbar");
				String messageToShow = message.getString("alert");
				String imageURL = message.getString("fttimagesrc");
				String txtColorFull = message.getString("fttstyle");

				Bitmap myBitmap = null;

				// The download runs synchronously, which onHandleIntent's worker thread allows.
				// Any failure here jumps to the catch below and no notification is posted.
				if (imageURL != null && !imageURL.isEmpty()) // 이미지 사용
				{
					// 이미지 가져오기
					URL url = new URL(imageURL);
					URLConnection connection = url.openConnection();
					connection.connect();
					BufferedInputStream buf = new BufferedInputStream(
							connection.getInputStream());
					myBitmap = BitmapFactory.decodeStream(buf);
					buf.close();
				}

				NotificationManager mNotificationManager = (NotificationManager) this
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent intent = new Intent(getApplicationContext(), MainActivity.class); // 아이콘

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 앱 구동

				intent.putExtra("msg", messageToShow);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each push
				// overwrites the "msg" extra of the previous one.
				PendingIntent contentIntent = PendingIntent.getActivity(this,
						0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.BigTextStyle bigStyle;
				NotificationCompat.BigPictureStyle bigPictureStyle;

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this)
						.setSmallIcon(
								getResources().getIdentifier("iconpush",
										"drawable",
										"com.dalritra.spell9.kr.gl"))
						.setPriority(NotificationCompat.PRIORITY_MAX)
						.setAutoCancel(true) // 안드로이드
												// 서랍에서
												// 선택시 사라지게
												// 만든다
						.setTicker(title) // ticker설정
						.setVibrate(new long[] { 0, 500 });

				// 스태킹관련 처리
				String pushStackingMessage = GcmIntentService.getSharedString(this, "pushStacking",
						"");
				// pushStacking holds earlier pushes as '<b>title</b>  message' entries joined by
				// ':::', newest first. Example: two stored entries plus this push shows '새 메시지
				// 3건'.
				if (!pushStackingMessage.isEmpty()) {
					String[] pushStackingLists = pushStackingMessage.split(":::");
					mBuilder.setContentTitle("스펠나인");
					String strPushCount = "새 메시지 "
							+ (pushStackingLists.length + 1) + "건";
					mBuilder.setContentText(strPushCount);

					NotificationCompat.InboxStyle stackingStyle = new NotificationCompat.InboxStyle()
							.setBigContentTitle(strPushCount);
					stackingStyle.addLine(Html.fromHtml("<b>" + title + "</b>  "
							+ messageToShow));
					for (int i = 0; i < pushStackingLists.length; i++) {
						stackingStyle.addLine(Html.fromHtml(pushStackingLists[i]));
					}

					// Prepends the new entry so the stored list stays newest first.
					pushStackingMessage = "<b>" + title + "</b>  "
							+ messageToShow + ":::" + pushStackingMessage;
					mBuilder.setStyle(stackingStyle);
				} else {
					mBuilder.setContentTitle(title);
					mBuilder.setContentText(messageToShow);
					pushStackingMessage = "<b>" + title + "</b>  "
							+ messageToShow;

					// fttstyle must be two comma-separated 'name:color' pairs, title first. A
					// missing part throws and drops the notification. parseColor returns an int,
					// so '#FF0000' becomes color='-65536'.
					if (txtColorFull != null && !txtColorFull.isEmpty()) {
						String[] txtColor = txtColorFull.split(",");

						title = "<font color='"
								+ Color.parseColor(txtColor[0].split(":")[1])
								+ "'>" + title + "</font>";

						messageToShow = "<font color='"
								+ Color.parseColor(txtColor[1].split(":")[1])
								+ "'>" + messageToShow + "</font>";
					}

					// Colors and the picture apply only to a single, unstacked push. The picture
					// is used only when the download decoded.
					if (myBitmap != null) // 이미지 설정
					{
						// 그림으로 푸시 보이기
						bigPictureStyle = new NotificationCompat.BigPictureStyle();
						bigPictureStyle.setBigContentTitle(Html.fromHtml(title));
						bigPictureStyle.setSummaryText(Html
								.fromHtml(messageToShow));
						bigPictureStyle.bigPicture(myBitmap);

						mBuilder.setStyle(bigPictureStyle);
					} else {
						// 텍스트로 푸시 보이기
						bigStyle = new NotificationCompat.BigTextStyle();
						bigStyle.setBigContentTitle(Html.fromHtml(title));
						bigStyle.bigText(Html.fromHtml(messageToShow));

						mBuilder.setStyle(bigStyle);
					}
				}
				
				// Saved before notify so the next push sees this one. The delete receiver clears
				// it on swipe.
				GcmIntentService.setSharedString(this, "pushStacking", pushStackingMessage);

				mBuilder.setContentIntent(contentIntent);
				mBuilder.setDeleteIntent(getDeletePendingIntent(this)); // 스와이프

				// Fixed id 1: each push replaces the one visible notification, which is why
				// earlier messages are stacked into it.
				mNotificationManager.notify(1, mBuilder.build());
			} catch (Exception e) {
				LogZalbemex.e(e.getMessage());
			}
		}
	}
	
	private PendingIntent getDeletePendingIntent(Context context) {
		Intent intent = new Intent(context,
				NotificationDeleteBroadcastReceiver.class);

		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	private boolean IsBanNightPush() {
		// 정책적으로 야간 푸시가 요청된 시간

		// 일단 사용 안하는걸로 설정
		return false;
	}

	@SuppressLint("Wakelock")
	public static void acquire(final Context context, final long timeout) {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}

		final PowerManager powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		final int flags = PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE;
		wakeLock = powerManager.newWakeLock(flags, context.getClass()
				.getName());
		if (timeout > 0) {
			wakeLock.acquire(timeout);
		} else {
			wakeLock.acquire();
		}
	}

	public static void acquire(final Context context) {
		acquire(context, 0);
	}

	/**
	 * Call only after acquire(): wakeLock is null before that and after every release().
	 */
	public static void release() {
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}

		wakeLock = null;
	}

	public static void setSharedString(Context context, String key,
			String value) {
		SharedPreferences sharedPref = context.getSharedPreferences( "preferenceData",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		
		editor.putString(key, value);
		// commit() writes synchronously, so the stacking list is stored before the notification is
		// posted.
		editor.commit();
	}

	public static String getSharedString(Context context, String key,
			String defaultV) {
		SharedPreferences sharedPref = context.getSharedPreferences( "preferenceData",
				Context.MODE_PRIVATE);

		return sharedPref.getString(key, defaultV);
	}
}
