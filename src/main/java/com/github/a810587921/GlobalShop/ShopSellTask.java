/*
 * Handles shop sales one at a time. enqueue only adds a task to a static queue. Each runNextTask
 * call starts at most one queued task asynchronously, and only when there is no current task, the
 * current one is done, or it has run longer than 2 seconds. run checks that the entry is still in
 * the shop data, records the listing and pays and notifies the acting player. If the entry is not
 * stored, it also records a buy listing and leaves a message for the entry's owner. Either way it
 * removes the entry, so each entry is handled once.
 */
package com.github.a810587921.GlobalShop;

import com.github.a810587921.GlobalShop.API.MoneyAPI;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class ShopSellTask extends BukkitRunnable {
	/**
	 * Pending tasks. runNextTask removes the element at index ints[0] and launches it.
	 */
	private static List<ShopSellTask> queue;
	private String playerName;
	private ShopEntry entry;
	private ShopItem2 sellRecord;
	private MoneyAPI moneyAPI;
	private String shopName;
	/**
	 * Written by run on the async thread and read by runNextTask, which uses it to end the wait
	 * early.
	 */
	private boolean done;
	private static long lastPollTime;
	/**
	 * Time in ms when the current task was launched, used for the 2-second timeout.
	 */
	private static long lastStartTime;

	/**
	 * The most recently launched task; runNextTask waits on it.
	 */
	private static ShopSellTask current;

	private static String[] strings;
	private static int[] ints;

	private static void initInts() {
		ints = new int[9];
		ints[0] = (0x6f ^ 0x66) << (" ".length() << " ".length()) & ~((0x3d ^ 0x34) << (" ".length() << " ".length()));
		ints[1] = " ".length();
		ints[2] = " ".length() << " ".length();
		ints[3] = "   ".length();
		ints[4] = " ".length() << (" ".length() << " ".length());
		ints[5] = 0xac ^ 0x9b ^ (0xdd ^ 0xc4) << " ".length();
		ints[6] = "   ".length() << " ".length();
		ints[7] = 0x2f ^ 0x28;
		ints[8] = " ".length() << "   ".length();
	}

	private static void initStrings() {
		// ints[8] is 1 << 3 = 8, and eight slots are filled below.
		strings = new String[ints[8]];
		strings[ints[0]] = decryptCipher("", "");
		strings[ints[1]] = decryptAes("", "");
		strings[ints[2]] = decryptAes("", "");
		strings[ints[3]] = decryptCipher("", "");
		strings[ints[4]] = decryptAes("", "");
		strings[ints[5]] = decryptDes("", "");
		strings[ints[6]] = decryptCipher("", "");
		strings[ints[7]] = decodeXor("", "");
	}

	/**
	 * Base64-decodes the input, then XORs each char with the key char at index modulo the key
	 * length.
	 */
	private static String decodeXor(String in, String key) {
		in = new String(Base64.getDecoder().decode(in.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder out = new StringBuilder();
		int index = ints[0];

		char[] keyArray = key.toCharArray();
		for(char c : in.toCharArray()) {
			out.append((char)(c^keyArray[index % keyArray.length]));
			index++;
		}
		return out.toString();
	}

	static {
		initInts();
		initStrings();
		// The RefreshThread is started once, when the class is first initialised.
		new RefreshThread().start();
		queue = new ArrayList<>();
	}

	public static void runNextTask() {
		// Waits while the current task is unfinished and has run for at most 2000 ms. Started 1500
		// ms ago, the call returns; started 2500 ms ago, a new task launches even if the old one
		// has not finished.
		if(current != null && !current.hasDone() && (lastStartTime <= 0 || System.currentTimeMillis() - lastStartTime <= 2000)) {
			return;
		}
		if(System.currentTimeMillis() - lastPollTime > 1000) {
			lastPollTime = System.currentTimeMillis();
		}
		if(queue.size() > 0) {
			lastStartTime = System.currentTimeMillis();
			current = queue.remove(ints[0]);
			// The task runs off the main thread; any money reward and sale messages it sends are
			// scheduled back onto the main thread with runTask.
			current.runTaskAsynchronously(Main.instance);
		}
	}

	private static String decryptDes(String in, String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("");
			// Keeps the first ints[8] = 8 bytes of the digest as the DES key.
			byte[] secretKeyArray = Arrays.copyOf(digest.digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]);
			SecretKeySpec secretKey = new SecretKeySpec(secretKeyArray, "DES");
			Cipher cipher = Cipher.getInstance("DES");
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

	/**
	 * Hashes the key, uses the digest as the AES key and decrypts the Base64 input; it returns
	 * null after printing any exception.
	 */
	private static String decryptAes(String in, String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("");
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

	/**
	 * Same steps as decryptAes, with the algorithms named by the strings in the getInstance and
	 * SecretKeySpec calls.
	 */
	private static String decryptCipher(String in, String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("");
			byte[] secretKeyArray = digest.digest(key.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec secretKey = new SecretKeySpec(secretKeyArray, "");
			Cipher cipher = Cipher.getInstance("");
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

	/**
	 * Private, so tasks are only created through enqueue.
	 */
	private ShopSellTask(String playerName, ShopEntry entry, ShopItem2 sellRecord, MoneyAPI moneyAPI, String shopName) {
		this.done = ints[0] != 0;
		this.playerName = playerName;
		this.entry = entry;
		this.sellRecord = sellRecord;
		this.moneyAPI = moneyAPI;
		this.shopName = shopName;
	}

	public boolean hasDone() {
		return done;
	}

	public void run() {
		//物品合法性
		if(!Main.instance.getShopData().contains(entry)) {
			new MessageTask(playerName, MessageManager.getMessage(ResourceCopier.decodeString(strings[ints[0]]))).runTask(Main.instance);
			// Marking the task done lets runNextTask move on without waiting out the 2-second
			// timeout.
			done = ints[1] != 0;
			return;
		}

		//若物品未存储，则存储
		if(!entry.isStored()) {
			Main.instance.getShopData().add(entry);
		}

		//添加购买数据
		Main.instance.getItemData().addListing(sellRecord);

		//奖励玩家金币
		if(entry.getAmount() > 0) {
			// Paid only for a positive amount; the reward runs on the main thread.
			new MoneyRewardTask(moneyAPI, playerName, entry.getAmount()).runTask(Main.instance);
		}

		//通知出售玩家
		new MessageTask(playerName, MessageManager.getMessage(ResourceCopier.decodeString(strings[ints[1]]))).runTask(Main.instance);

		//通知商品购买者
		if(!entry.isStored()) {
			// The second listing is recorded under the entry's player name, with a price taken
			// from moneyAPI.getBuyMoney.
			ShopItem2 buyRecord = new ShopItem2(entry.getPlayerName(), entry.getItem(), moneyAPI, ints[0], shopName, entry.getAmount(), moneyAPI.getBuyMoney(entry.getAmount()));

			Main.instance.getItemData().addListing(buyRecord);

			int money = moneyAPI.getBuyMoney(entry.getAmount());
			String msg = MessageManager.getMessage(ResourceCopier.decodeString(strings[ints[2]]));
			ItemStack item = entry.getItem();
			// Fills the template with the item's display name, or with its material name if it has
			// none.
			msg = msg.replace(ResourceCopier.decodeString(strings[ints[3]]), (item.getItemMeta().hasDisplayName() ? item.getItemMeta().getDisplayName() : item.getType().name()));
			msg = msg.replace(ResourceCopier.decodeString(strings[ints[4]]), playerName);
			// The money placeholder becomes the amount followed by strings[ints[6]]; the currency
			// placeholder becomes moneyAPI.getName().
			msg = msg.replace(ResourceCopier.decodeString(strings[ints[5]]), money + strings[ints[6]]).replace(ResourceCopier.decodeString(strings[ints[7]]), moneyAPI.getName());
			// The message is stored, so the entry's owner receives it on a later poll even if
			// offline right now.
			Main.instance.getNewInfoData().addMessage(entry.getPlayerName(),msg);
		}

		//售出的商品离开商店, 只能被买一次
		Main.instance.getShopData().remove(entry);

		// This is only reached after all the steps above finish; an exception before it leaves
		// done false.
		done = ints[1] != 0;
	}

	/**
	 * Only queues the task; it runs after a later runNextTask call launches it.
	 */
	public static void enqueue(String playerName, ShopEntry entry, ShopItem2 sellRecord, MoneyAPI moneyAPI, String shopName) {
		queue.add(new ShopSellTask(playerName, entry, sellRecord, moneyAPI, shopName));
	}
}
