/*
 * Scheduled task that scans a SQL item table and expires stored shop items whose time has run out.
 * check runs a query made from a decoded STRINGS entry followed by the table name. For each row it
 * deserializes column 2 into a ShopItem2 through getItem, may attach a money API, copies the row
 * id from column 1, and calls expire when the item reports itself expired. The checking flag makes
 * run skip a pass while an earlier check is still marked as running.
 */
package com.github.a810587921.GlobalShop;

import com.github.a810587921.GlobalShop.API.MoneyAPI;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.scheduler.BukkitRunnable;

public class MysqlItemChecker extends BukkitRunnable {

	private static final String[] STRINGS = { decrypt("", "") };

	private MysqlDatabase database;
	private long checkInterval;
	private String tableName;
	/**
	 * Set to true for the whole of check and reset in finally, even after an exception, so run
	 * never starts a second scan over a running one.
	 */
	private boolean checking;

	public void check() {
		checking = true;
		try (PreparedStatement statement = this.database.getConnection()
					.prepareStatement(ResourceCopier.decodeString(STRINGS[0]) + tableName);
				ResultSet set = statement.executeQuery()) {
			while (set.next()) {
				ShopItem2 item = getItem(set, 2);
				// Rows whose blob cannot be deserialized come back as null and are skipped, so one
				// bad row does not stop the scan.
				if (item == null) {
					continue;
				}
				MoneyAPI api = Main.instance.getMoneyAPIToPluginName(item.getMoneyName());
				// The item is given an API only from the second lookup by money name, which is
				// made only when the plugin-name lookup returns null.
				if (api == null) {
					MoneyAPI api2 = Main.instance.getMoneyAPI(item.getMoneyName());
					if (api2 != null) {
						item.setMoneyAPI(api2);
					}
				}
				// The row id from column 1 is attached to every deserialized item, before the
				// expiry check runs.
				item.setId(set.getInt(1));
				if (item.isExpired()) {
					item.expire();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			checking = false;
		}
	}

	public MysqlItemChecker(SqlItemStore store) {
		checking = false;
		this.tableName = store.getTableName();
		this.database = store.getDatabase();
		this.checkInterval = Main.instance.getMysqlItemCheckTime() * 1000;
	}

	/**
	 * Reads the column as raw bytes and Java-deserializes a HashMap from them to build the item;
	 * any error is printed and null is returned, and both streams are closed in finally.
	 */
	public ShopItem2 getItem(ResultSet set, int column) {
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		ShopItem2 item = null;
		try {
			bais = new ByteArrayInputStream(set.getBytes(column));
			ois = new ObjectInputStream(bais);
			HashMap data = (HashMap) ois.readObject();
			item = new ShopItem2(data);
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
		return item;
	}

	@Override
	public void run() {
		if (checking) {
			return;
		}
		check();
	}

	// Decrypts an embedded string constant.
	private static String decrypt(String obj, String key) {
		// Any exception, whether from the digest, the key setup, the cipher or the Base64 step, is
		// printed and the method returns null.
		try {
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
