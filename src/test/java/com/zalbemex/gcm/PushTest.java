/*
 * Each test sends a GCM message the way the system delivers it: an ordered broadcast reaches the
 * app's receiver, which starts GcmIntentService under a wake lock, and the test then creates that
 * service, calls onHandleIntent itself and reads notification 1. The extras fttbar, alert,
 * fttimagesrc and fttstyle carry the title, text, image address and colour style. Earlier messages
 * stay in the shared string pushStacking, so pushes within one test build on each other until the
 * delete intent clears it.
 */
package com.zalbemex.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.zalbemex.ImageServer;
import com.zalbemex.projectsplugin.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** GCM messages delivered to the app as the system does, shown as notification 1. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Broadcasts a GCM message to the app, runs the service its receiver started, gives notification 1. */
	private Notification push(String title, String text, String image, String style) {
		// The category is the app's package name, so the broadcast is addressed to this app; null
		// extras mean no image or no style.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("fttbar", title).putExtra("alert", text).putExtra("fttimagesrc", image).putExtra("fttstyle", style);
		app.sendOrderedBroadcast(message, null);
		// The ordered broadcast is only queued; idling the main looper delivers it, and the
		// receiver's startWakefulService is then recorded as a started service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// Robolectric does not run the service's worker thread, so the intent that the receiver
		// pointed at GcmIntentService is handled here on the test thread.
		Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
		// This is null when the service posted nothing, which the style and picture tests expect
		// for bad input.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	@Test
	public void singleMessage() {
		Notification shown = push("Event", "Reward arrived", null, null);
		assertEquals("Event", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Reward arrived", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Notification.BigTextStyle.class.getName(), shown.extras.getString(Notification.EXTRA_TEMPLATE));
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("Reward arrived", tap.getStringExtra("msg"));
		assertEquals(NotificationDeleteBroadcastReceiver.class.getName(),
				shadowOf(shown.deleteIntent).getSavedIntent().getComponent().getClassName());
		// The stack record is the title in bold tags, two spaces, then the text.
		assertEquals("<b>Event</b>  Reward arrived", GcmIntentService.getSharedString(app, "pushStacking", null));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld()); // the receiver's, released by the service
	}

	@Test
	public void stackedMessages() {
		push("First", "one", null, null);
		Notification shown = push("Second", "two", null, null);
		// With two stacked messages, the text becomes a summary line that counts them.
		assertEquals("새 메시지 2건", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		CharSequence[] lines = shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
		assertTrue(lines[0].toString().startsWith("Second"));
		assertTrue(lines[1].toString().startsWith("First"));
	}

	@Test
	public void styleColours() {
		// A style needs both parts; with one missing, no notification is posted.
		assertNull(push("Event", "Reward", null, "title:#FF0000")); // the text's colour is missing
		Notification shown = push("Event", "Reward", null, "title:#FF0000,text:#0000FF");
		Spanned title = (Spanned) shown.extras.getCharSequence(Notification.EXTRA_TITLE_BIG);
		// #FF0000 becomes a red span over the big title, and #0000FF a blue span over the big
		// text, which keeps its plain words.
		assertEquals(Color.RED, title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());
		Spanned text = (Spanned) shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
		assertEquals("Reward", text.toString());
		assertEquals(Color.BLUE, text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor());
	}

	@Test
	public void picture() throws Exception {
		// Port 1 on loopback refuses the download, and the service then posts nothing rather than
		// a text-only notification.
		assertNull(push("Event", "Reward", "http://127.0.0.1:1/unreachable.png", null));
		Notification shown = push("Event", "Reward", ImageServer.serve(), null);
		assertEquals(Notification.BigPictureStyle.class.getName(), shown.extras.getString(Notification.EXTRA_TEMPLATE));
		assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));
	}

	@Test
	public void swipeClearsStack() throws Exception {
		push("First", "one", null, null).deleteIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", GcmIntentService.getSharedString(app, "pushStacking", null));
		// With the stack emptied, the next message shows its own text, not a summary.
		assertEquals("two", push("Second", "two", null, null).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void wakeLock() {
		// acquire and release are static, so the latest wake lock is the one this acquire made.
		GcmIntentService.acquire(app);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		GcmIntentService.release();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		GcmIntentService.acquire(app, 60000);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		GcmIntentService.release();
	}
}
