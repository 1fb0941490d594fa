// Stand-in for the Unity engine's player view (Unity can't run here). It keeps every message sent
// to the game's scripts so that the start and the tests can read what Unity would have received.
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;

	/** Every UnitySendMessage call in order, each as {object, method, arg}; safe from any thread. */
	private static final List<String[]> messages = new ArrayList<String[]>();

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
	}

	public static void UnitySendMessage(String object, String method, String arg) {
		synchronized (messages) {
			messages.add(new String[] { object, method, arg });
		}
	}

	/** A copy of the messages received so far. */
	public static List<String[]> getMessages() {
		synchronized (messages) {
			return new ArrayList<String[]>(messages);
		}
	}
}
