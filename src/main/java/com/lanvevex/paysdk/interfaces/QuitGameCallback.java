package com.lanvevex.paysdk.interfaces;

/** Called when the player quits the game. */
public interface QuitGameCallback {
	void OnQuit();
}
