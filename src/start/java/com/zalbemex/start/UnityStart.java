package com.zalbemex.start;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;
import com.zalbemex.projectsplugin.MainActivity;
import com.zalbemex.projectsplugin.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The start. It does Unity's part and no more: it launches MainActivity under Robolectric on a
 * device that has the Play Store, Google Play services and one Google account (all stand-ins), then
 * makes the calls given in -Dcalls by name, as a game's C# script does with
 * AndroidJavaClass.CallStatic. Calls are separated by ";": "Method arg..." calls
 * NotificationManager, "full.Class.Method arg..." another class. After each call it lets the app's
 * pending work finish, then prints the return value, each UnitySendMessage message and the app's
 * log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {
	public static final String PLAY_STORE = "com.android.vending";
	public static final String GOOGLE_ACCOUNT = "player@gmail.com";

	public static PlayStoreBillingService store;
	public static ActivityController<MainActivity> controller;
	/** How many messages Unity had received before the last launch. */
	private static int launchMark;
	/** AsyncTask work handed out by the app and not yet ended. */
	private static final AtomicInteger pendingTasks = new AtomicInteger();

	static {
		// The app quits with System.exit, which would end this host too: the app's exit is refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				for (StackTraceElement caller : Thread.currentThread().getStackTrace()) {
					if (caller.getClassName().startsWith("com.zalbemex.projectsplugin."))
						throw new SecurityException("System.exit(" + status + ")");
				}
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
	}

	@Test
	public void run() throws Exception {
		prepareDevice();
		int messages = UnityPlayer.getMessages().size(), logs = ShadowLog.getLogs().size();
		System.out.println("> launch MainActivity");
		launch();
		for (String line : System.getProperty("calls", "").split(";")) {
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty())
				continue;
			report(messages, logs);
			messages = UnityPlayer.getMessages().size();
			logs = ShadowLog.getLogs().size();
			System.out.println("> " + line.trim());
			try {
				Object result = call(words[0], Arrays.copyOfRange(words, 1, words.length));
				System.out.println("  returns: " + result);
			} catch (InvocationTargetException e) {
				System.out.println("  throws: " + e.getCause());
			}
		}
		report(messages, logs);
	}

	private static void report(int messages, int logs) {
		List<String[]> sent = UnityPlayer.getMessages();
		for (String[] m : sent.subList(messages, sent.size()))
			System.out.println("  UnitySendMessage(" + m[0] + ", " + m[1] + ", \"" + m[2] + "\")");
		List<ShadowLog.LogItem> items = ShadowLog.getLogs();
		for (ShadowLog.LogItem item : items.subList(logs, items.size())) {
			if (!item.tag.equals("LifecycleMonitor")) // Robolectric's own
				System.out.println("  log " + item.tag + ": " + item.msg);
		}
		if (ShadowProcess.wasKilled(android.os.Process.myPid()))
			System.out.println("  the app's process was killed");
	}

	/** The device: the Play Store with its billing service, Google Play services, one Google account. */
	public static void prepareDevice() {
		Application app = RuntimeEnvironment.getApplication();
		// Every AsyncTask runs through the device's serial executor, counted from hand-over to its end.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			pendingTasks.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					pendingTasks.decrementAndGet();
				}
			});
		});
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		for (String name : new String[] { PLAY_STORE, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE }) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			packages.installPackage(info);
		}
		shadowOf(AccountManager.get(app)).addAccount(new Account(GOOGLE_ACCOUNT, "com.google"));
		store = new PlayStoreBillingService(app);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(PLAY_STORE),
				new ComponentName(PLAY_STORE, PlayStoreBillingService.class.getName()), store);
	}

	/** Launches MainActivity as Unity's launcher activity: created, started and resumed. */
	public static MainActivity launch() {
		launchMark = UnityPlayer.getMessages().size();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		return controller.get();
	}

	/** Calls a static method by name, each argument turned into the parameter's type, then settles. */
	public static Object call(String name, String... args) throws Exception {
		int dot = name.lastIndexOf('.');
		Class<?> type = dot < 0 ? NotificationManager.class : Class.forName(name.substring(0, dot));
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name.substring(dot + 1)) && method.getParameterCount() == args.length) {
				Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					Class<?> parameter = method.getParameterTypes()[i];
					values[i] = parameter == int.class ? Integer.valueOf(args[i])
							: parameter == long.class ? Long.valueOf(args[i])
							: parameter == boolean.class ? Boolean.valueOf(args[i]) : args[i];
				}
				try {
					return method.invoke(null, values);
				} finally {
					settle();
				}
			}
		}
		throw new NoSuchMethodException(name + " with " + args.length + " arguments");
	}

	/** Lets the app's pending work finish: background tasks, its own threads and the main looper. */
	public static void settle() {
		try {
			do {
				shadowOf(Looper.getMainLooper()).idle();
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					if (thread.getClass().getName().startsWith("com.zalbemex"))
						thread.join();
				}
				while (pendingTasks.get() > 0)
					Thread.sleep(10);
			} while (!shadowOf(Looper.getMainLooper()).isIdle());
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The args of every message sent to Unity's method since the last launch, in order. */
	public static List<String> sent(String method) {
		List<String> args = new ArrayList<String>();
		List<String[]> messages = UnityPlayer.getMessages();
		for (String[] m : messages.subList(launchMark, messages.size())) {
			if (m[1].equals(method))
				args.add(m[2]);
		}
		return args;
	}
}
