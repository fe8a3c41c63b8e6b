/*
 * Static helpers for player actions that fall back between server API versions. They get the
 * online players either directly or through a reflected Bukkit method, read and write the held
 * item through the main-hand calls or the older single-hand calls, keep a 500 ms cooldown per
 * player name, and fire ItemSellEvent. The static block sets the starting flags. getOnlinePlayers
 * only uses onlinePlayersMethod after initReflection has looked it up.
 */
package com.github.a810587921.GlobalShop;

import com.github.a810587921.GlobalShop.API.Event.ItemSellEvent;
import com.github.a810587921.GlobalShop.API.MoneyAPI;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ShopPlayerUtil {
	/**
	 * Guards initReflection so that its lookup happens at most once.
	 */
	private static boolean initialized;
	/**
	 * Cleared the first time getItemInMainHand throws; after that, every read uses getItemInHand.
	 */
	private static boolean useMainHand;
	private static boolean mainHandSupported;
	/**
	 * Plays the same role for setHeldItem that useMainHand plays for getHeldItem.
	 */
	private static boolean useMainHandSetter;
	private static boolean mainHandSetSupported;
	private static boolean onlinePlayersApi;
	/**
	 * Set only by initReflection; until then it is null.
	 */
	private static Method onlinePlayersMethod;
	/**
	 * Maps a player name to the time in ms when that player's cooldown ends. Entries are
	 * overwritten but never removed.
	 */
	private static HashMap<String, Long> cooldowns;

	private static String[] strings;
	private static int[] ints;

	private static void initInts() {
		ints = new int[3];
		ints[0] = ((0x3e ^ 0x4f) << " ".length() ^ 194 + 72 - 104 + 37)
				& (148 + 27 - 104 + 108 ^ (0x3b ^ 0x70) << " ".length() ^ -" ".length());
		ints[1] = " ".length();
		ints[2] = " ".length() << " ".length();
	}

	private static void initStrings() {
		// The array holds ints[1] = 1 entry: the method name that initReflection passes to
		// getDeclaredMethod.
		strings = new String[ints[1]];
		strings[ints[0]] = decryptAes("", "");
	}

	private static String decryptAes(String in, String key) {
		try {
			// The SHA-256 digest is 32 bytes, so it is used whole as an AES-256 key.
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] secretKeyArray = digest.digest(key.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec secretKey = new SecretKeySpec(secretKeyArray, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			String text = new String(
					cipher.doFinal(
							Base64.getDecoder().decode(
									in.getBytes(StandardCharsets.UTF_8)
							)
					),StandardCharsets.UTF_8
			);
			return text;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	static {
		initInts();
		initStrings();
		initialized = ints[0] != 0;
		// ints[1] is " ".length() = 1, so the four main-hand flags start out true.
		useMainHand = ints[1] != 0;
		mainHandSupported = ints[1] != 0;
		useMainHandSetter = ints[1] != 0;
		mainHandSetSupported = ints[1] != 0;
		onlinePlayersApi = ints[0] != 0;
		cooldowns = new HashMap<String, Long>();
	}

	public static Collection<? extends Player> getOnlinePlayers() {
		// When this flag is off, players come from the reflected method, and the array it returns
		// is wrapped as a List.
		if(onlinePlayersApi) {
			return Bukkit.getOnlinePlayers();
		} else {
			try {
				return Arrays.asList((Player[]) onlinePlayersMethod.invoke(null, new Object[ints[0]]));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only when the reflective call throws; the exception is printed first.
			return null;
		}
	}

	// Returns true when the player may act, starting a new 500 ms cooldown; false while the cooldown runs.
	public static boolean tryStartCooldown(Player player) {
		Long cooldown = cooldowns.get(player.getName());
		// The cooldown has to be strictly past. Started at 1000, the stored end is 1500: a call at
		// 1500 returns false, and one at 1501 returns true.
		if(cooldown == null || System.currentTimeMillis() > cooldown) {
			cooldowns.put(player.getName(), System.currentTimeMillis() + 500);
			return ints[1] != 0;
		}
		return ints[0] != 0;
	}

	public static ItemStack getHeldItem(Player player) {
		if(useMainHand) {
			if(mainHandSupported) {
				try {
					return player.getInventory().getItemInMainHand();
				} catch (Throwable t) {
					// Turns useMainHand off so that later calls skip the failing method, then
					// answers this call with getItemInHand.
					useMainHand = ints[0] != 0;
					return player.getInventory().getItemInHand();
				}
			} else {
				return player.getInventory().getItemInMainHand();
			}
		} else {
			return player.getInventory().getItemInHand();
		}
	}

	public static boolean fireSellEvent(Player player, ItemStack itemStack, MoneyAPI moneyAPI, int money) {
		ItemSellEvent event = new ItemSellEvent(player, itemStack, moneyAPI, money);
		Bukkit.getPluginManager().callEvent(event);
		// Returns true when a listener cancelled the event, not when the sale went through.
		return event.isCancelled();
	}

	public static void initReflection() {
		if(initialized) {
			return;
		}
		// The flag is set before the lookup, so a failing lookup is not tried again.
		initialized = ints[1] != 0;
		try {
			onlinePlayersMethod = Bukkit.class.getDeclaredMethod(ResourceCopier.decodeString(strings[ints[0]]), new Class[ints[0]]);
			// If the method is found and does not return Player[], getOnlinePlayers switches to
			// the direct Bukkit call. If the lookup throws, the flag keeps the value it had.
			if(onlinePlayersMethod.getReturnType() != Player[].class) {
				onlinePlayersApi = ints[1] != 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setHeldItem(Player player, ItemStack itemStack) {
		if(useMainHandSetter) {
			if(mainHandSetSupported) {
				try {
					player.getInventory().setItemInMainHand(itemStack);
					return;
				} catch (Throwable t) {
					// Mirrors getHeldItem: the setter flag is turned off and this write falls back
					// to setItemInHand.
					useMainHandSetter = ints[0] != 0;
					player.getInventory().setItemInHand(itemStack);
					return;
				}
			} else {
				player.getInventory().setItemInMainHand(itemStack);
				return;
			}
		}
		player.getInventory().setItemInHand(itemStack);
	}

}
