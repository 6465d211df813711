/* Stand-in for Unity's player (the engine is not rebuilt): a plain view for the game, empty
 * player settings, the lifecycle calls, and UnitySendMessage, which prints each message and keeps
 * it for tests. */
package com.unity3d.player;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
	public static final List<String> messages = new CopyOnWriteArrayList<String>();
	private final View view;
	private final Bundle settings = new Bundle();

	public UnityPlayer(ContextWrapper context) {
		view = new View(context);
		view.setFocusable(true);
	}

	/**
	 * Unlike Unity, this never calls method on obj; it only prints and records json.
	 */
	public static void UnitySendMessage(String obj, String method, String json) {
		System.out.println("unity> " + json);
		messages.add(json);
	}

	public Bundle getSettings() {
		return settings;
	}

	public void init(int glesMode, boolean translucent) {
	}

	public View getView() {
		return view;
	}

	public void quit() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}
}
