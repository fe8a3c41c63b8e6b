/*
 * Periodic task: for each online player it starts an asynchronous PlayerMessageLoadTask, which
 * fetches and delivers that player's pending messages.
 */
package com.github.a810587921.GlobalShop;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class OnlinePlayerPollTask extends BukkitRunnable {
	private Main plugin;

	public void run() {
		for (Player player : ShopPlayerUtil.getOnlinePlayers()) {
			new PlayerMessageLoadTask(player.getName()).runTaskAsynchronously(Main.instance);
		}
	}

	public OnlinePlayerPollTask(Main plugin) {
		this.plugin = plugin;
	}
}
