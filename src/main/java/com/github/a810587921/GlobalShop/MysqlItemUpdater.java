/*
 * Scheduled task that scans a shop storage table and expires ShopEntry records whose time has run
 * out. check runs a query made from a decoded STRINGS entry followed by the store's table name. It
 * deserializes column 2 of each row through getItem, resolves a money API first by plugin name and
 * then by API name, and expires entries that report themselves expired. The checking flag, set
 * during check and cleared in finally, makes run skip a pass while one is still running.
 */
package com.github.a810587921.GlobalShop;

import com.github.a810587921.GlobalShop.API.MoneyAPI;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.HashMap;

import org.bukkit.scheduler.BukkitRunnable;

public class MysqlItemUpdater extends BukkitRunnable {

	private static final String[] STRINGS = { decrypt("", "") };

	private MysqlDatabase database;
	private long checkInterval;
	private String tableName;
	private boolean checking;

	public void check() {
		checking = true;
		try (PreparedStatement statement = this.database.getConnection()
					.prepareStatement(ResourceCopier.decodeString(STRINGS[0]) + tableName);
				ResultSet set = statement.executeQuery()) {
			while (set.next()) {
				ShopEntry entry = getItem(set, 2);
				if (entry == null) {
					continue;
				}
				MoneyAPI api = Main.instance.getMoneyAPIToPluginName(entry.getMoneyApiName());
				if (api == null) {
					api = Main.instance.getMoneyAPI(entry.getMoneyApiName());
					// Only an API found by name is set on the entry; one found by plugin name is
					// not set here, but it still counts for the id step below.
					if (api != null) {
						entry.setMoneyAPI(api);
					}
				}
				// The row id from column 1 is set only when one of the two lookups found an API;
				// with no API, no id is taken from the row.
				if (api != null) {
					entry.setId(set.getInt(1));
				}
				if (entry.isExpired()) {
					entry.expire();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			checking = false;
		}
	}

	public MysqlItemUpdater(MysqlShopStorage store) {
		checking = false;
		this.database = store.getMysqlData();
		this.tableName = store.getTableName();
		this.checkInterval = Main.instance.getMysqlItemCheckTime() * 1000;
	}

	/**
	 * Java-deserializes a HashMap from the column's bytes and builds a ShopEntry from it; failures
	 * are printed and give null, and both streams are closed in finally.
	 */
	public ShopEntry getItem(ResultSet set, int column) {
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		ShopEntry entry = null;
		try {
			bais = new ByteArrayInputStream(set.getBytes(column));
			ois = new ObjectInputStream(bais);
			HashMap data = (HashMap) ois.readObject();
			entry = new ShopEntry(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bais != null) {
				try {
					bais.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return entry;
	}

	@Override
	public void run() {
		if (checking) {
			return;
		}
		check();
	}

	// Decodes an embedded string constant (Base64, then XOR with the key).
	private static String decrypt(String obj, String key) {
		// The decoded text is XORed char by char with the key, cycling through the key; with a
		// three-char key, the fourth char uses key char 0 again.
		obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int i = 0;
		for (char c : obj.toCharArray()) {
			sb.append((char) (c ^ keyChars[i % keyChars.length]));
			i++;
		}
		return sb.toString();
	}

}
