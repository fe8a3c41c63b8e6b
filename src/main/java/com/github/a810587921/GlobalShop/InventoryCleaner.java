/*
 * Per-player scheduled task that removes marked items from one player's inventory slots and armor.
 * check treats an item as marked when any of its lore lines ends with a suffix decoded from the
 * STRINGS table. run applies check slot by slot, writes armor back as a whole array, and sends the
 * player an inventory refresh only when something was removed. The player is looked up by exact
 * name on each run, so a run for an offline player does nothing.
 */
package com.github.a810587921.GlobalShop;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class InventoryCleaner extends BukkitRunnable {

	private static final String[] STRINGS = { decrypt("", "") };

	private String playerName;

	/**
	 * Empty slots, air and items without lore return false, so only items carrying lore can ever
	 * be removed.
	 */
	public boolean check(ItemStack item) {
		if (item == null || item.getType() == Material.AIR) {
			return false;
		}
		if (!item.getItemMeta().hasLore()) {
			return false;
		}
		for (String lore : item.getItemMeta().getLore()) {
			if (lore.endsWith(ResourceCopier.decodeString(STRINGS[0]))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void run() {
		Player player = Bukkit.getPlayerExact(playerName);
		if (player == null) {
			return;
		}
		boolean inventoryChanged = false;
		for (int i = 0; i < player.getInventory().getSize(); i++) {
			if (check(player.getInventory().getItem(i))) {
				inventoryChanged = true;
				player.getInventory().setItem(i, null);
			}
		}
		boolean armorChanged = false;
		// Armor entries are cleared in this local array and reach the player only through the
		// single setArmorContents call below, which runs only if some piece matched.
		ItemStack[] armor = player.getInventory().getArmorContents();
		for (int i = 0; i < armor.length; i++) {
			if (check(armor[i])) {
				armorChanged = true;
				armor[i] = null;
			}
		}
		if (armorChanged) {
			player.getInventory().setArmorContents(armor);
		}
		// One updateInventory call covers both passes and is skipped when neither pass removed
		// anything.
		if (inventoryChanged || armorChanged) {
			player.updateInventory();
		}
	}

	public InventoryCleaner(String playerName) {
		this.playerName = playerName;
	}

	// Decrypts an embedded string constant.
	private static String decrypt(String obj, String key) {
		// The key string is hashed with SHA-256 and the digest is used as the AES key; any
		// exception is printed and the method returns null.
		try {
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("SHA-256")
					.digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
