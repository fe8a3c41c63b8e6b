/*
 * Asynchronous first step of delivery: it takes the player's stored messages off the main thread,
 * then hands them to PlayerMessageSendTask, which runs on the server thread.
 */
package com.github.a810587921.GlobalShop;

import java.beans.ConstructorProperties;
import java.util.List;

import org.bukkit.scheduler.BukkitRunnable;

public class PlayerMessageLoadTask extends BukkitRunnable {
	private String playerName;

	@ConstructorProperties("name")
	public PlayerMessageLoadTask(String playerName) {
		this.playerName = playerName;
	}

	public void run() {
		List<String> msgs = Main.instance.getNewInfoData().takeMessages(playerName);
		// runTask, not runTaskAsynchronously, so the messages are sent from the main server
		// thread.
		new PlayerMessageSendTask(playerName, msgs).runTask(Main.instance);
	}
}
