/*
 * Keeps shop entries in a MySQL table, either mirrored in an in-memory list (single-server mode)
 * or read from the database on every call (multi-server mode, as reported by
 * Main.instance.hasMultiServer()). Each row's second column holds the entry as a serialized
 * HashMap, which writeEntryBytes writes and readEntry reads back, and the first column is read as
 * the entry ID. The constructor runs a setup statement and loads rows in single-server mode. In
 * multi-server mode, when item checks are on, it starts a repeating MysqlItemUpdater, and finally
 * it imports rows from an older table through createTable and add. SQL fragments and log text come
 * from a static table that is decoded when the class loads.
 */
package com.github.a810587921.GlobalShop;

import com.github.a810587921.GlobalShop.API.MoneyAPI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.inventory.ItemStack;

public class MysqlShopStorage extends EntryStore {
	/**
	 * Connection and table prefix source, taken from Main.instance in the constructor and shared
	 * by every query here.
	 */
	private MysqlDatabase mysqlData;
	private String tableName;
	/**
	 * Filled only in single-server mode; a list position here is what indexOf returns and what
	 * remove passes to entries.get.
	 */
	private List<ShopEntry> entries = new ArrayList<>();
	/**
	 * Read once in the constructor; each public method branches on it to query the database or use
	 * the list.
	 */
	private boolean multiServer;

	// Encrypted string table, filled when the class is loaded
	private static String[] strings;

	static {
		// Runs before any constructor, so every strings[...] lookup in instance code sees the
		// filled table.
		loadStrings();
	}

