/*
 * Main-thread task that sends a list of messages to the player with exactly the given name. If
 * that player is offline by now, nothing is sent, and the messages are not kept, because
 * takeMessages has already deleted their file.
 */
package com.github.a810587921.GlobalShop;

import java.beans.ConstructorProperties;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class PlayerMessageSendTask extends BukkitRunnable {
	private String playerName;
	private List<String> messages;

	@ConstructorProperties(value = {"name", "messages"})
	public PlayerMessageSendTask(String playerName, List<String> messages) {
		this.playerName = playerName;
		this.messages = messages;
	}

	public void run() {
		Player player = Bukkit.getPlayerExact(playerName);
		if(player != null) {
			for(String msg : messages) {
				player.sendMessage(msg);
			}
		}
	}
}
