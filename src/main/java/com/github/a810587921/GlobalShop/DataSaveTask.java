/*
 * Scheduled task that, on each run, first purges the plugin's shop data and then cleans up its
 * item data.
 */
package com.github.a810587921.GlobalShop;

import org.bukkit.scheduler.BukkitRunnable;

public class DataSaveTask extends BukkitRunnable {

	private Main plugin;

	public void run() {
		plugin.getShopData().purge();
		plugin.getItemData().cleanUp();
	}

	public DataSaveTask(Main plugin) {
		this.plugin = plugin;
	}

}