	/**
	 * 获取商品key对应的ID（多服模式）或列表下标，-1为未找到
	 * 
	 * @param data 商品
	 * @return ID或下标，未找到时为-1
	 */
	public int indexOf(ShopEntry data) {
		int index = 0;
		// Multi-server mode scans every row and returns the row ID from column 1 of the first row
		// whose decoded key matches, so the result is an ID, not a position; rows that fail to
		// decode are skipped.
		if (multiServer) {
			try {
				PreparedStatement statement = mysqlData.getConnection()
						.prepareStatement(ResourceCopier.decodeString(strings[0]) + tableName);
				ResultSet resultSet = statement.executeQuery();
				while (resultSet.next()) {
					ShopEntry entry = readEntry(resultSet, 2);
					if (entry == null) {
						continue;
					}
					if (entry.getKey().equals(data.getKey())) {
						entry.setId(resultSet.getInt(1));
						resultSet.close();
						statement.close();
						return entry.getId();
					}
				}
				// Reached when no key matches; an exception is printed and also ends in -1.
				statement.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// Single-server mode counts positions, e.g. a match on the third element returns 2.
			for (ShopEntry entry : entries) {
				if (entry.getKey().equals(data.getKey())) {
					return index;
				}
				index++;
			}
		}
		return -1;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * 获取MySQL数据，执行初始化语句，单服模式下载入全部商品
	 *
	 */
	public MysqlShopStorage() {
		mysqlData = Main.instance.getMysqlData();
		this.tableName = mysqlData.getTablePrefix() + ResourceCopier.decodeString(strings[1]);
		multiServer = Main.instance.hasMultiServer();
		// The setup statement is decoded prefix + table name + decoded suffix; a failure is only
		// printed and construction goes on.
		String statementString = ResourceCopier.decodeString(strings[2]) + tableName + ResourceCopier.decodeString(strings[3]);
		try {
			PreparedStatement statement = mysqlData.getConnection().prepareStatement(statementString);
			statement.execute();
			statement.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!multiServer) {
			try {
				PreparedStatement statement = mysqlData.getConnection()
						.prepareStatement(ResourceCopier.decodeString(strings[4]) + tableName);
				ResultSet resultSet = statement.executeQuery();
				while (resultSet.next()) {
					ShopEntry entry = readEntry(resultSet, 2);
					if (entry == null) {
						continue;
					}
					// A row is kept only if its money API name resolves, first by plugin name and
					// then by API name; only the second lookup's result is attached with
					// setMoneyAPI. Rows that do not resolve stay in the table but not in the list.
					MoneyAPI api = Main.instance.getMoneyAPIToPluginName(entry.getMoneyApiName());
					if (api == null) {
						api = Main.instance.getMoneyAPI(entry.getMoneyApiName());
						if (api != null) {
							entry.setMoneyAPI(api);
						}
					}
					if (api != null) {
						// This column-1 ID is what remove later uses to delete the row.
						entry.setId(resultSet.getInt(1));
						entries.add(entry);
					}
				}
				resultSet.close();
				statement.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (multiServer && Main.instance.hasCheckItem()) {
			MysqlItemUpdater updater = new MysqlItemUpdater(this);
			// In Bukkit ticks: the first run is after 20 ticks, then every getMysqlItemCheckTime()
			// ticks, off the main thread.
			updater.runTaskTimerAsynchronously(Main.instance, 20, Main.instance.getMysqlItemCheckTime());
		}
		// Runs last, so imported rows go through add, which in single-server mode appends after
		// the rows already loaded.
		createTable();
	}

	/**
	 * Returns the stored entries. In multi-server mode they are read from the
	 * database each time.
	 *
	 * @return The entries in storage.
	 */
	@Override
	public List<ShopEntry> getEntries() {
		if (multiServer) {
			try {
				PreparedStatement statement = mysqlData.getConnection().prepareStatement(ResourceCopier.decodeString(strings[5]) + tableName);
				ResultSet resultSet = statement.executeQuery();
				// This local list shadows the field, which stays empty in multi-server mode, so
				// the fallback return after an exception gives an empty list.
				List<ShopEntry> entries = new ArrayList<>();
				while (resultSet.next()) {
					ShopEntry entry = readEntry(resultSet, 2);
					if (entry == null) {
						continue;
					}
					MoneyAPI api = Main.instance.getMoneyAPIToPluginName(entry.getMoneyApiName());
					if (api == null) {
						api = Main.instance.getMoneyAPI(entry.getMoneyApiName());
						if (api != null) {
							entry.setMoneyAPI(api);
						}
					}
					if (api != null) {
						entry.setId(resultSet.getInt(1));
						entries.add(entry);
					}
				}
				resultSet.close();
				statement.close();
				return entries;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entries;
	}

	/**
	 * 若旧表存在，则将其中的商品导入当前表
	 */
	public void createTable() {
		String name = mysqlData.getTablePrefix() + ResourceCopier.decodeString(strings[6]);
		int firstStart = 0;
		try {
			DatabaseMetaData metaData = mysqlData.getConnection().getMetaData();
			ResultSet oldTable = metaData.getTables(null, null, name, null);
			// The metadata lookup uses the exact prefixed name; no match means nothing to import.
			if (!oldTable.next()) {//若表不存在，则无需导入
				oldTable.close();
				return;
			}
			oldTable.close();
			PreparedStatement select = mysqlData.getConnection().prepareStatement(ResourceCopier.decodeString(strings[7]) + name);
			ResultSet rows = select.executeQuery();
			while (rows.next()) {
				// firstStart records that at least one row was seen, so the log line prints once
				// and the cleanup below runs only when the old table had rows.
				if (firstStart == 0) {
					Main.instance.getLogger().info(ResourceCopier.decodeString(
							strings[8]));
					firstStart = 1;
				}
				ShopEntry entry = readEntry(rows, 2);
				if (entry == null) {
					continue;
				}
				// add inserts into the current table, so the entry's ID becomes the key generated
				// by that insert.
				add(entry);
			}
			select.close();
			if (firstStart == 0) {
				return;
			}
			// The cleanup statement names the old table twice between decoded fragments; if it
			// fails, the error is printed and the completion message is still logged.
			String delete = ResourceCopier.decodeString(strings[9]) + name + ResourceCopier.decodeString(strings[10]) + name
					+ ResourceCopier.decodeString(strings[11]);
			try {
				PreparedStatement deleteStatement = mysqlData.getConnection().prepareStatement(delete);
				deleteStatement.execute();
				deleteStatement.close();
			} catch (Exception ev) {
				ev.printStackTrace();
			}
			Main.instance.getLogger().info(ResourceCopier.decodeString(strings[12]) + name
					+ ResourceCopier.decodeString(strings[13]) + name + ResourceCopier.decodeString(strings[14]));
		} catch (Exception ev) {
			ev.printStackTrace();
		}
	}

	/**
	 * Reads the bytes at columnIndex and deserializes a HashMap from them to build a ShopEntry; a
	 * null column, a bad stream or another object type is printed and yields null, which every
	 * caller skips.
	 */
	public ShopEntry readEntry(ResultSet dataSet, int columnIndex) {
		ByteArrayInputStream in = null;
		ObjectInputStream ois = null;
		ShopEntry data = null;
		try {
			in = new ByteArrayInputStream(dataSet.getBytes(columnIndex));
			ois = new ObjectInputStream(in);
			HashMap<String, Object> maps = (HashMap<String, Object>) ois.readObject();
			data = new ShopEntry(maps);
		} catch (Exception ev) {
			ev.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception en) {
					en.printStackTrace();
				}
			}
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception en) {
					en.printStackTrace();
				}
			}
		}
		return data;
	}

	@Override
	public void add(ShopEntry data) {
		PreparedStatement statement = null;
		try {
			// Five parameters, bound in this order: serialized entry, material name, item name,
			// money API name, player name; generated keys are requested so the new ID can be set.
			statement = mysqlData.getConnection().prepareStatement(ResourceCopier.decodeString(strings[15]) + tableName
					+ ResourceCopier.decodeString(strings[16]), Statement.RETURN_GENERATED_KEYS);
			ItemStack item = data.getItem();
			String itemType = item.getType().name();
			// Use the display name if present, otherwise the material name
			String itemName = item.getItemMeta().hasDisplayName() ? item.getItemMeta().getDisplayName() : item.getType().name();
			// Only the API-name lookup is used here, unlike the plugin-name-first order on reads;
			// a miss still stores the row with the name unchanged.
			MoneyAPI api = Main.instance.getMoneyAPI(data.getMoneyApiName());
			if (api != null) {
				data.setMoneyAPI(api);
			}
			String moneyExchange = data.getMoneyApiName();
			int column = 1;
			writeEntryBytes(statement, column, data);
			column++;
			statement.setString(column, itemType);
			column++;
			statement.setString(column, itemName);
			column++;
			statement.setString(column, moneyExchange);
			column++;
			statement.setString(column, data.getPlayerName());
			column++;
			statement.execute();
			ResultSet resultSet = statement.getGeneratedKeys();
			// If no key comes back, the entry keeps whatever ID it had.
			if (resultSet.next()) {
				data.setId(resultSet.getInt(1));
			}
			statement.close();
			// In multi-server mode the row is the only record; single-server mode also appends to
			// entries so list lookups see it.
			if (multiServer) {
				return;
			}
			entries.add(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the entry from the store and its row from the database.
	 *
	 * @param data The entry to remove.
	 */
	@Override
	public void remove(ShopEntry data) {
		// The index is a row ID in multi-server mode and a list position otherwise, as indexOf
		// returns them.
		int index = indexOf(data);
		if (index == -1) {
			return;
		}
		if (multiServer) {
			try {
				PreparedStatement statement = mysqlData.getConnection()
						.prepareStatement(ResourceCopier.decodeString(strings[17]) + tableName + ResourceCopier.decodeString(strings[18]) + index);
				statement.execute();
				statement.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		// Uses the stored entry, so the ID set when it was loaded or inserted selects the row.
		data = entries.get(index);
		if (data == null) {
			return;
		}
		int id = data.getId();
		// The list entry goes first, so a failed delete leaves the row in the table but not in
		// memory; an ID of -1 skips the delete.
		entries.remove(index);
		try {
			if (id == -1) {
				return;
			}
			PreparedStatement statement = mysqlData.getConnection().prepareStatement(ResourceCopier.decodeString(strings[19])
					+ tableName + ResourceCopier.decodeString(strings[20]) + id);
			statement.execute();
			statement.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serializes data.serialize() with an ObjectOutputStream into one byte array bound at
	 * columnIndex; readEntry expects that object to be a HashMap.
	 */
	public void writeEntryBytes(PreparedStatement statementSet, int columnIndex, ShopEntry data) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(data.serialize());
			statementSet.setBytes(columnIndex, baos.toByteArray());
		} catch (Exception ev) {
			ev.printStackTrace();
		}
	}

	/**
	 * If relevant, save any currently stored entries.
	 */
	@Override
	public void save() {

	}

	public MysqlDatabase getMysqlData() {
		return mysqlData;
	}

	@Override
	public List<ShopEntry> findByKey(String key) {
		// Multi-server mode binds key as the single query parameter and applies the same money API
		// filter as getEntries; on an exception it returns null, not an empty list.
		if (multiServer) {
			try {
				String search = ResourceCopier.decodeString(strings[21]) + tableName + ResourceCopier.decodeString(strings[22]);
				PreparedStatement statement = mysqlData.getConnection().prepareStatement(search);
				statement.setString(1, key);
				ResultSet resultSet = statement.executeQuery();
				List<ShopEntry> entries = new ArrayList<>();
				while (resultSet.next()) {
					ShopEntry entry = readEntry(resultSet, 2);
					if (entry == null) {
						continue;
					}
					MoneyAPI api = Main.instance.getMoneyAPIToPluginName(entry.getMoneyApiName());
					if (api == null) {
						api = Main.instance.getMoneyAPI(entry.getMoneyApiName());
						if (api != null) {
							entry.setMoneyAPI(api);
						}
					}
					if (api != null) {
						entry.setId(resultSet.getInt(1));
						entries.add(entry);
					}
				}
				resultSet.close();
				statement.close();
				return entries;
			} catch (Exception ext) {
				ext.printStackTrace();
			}
			return null;
		}
		List<ShopEntry> data = new ArrayList<>();
		for (ShopEntry en : entries) {
			if (en.getKey().equals(key)) {
				data.add(en);
			}
		}
		return data;
	}

	@Override
	public List<ShopEntry> getEntriesInRange(int start, int end, String moneyApi) {
		if (multiServer) {
			try {
				String search = ResourceCopier.decodeString(strings[23]) + tableName;
				// The money API filter adds one bound parameter, while start and end are appended
				// to the query as text.
				if (moneyApi != null) {
					search += ResourceCopier.decodeString(strings[24]);
				}
				search += ResourceCopier.decodeString(strings[25]) + start + ResourceCopier.decodeString(strings[26]) + end;
				PreparedStatement statement = mysqlData.getConnection().prepareStatement(search);
				if (moneyApi != null) {
					statement.setString(1, moneyApi);
				}
				ResultSet resultSet = statement.executeQuery();
				List<ShopEntry> entries = new ArrayList<>();
				while (resultSet.next()) {
					ShopEntry en = readEntry(resultSet, 2);
					if (en == null) {
						continue;
					}
					MoneyAPI api = Main.instance.getMoneyAPIToPluginName(en.getMoneyApiName());
					if (api == null) {
						api = Main.instance.getMoneyAPI(en.getMoneyApiName());
						if (api != null) {
							en.setMoneyAPI(api);
						}
					}
					if (api != null) {
						en.setId(resultSet.getInt(1));
						entries.add(en);
					}
				}
				resultSet.close();
				statement.close();
				return entries;
			} catch (Exception ext) {
				ext.printStackTrace();
			}
			return null;
		}
		List<ShopEntry> dataEntries = new ArrayList<>();
		// The shallow copy keeps the slicing below off the field list when no filter applies.
		List<ShopEntry> entriesTotal = (ArrayList<ShopEntry>) ((ArrayList) entries).clone();
		if (moneyApi != null) {
			entriesTotal = new ArrayList<>();
			for (ShopEntry en : entries) {
				if (en.getMoneyApiName().equals(moneyApi)) {
					entriesTotal.add(en);
				}
			}
		}
		// Copies positions start to end - 1 that exist, e.g. start 10, end 20 with 15 matches
		// gives positions 10 to 14, and start 15 or more gives an empty list.
		int i = start;
		if (start >= entriesTotal.size()) {
			return dataEntries;
		}
		for (i = start; i < end; ) {
			if (i < entriesTotal.size()) {
				dataEntries.add(entriesTotal.get(i++));
			} else {
				break;
			}
		}
		return dataEntries;
	}

	/**
	 * Expires every entry that reports itself as expired, one at a time. Does
	 * nothing in multi-server mode.
	 *
	 * @see ShopEntry#isExpired()
	 * @see ShopEntry#expire()
	 */
	public void removeExpired() {
		// Finds the first expired entry, calls expire outside the loop, and then rescans from the
		// start by recursion, so changes expire makes to the store never hit a running iteration.
		if (multiServer) {
			return;
		}
		ShopEntry found = null;
		for (ShopEntry entry : getEntries()) {
			if (entry.isExpired()) {
				if (!multiServer) {
					found = entry;
					break;
				} else {
					entry.expire();
				}
			}
		}
		if (found != null) {
			found.expire();
			removeExpired();
		}
	}

	/**
	 * Send a purge operation to the entry store.
	 *
	 */
	@Override
	public void purge() {
		// Has an effect only in single-server mode, because removeExpired returns at once in
		// multi-server mode.
		removeExpired();
	}

	/**
	 * Check if an object is being managed by this store.
	 *
	 * @param data checked {@link ShopEntry}
	 * @return True if the {@link ShopEntry} is being managed, false otherwise.
	 */
	@Override
	public boolean contains(ShopEntry data) {
		// Multi-server mode matches by data.getId() as the single parameter, not by key, so the
		// result depends on the ID having been set by a read or by add.
		if (multiServer) {
			try {
				PreparedStatement statement = mysqlData.getConnection().prepareStatement(
						ResourceCopier.decodeString(strings[27]) + tableName + ResourceCopier.decodeString(strings[28]));
				statement.setInt(1, data.getId());
				ResultSet resultSet = statement.executeQuery();
				if (resultSet.next()) {
					resultSet.close();
					statement.close();
					return true;
				}
				statement.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			for (ShopEntry entry : entries) {
				if (entry.getKey().equals(data.getKey())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Fills all 29 slots, each with one of four decoders; a decoder that fails stores null in its
	 * slot, which ResourceCopier.decodeString then gets where that slot is used.
	 */
	private static void loadStrings() {
		strings = new String[29];
		strings[0] = desDecrypt("", "");
		strings[1] = desDecrypt("", "");
		strings[2] = digestKeyDecrypt("", "");
		strings[3] = desDecrypt("",
				"");
		strings[4] = digestKeyDecrypt("", "");
		strings[5] = desDecrypt("", "");
		strings[6] = desDecrypt("", "");
		strings[7] = desDecrypt("", "");
		strings[8] = digestKeyDecrypt("", "");
		strings[9] = desDecrypt("", "");
		strings[10] = xorDecrypt("", "");
		strings[11] = digestKeyDecrypt("", "");
		strings[12] = digestKeyDecrypt("",
				"");
		strings[13] = aesDecrypt("", "");
		strings[14] = xorDecrypt("", "");
		strings[15] = xorDecrypt("", "");
		strings[16] = aesDecrypt("",
				"");
		strings[17] = xorDecrypt("", "");
		strings[18] = desDecrypt("", "");
		strings[19] = aesDecrypt("", "");
		strings[20] = digestKeyDecrypt("", "");
		strings[21] = aesDecrypt("", "");
		strings[22] = digestKeyDecrypt("", "");
		strings[23] = digestKeyDecrypt("", "");
		strings[24] = digestKeyDecrypt("", "");
		strings[25] = xorDecrypt("", "");
		strings[26] = digestKeyDecrypt("", "");
		strings[27] = desDecrypt("", "");
		strings[28] = xorDecrypt("", "");
	}

	/**
	 * Base64-decodes obj as UTF-8, then XORs each char with the key char at the same position
	 * modulo key length, so the key repeats; with a 3-char key, the fourth char uses key char 0.
	 */
	private static String xorDecrypt(String obj, String key) {
		obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int i = 0;
		char[] cs = obj.toCharArray();
		int length = cs.length;
		for (int j = 0; j < length; j++) {
			char c = cs[j];
			sb.append((char) (c ^ keyChars[i % keyChars.length]));
			i++;
		}
		return sb.toString();
	}

	/**
	 * Hashes the key and keeps the first 8 bytes as the DES key, then decrypts the Base64-decoded
	 * input; any failure is printed and gives null.
	 */
	private static String desDecrypt(String obj, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same steps as desDecrypt but keeps the whole digest as key material; any failure is printed
	 * and gives null.
	 */
	private static String digestKeyDecrypt(String obj, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The whole digest is the AES key, so its length must be 16, 24 or 32 bytes or init fails and
	 * null is returned.
	 */
	private static String aesDecrypt(String obj, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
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
