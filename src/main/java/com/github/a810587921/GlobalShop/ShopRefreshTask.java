/*
 * Scheduled task that calls keepAlive on the given MysqlDatabase each time it runs.
 */
package com.github.a810587921.GlobalShop;

import org.bukkit.scheduler.BukkitRunnable;

class ShopRefreshTask extends BukkitRunnable {
	private MysqlDatabase target;

	public ShopRefreshTask(MysqlDatabase target) {
		this.target = target;
	}

	public void run() {
		target.keepAlive();
	}
}
