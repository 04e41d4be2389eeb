/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer): no game runs here.
 * UnitySendMessage is how results reach the game. Each message is printed on one line
 * ("UnitySendMessage: object method message") and kept in order; UnityPlayer.getSentMessages()
 * returns a copy of them, each entry "object method message" (e.g. "PlatformSDK OnLogin LOGIN_SUCCESSED").
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

	/** The activity that made the last player. */
	public static Activity currentActivity;

	private static final List<String> sentMessages = new ArrayList<String>();

	/** Player settings; none are set, so callers get their defaults. */
	private final Bundle settings = new Bundle();

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
	}

	public static void UnitySendMessage(String object, String method, String message) {
		String line = object + " " + method + " " + message;
		synchronized (sentMessages) {
			sentMessages.add(line);
		}
		System.out.println("UnitySendMessage: " + line);
	}

	/** Every message sent so far, oldest first. */
	public static List<String> getSentMessages() {
		synchronized (sentMessages) {
			return new ArrayList<String>(sentMessages);
		}
	}

	public Bundle getSettings() {
		return settings;
	}

	/**
	 * quit, pause, resume, configurationChanged and windowFocusChanged do nothing in this stub,
	 * unlike Unity's player, which stops, pauses or resumes the game and passes configuration and
	 * focus changes on to it.
	 */
	public void quit() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	/** No game takes input here, so no event is consumed. */
	public boolean injectEvent(InputEvent event) {
		return false;
	}
}
