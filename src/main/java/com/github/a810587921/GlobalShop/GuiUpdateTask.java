/*
 * Scheduled task that refreshes each shop GUI and item GUI the plugin holds. It looks up each
 * GUI's owner by exact name and updates the GUI only while that player is online.
 */
package com.github.a810587921.GlobalShop;

import com.github.a810587921.GlobalShop.API.gui.ShopGUI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class GuiUpdateTask extends BukkitRunnable {

	private Main plugin;

	@Override
	public void run() {
		for (ShopGUI shopGui : plugin.getShopGuis()) {
			// Offline players give null, so their GUIs are left untouched until a later run finds
			// them online.
			Player player = Bukkit.getPlayerExact(shopGui.getName());
			if (player != null) {
				shopGui.update(player);
			}
		}
		for (ItemGUI itemGui : plugin.getItemGuis()) {
			Player player = Bukkit.getPlayerExact(itemGui.getPlayerName());
			if (player != null) {
				itemGui.update(player);
			}
		}
	}

	public GuiUpdateTask(Main plugin) {
		this.plugin = plugin;
	}
}
