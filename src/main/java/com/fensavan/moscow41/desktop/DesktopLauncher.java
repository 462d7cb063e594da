package com.fensavan.moscow41.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.fensavan.moscow41.Moscow41;

/**
 * Starts the game on the desktop. Moscow41.create() sets the window's size and title.
 */
public class DesktopLauncher {

	public static void main(String[] arg) {
		new Lwjgl3Application(new Moscow41(), new Lwjgl3ApplicationConfiguration());
	}
}
