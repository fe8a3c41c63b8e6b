/*
 * Stores shop listings in a SQL table. Each row holds a Java-serialized map of the listing plus
 * its owner's name, and readItem turns rows back into ShopItem2 objects, letting through only
 * classes from java.lang, java.util and java.math. When multiServer is false, the constructor
 * loads all rows into items once, later reads come from that list, and writes go to both the list
 * and the table. When it is true, reads query the table afresh. Listing reads drop rows whose
 * currency matches no MoneyAPI, and all statement text is assembled from stringTable entries
 * around the table name.
 */
package com.github.a810587921.GlobalShop;

import com.github.a810587921.GlobalShop.API.MoneyAPI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;

public class SqlItemStore extends ShopStorageBase {

    static {
        initIntTable();
        initStringTable();
    }

    /**
     * In-memory listings, filled only in single-server mode by the constructor and addListing;
     * indexOf returns positions in this list and removeListing removes by them.
     */
    private List<ShopItem2> items = new ArrayList<>();
    private String tableName;
    /**
     * Evaluated before the constructor body, so Main.instance must already be set when a store is
     * created.
     */
    private MysqlDatabase database = Main.instance.getMysqlData();
    /**
     * Set once in the constructor; every accessor branches on it to choose between a table query
     * and the local list.
     */
    private boolean multiServer;

    public String getTableName() {
        return tableName;
    }

    public MysqlDatabase getDatabase() {
        return database;
    }

    /**
     * Intentionally empty: resetting does not clear the stored listings.
     */
    @Override
    public void reset() {

    }

    // Returns the entries from start (inclusive) to end (exclusive)
    @Override
    public List<ShopItem2> getPage(Player player, int start, int end) {
        // The int bounds are concatenated into the statement text between stringTable pieces
        // rather than bound as parameters.
        if (multiServer) {
            String sql = ResourceCopier.decodeString(stringTable[intTable[0]]) + this.tableName
                    + ResourceCopier.decodeString(stringTable[intTable[1]]) + start
                    + ResourceCopier.decodeString(stringTable[intTable[2]]) + end;
            try {
                PreparedStatement st = database.getConnection().prepareStatement(sql);
                ResultSet rs = st.executeQuery();
                List<ShopItem2> items = new ArrayList<>();
                while (rs.next()) {
                    // Column 2 (intTable[2] = 2) holds the serialized listing and column 1
                    // (intTable[1] = 1) the integer id read below; readItem returns null for
                    // unreadable data, and such rows are skipped.
                    ShopItem2 item = readItem(rs, intTable[2]);
                    if (item == null) {
                        continue;
                    }
                    // Currency lookup tries the plugin name first, then the currency name; only
                    // the second path calls setMoneyAPI, and the row is kept if either lookup
                    // succeeds.
                    MoneyAPI api = Main.instance.getMoneyAPIToPluginName(item.getMoneyName());
                    if (api == null) {
                        api = Main.instance.getMoneyAPI(item.getMoneyName());
                        if (api != null) {
                            item.setMoneyAPI(api);
                        }
                    }
                    if (api != null) {
                        item.setId(rs.getInt(intTable[1]));
                        items.add(item);
                    }
                }
                rs.close();
                st.close();
                return items;
            } catch (Exception e) {
                // On any failure this returns null, not a partial list, so callers must handle
                // null from the multi-server branch.
                e.printStackTrace();
                return null;
            }
        }
        // Single-server pages over this player's listings from memory. Example: 5 listings with
        // start 2 and end 10 gives indices 2, 3 and 4; start 5 returns an empty list.
        List<ShopItem2> listings = getPlayerListings(player);
        List<ShopItem2> page = new ArrayList<>();
        if (start >= listings.size()) {
            return page;
        }
        for (int i = start; i < end && i < listings.size(); i++) {
            page.add(listings.get(i));
        }
        return page;
    }

    /**
     * Runs the table statement, then (single-server) loads all rows, then may start the checker,
     * and finally migrates the older table. The migration goes through addListing, which needs
     * tableName set and items already loaded, so migrated rows land after the loaded ones.
     */
    public SqlItemStore()
    {
        this.tableName = database.getTablePrefix() + ResourceCopier.decodeString(stringTable[intTable[3]]);
        this.multiServer = Main.instance.hasMultiServer();
        // A failure here is only printed; construction goes on and later statements against the
        // table will fail on their own.
        String sql = ResourceCopier.decodeString(stringTable[intTable[4]]) + this.tableName + ResourceCopier.decodeString(stringTable[intTable[5]]);
        try {
            PreparedStatement st = this.database.getConnection().prepareStatement(sql);
            st.execute();
            st.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Single-server loads every row once; later reads serve from items, so rows changed in the
        // table by anything other than this instance are not seen.
        if (!multiServer) {
            try {
                PreparedStatement st = this.database.getConnection().prepareStatement(ResourceCopier.decodeString(stringTable[intTable[6]]) + this.tableName);
                ResultSet rs = st.executeQuery();
                while (rs.next()) {
                    ShopItem2 item = readItem(rs, intTable[2]);
                    if (item == null) {
                        continue;
                    }
                    MoneyAPI api = Main.instance.getMoneyAPIToPluginName(item.getMoneyName());
                    if (api == null) {
                        api = Main.instance.getMoneyAPI(item.getMoneyName());
                        if (api != null) {
                            item.setMoneyAPI(api);
                        }
                    }
                    if (api != null) {
                        item.setId(rs.getInt(intTable[1]));
                        items.add(item);
                    }
                }

                rs.close();
                st.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Bukkit's runTaskTimerAsynchronously runs the checker off the main thread, first after 20
        // ticks, then every getMysqlItemCheckTime() ticks.
        if (multiServer && Main.instance.hasCheckItem()) {
            MysqlItemChecker checker = new MysqlItemChecker(this);
            checker.runTaskTimerAsynchronously(Main.instance, 20L, Main.instance.getMysqlItemCheckTime());
        }
        // Last step, so migrated rows are written with tableName and the loaded list already in
        // place.
        initTable();
    }
    @Override
    public List<ShopItem2> getListings() {
        // Multi-server reads the whole table on each call. On an exception it falls through and
        // returns items, which this mode never fills.
        if (multiServer) {
            try {
                PreparedStatement st = database.getConnection().prepareStatement( ResourceCopier.decodeString(stringTable[intTable[7]]) + this.tableName);
                ResultSet rs = st.executeQuery();
                List<ShopItem2> items = new ArrayList<>();
                while (rs.next()) {
                    ShopItem2 item = readItem(rs, intTable[2]);
                    if (item == null) {
                        continue;
                    }
                    MoneyAPI api = Main.instance.getMoneyAPIToPluginName(item.getMoneyName());
                    if (api == null) {
                        api = Main.instance.getMoneyAPI(item.getMoneyName());
                        if (api != null) {
                            item.setMoneyAPI(api);
                        }
                    }
                    if (api != null) {
                        item.setId(rs.getInt(intTable[1]));
                        items.add(item);
                    }
                }
                rs.close();
                st.close();
                return items;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Single-server returns the live list itself, so a caller that modifies the result
        // modifies the store.
        return items;
    }

    @Override
    public void cleanUp() {
        // Expiry handling is done by removeInvalidItems, which does nothing in multi-server mode.
        removeInvalidItems();
    }

    // Moves the entries of an older table, if present, into the current one
    public void initTable() {
        // record starts at intTable[0], which computes to 0 (0x1b & ~0x1b). It becomes 1 on the
        // first row, so the log line prints once and the later check knows whether any row was
        // read.
        String tableName = database.getTablePrefix() + ResourceCopier.decodeString(stringTable[intTable[8]]);
        int record = intTable[0];
        try {
            DatabaseMetaData dbm = database.getConnection().getMetaData();

            // getTables with the exact name as pattern; no match means there is no older table, so
            // the method returns without changes.
            ResultSet tables = dbm.getTables(null, null, tableName, null);
            if (!tables.next()) {
                tables.close();
                return;
            }
            tables.close();
            PreparedStatement st = database.getConnection().prepareStatement(ResourceCopier.decodeString(stringTable[intTable[9]]) + tableName);
            tables = st.executeQuery();
            while (tables.next()) {
                if (record == 0) {
                    Main.instance.getLogger().info(ResourceCopier.decodeString(stringTable[intTable[10]]));
                    record = intTable[1];
                }
                // Each readable row is inserted through addListing, so it gets a new generated id
                // in the current table. Unlike the read paths, no currency check is made here.
                ShopItem2 item = readItem(tables, intTable[2]);
                if (item == null) {
                    continue;
                }
                addListing(item);
            }
            st.close();
            // An older table with no rows is left alone; otherwise the statement built around its
            // name runs once, and the log line below prints even if that statement fails.
            if (record == 0) {
                return;
            }
            String sql = ResourceCopier.decodeString(stringTable[intTable[11]]) + tableName + ResourceCopier.decodeString(stringTable[intTable[12]]) + tableName + ResourceCopier.decodeString(stringTable[intTable[13]]);

            try {
                PreparedStatement statement = database.getConnection().prepareStatement(sql);
                statement.execute();
                statement.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Main.instance.getLogger().info(ResourceCopier.decodeString(stringTable[intTable[14]]) + tableName + ResourceCopier.decodeString(stringTable[intTable[15]]) + tableName + ResourceCopier.decodeString(stringTable[intTable[16]]));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addListing(ShopItem2 item) {
        try {
            // The prepareStatement(String, int) overload asks the driver for generated keys.
            // Parameter 1 receives the serialized listing and parameter 2 the owner's name.
            PreparedStatement st = database.getConnection().prepareStatement(ResourceCopier.decodeString(stringTable[intTable[17]]) + this.tableName + ResourceCopier.decodeString(stringTable[intTable[18]]), intTable[1]);
            writeItem(st, intTable[1], item);
            st.setString(intTable[2], item.getOwner());
            st.execute();
            ResultSet rs = st.getGeneratedKeys();
            // Starts at -1 (intTable[19]); if the driver returns no key, the item keeps whatever
            // id it already had.
            int id = intTable[19];
            if (rs.next()) {
                id = rs.getInt(intTable[1]);
                item.setId(id);
            }
            st.close();
            // Multi-server keeps no local copy; later reads pick the row up from the table.
            if (multiServer) {
                return;
            }
            items.add(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds item.toMap() as Java-serialized bytes. readItem casts the result back to HashMap and
     * accepts only java.lang, java.util and java.math classes, so toMap must produce such a map or
     * the row will not load. A failure is printed and leaves the parameter unbound.
     */
    public void writeItem(PreparedStatement st, int index, ShopItem2 item)
    {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(os);
            oos.writeObject(item.toMap());
            byte[] data = os.toByteArray();
            st.setBytes(index, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<ShopItem2> getPlayerListings(Player player) {
        if (multiServer) {
            try {
                // The player name is bound as parameter 1; row filtering then matches the other
                // read methods.
                PreparedStatement st = database.getConnection().prepareStatement( ResourceCopier.decodeString(stringTable[intTable[20]]) + tableName + ResourceCopier.decodeString(stringTable[intTable[21]]));
                st.setString(intTable[1], player.getName());
                ResultSet rs = st.executeQuery();
                List<ShopItem2> items = new ArrayList<>();
                while (rs.next()) {
                    ShopItem2 item = readItem(rs, intTable[2]);
                    if (item == null) {
                        continue;
                    }
                    MoneyAPI api = Main.instance.getMoneyAPIToPluginName(item.getMoneyName());
                    if (api == null) {
                        api = Main.instance.getMoneyAPI(item.getMoneyName());
                        if (api != null) {
                            item.setMoneyAPI(api);
                        }
                    }

                    if (api != null) {
                        item.setId(rs.getInt(intTable[1]));
                        items.add(item);
                    }
                }
                rs.close();
                st.close();
                return items;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Single-server scan with String.equals, so owner names must match exactly, including
        // case.
        List<ShopItem2> items = new ArrayList<>();
        for (ShopItem2 listing : this.items) {
            if (listing.getOwner().equals(player.getName())) {
                items.add(listing);
            }
        }
        return items;
    }

    // Multi-server: the database id of the entry; otherwise its index in the local list
    public int indexOf(ShopItem2 item)
    {
        // Counts positions in items in single-server mode; the multi-server branch returns a row
        // id instead.
        int index = intTable[0];
        if (multiServer) {
            try {
                // Reads and deserializes every row on each call and compares getUniqueId values,
                // so the cost grows with the table. A match returns the row's id column.
                PreparedStatement st = database.getConnection().prepareStatement( ResourceCopier.decodeString(stringTable[intTable[22]]) + tableName);
                ResultSet rs = st.executeQuery();
                while (rs.next()) {
                    ShopItem2 stored = readItem(rs, intTable[2]);
                    if (stored == null) {
                        continue;
                    }
                    if (stored.getUniqueId().equals(item.getUniqueId())) {
                        stored.setId(rs.getInt(intTable[1]));
                        rs.close();
                        st.close();
                        return stored.getId();
                    }
                }
                st.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Position of the first local listing with the same unique id.
            for (ShopItem2 stored : this.items) {
                if (stored.getUniqueId().equals(item.getUniqueId())) {
                    return index;
                }
                index++;
            }
        }
        // -1 means no match or a failed query; removeListing treats it as not found and does
        // nothing.
        return intTable[19];
    }

    /**
     * Returns null whenever the column cannot be read back as a listing: null bytes (the
     * ByteArrayInputStream constructor throws), a rejected class, or a top-level object of the
     * wrong type. Each failure is printed, and callers skip null rows.
     */
    public ShopItem2 readItem(ResultSet rs, int index)
    {
        ByteArrayInputStream in = null;
        ObjectInputStream ois = null;
        ShopItem2 item = null;
        try {
            in = new ByteArrayInputStream(rs.getBytes(index));
            ois = new ObjectInputStream(in) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // resolveClass is called for each class descriptor in the stream, so a class
                    // outside the allowed packages is refused before it is loaded.
                    if (!isItemDataClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in listing data");
                    }
                    return super.resolveClass(desc);
                }
            };
            // Unchecked cast: if the top-level object is not a HashMap, a ClassCastException is
            // thrown and caught below.
            HashMap<String, Object> data = (HashMap<String, Object>) ois.readObject();
            item = new ShopItem2(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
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

    /**
     * Array names are unwrapped before the package check. "[[Ljava.lang.String;" loses its
     * brackets, then the L and ;, giving "java.lang.String", which passes. "[I" reduces to "I"
     * (length 1, a primitive array) and passes. "java.util.HashMap" passes directly, and names
     * from other packages fail.
     */
    private static boolean isItemDataClass(String name) {
        if (name.startsWith("[")) {
            while (name.startsWith("[")) {
                name = name.substring(1);
            }
            if (name.length() == 1) {
                return true;
            }
            if (name.startsWith("L") && name.endsWith(";")) {
                name = name.substring(1, name.length() - 1);
            }
        }
        return name.startsWith("java.lang.") || name.startsWith("java.util.") || name.startsWith("java.math.");
    }

    public void removeInvalidItems()
    {
        // Each pass expires the first expired listing and recurses, rescanning from the start. It
        // stops only when a pass finds none, so it relies on expire() removing the item or
        // clearing its expired state. Expiring after the loop keeps the for-each from seeing the
        // list change under it, and recursion depth equals the number of expired listings.
        ShopItem2 checked = null;
        if (multiServer) {
            return;
        }
        for (ShopItem2 item : getListings()) {
            if (item.isExpired()) {
                if (multiServer) {
                    item.expire();
                    continue;
                }
                checked = item;
                break;
            }
        }
        if (checked != null) {
            checked.expire();
            removeInvalidItems();
        }
    }

    @Override
    public void removeListing(ShopItem2 item) {
        // In multi-server mode this is the row id; in single-server mode it is the position in
        // items.
        int index = indexOf(item);
        if (index == intTable[19]) {
            return;
        }
        if (multiServer) {
            try {
                // Multi-server appends the id to the statement text; there is no local list to
                // update.
                PreparedStatement st = database.getConnection().prepareStatement( ResourceCopier.decodeString(stringTable[intTable[23]]) + this.tableName + ResourceCopier.decodeString(stringTable[intTable[24]]) + index);
                st.execute();
                st.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Single-server removes from the list first, then runs the statement with the listing's
        // stored id, so a failing statement leaves the list and the table out of step.
        ShopItem2 removed = items.get(index);
        if (removed == null) {
            return;
        }
        int id = removed.getId();
        items.remove(index);
        try {
            PreparedStatement st = database.getConnection().prepareStatement( ResourceCopier.decodeString(stringTable[intTable[25]]) + this.tableName + ResourceCopier.decodeString(stringTable[intTable[26]]) + id);
            st.execute();
            st.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Constants computed at class load, for example [0] = 0, [1] = 1, [2] = 2, [19] = -1, and [27]
     * = (0x1d ^ 0x10) << 1 = 26, the length of stringTable.
     */
    private static int[] intTable;

    private static String[] stringTable;

    private static void initIntTable() {
       intTable = new int[28];
       intTable[0] = (0xdf ^ 0xc4) & ~(0x3d ^ 0x26);
       intTable[1] = " ".length();
       intTable[2] = " ".length() << " ".length();
       intTable[3] = "   ".length();
       intTable[4] = " ".length() << (" ".length() << " ".length());
       intTable[5] = 0x43 ^ 0x46;
       intTable[6] = "   ".length() << " ".length();
       intTable[7] = 0xe5 ^ 0x8e ^ (0x7c ^ 0x67) << (" ".length() << " ".length());
       intTable[8] = " ".length() << "   ".length();
       intTable[9] = 0x1c ^ 0x15;
       intTable[10] = (0x63 ^ 0x3c ^ (0x21 ^ 0xc) << " ".length()) << " ".length();
       intTable[11] = 0x17 ^ 0x1c;
       intTable[12] = "   ".length() << (" ".length() << " ".length());
       intTable[13] = 0x36 ^ 0x3b;
       intTable[14] = (0xd5 ^ 0xc0 ^ (0xb6 ^ 0xbf) << " ".length()) << " ".length();
       intTable[15] = 81 + 140 - 115 + 37 ^ " ".length() << (0x27 ^ 0x20);
       intTable[16] = " ".length() << (" ".length() << (" ".length() << " ".length()));
       intTable[17] = 0xcd ^ 0xae ^ (0x6b ^ 0x52) << " ".length();
       intTable[18] = (82 + 54 - 79 + 104 ^ (0xb1 ^ 0xa4) << "   ".length()) << " ".length();
       intTable[19] = -" ".length();
       intTable[20] = 0xa1 ^ 0xbc ^ (0x92 ^ 0x95) << " ".length();
       intTable[21] = (0x53 ^ 0x56) << (" ".length() << " ".length());
       intTable[22] = 0x10 ^ 5;
       intTable[23] = (0x1e ^ 0x15) << " ".length();
       intTable[24] = 0x5d ^ 0x4a;
       intTable[25] = "   ".length() << "   ".length();
       intTable[26] = (0x36 ^ 0x23) << " ".length() ^ (0x93 ^ 0xa0);
       intTable[27] = (0x1d ^ 0x10) << " ".length();
    }

    private static void initStringTable() {
       // Sized by intTable[27] = 26; entries are placed at the indices held in intTable, the
       // largest being intTable[26] = 42 ^ 51 = 25.
       stringTable = new String[intTable[27]];
       stringTable[intTable[0]] = decryptCipher("", "");
       stringTable[intTable[1]] = decryptCipher("", "");
       stringTable[intTable[2]] = decryptCipher("", "");
       stringTable[intTable[3]] = decryptCipher("", "");
       stringTable[intTable[4]] = decryptAes("", "");
       stringTable[intTable[5]] = decryptXor("",
               "");
       stringTable[intTable[6]] = decryptAes("", "");
       stringTable[intTable[7]] = decryptCipher("", "");
       stringTable[intTable[8]] = decryptXor("", "");
       stringTable[intTable[9]] = decryptCipher("", "");
       stringTable[intTable[10]] = decryptCipher("", "");
       stringTable[intTable[11]] = decryptXor("", "");
       stringTable[intTable[12]] = decryptDes("", "");
       stringTable[intTable[13]] = decryptXor("", "");
       stringTable[intTable[14]] = decryptAes("",
               "");
       stringTable[intTable[15]] = decryptDes("", "");
       stringTable[intTable[16]] = decryptAes("", "");
       stringTable[intTable[17]] = decryptDes("", "");
       stringTable[intTable[18]] = decryptAes("", "");
       stringTable[intTable[20]] = decryptCipher("", "");
       stringTable[intTable[21]] = decryptAes("", "");
       stringTable[intTable[22]] = decryptXor("", "");
       stringTable[intTable[23]] = decryptXor("", "");
       stringTable[intTable[24]] = decryptXor("", "");
       stringTable[intTable[25]] = decryptCipher("", "");
       stringTable[intTable[26]] = decryptDes("", "");
    }

    /**
     * Derives the key as the first intTable[8] = 8 bytes of the digest of the key's UTF-8 bytes,
     * the key length DES uses. Base64-decodes obj, runs it through the cipher in mode intTable[2]
     * = 2 (Cipher.DECRYPT_MODE) and returns UTF-8 text, or null after printing any failure.
     */
    private static String decryptDes(String obj, String key) {
       try {
          SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                  .digest(key.getBytes(StandardCharsets.UTF_8)), intTable[8]), "DES");
          Cipher cipher = Cipher.getInstance("DES");
          cipher.init(intTable[2], keySpec);
          return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                  StandardCharsets.UTF_8);
       } catch (Exception e) {
          e.printStackTrace();
          return null;
       }
    }

    /**
     * Base64-decodes obj to UTF-8 text, then XORs each char with the key char at position i % key
     * length. For example, with a 3-char key, text char 4 uses key char 1.
     */
    private static String decryptXor(String obj, String key) {
       obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
       StringBuilder sb = new StringBuilder();
       char[] keyChars = key.toCharArray();
       int i = intTable[0];
       char[] cs = obj.toCharArray();
       int length = cs.length;
       for (int i1 = intTable[0]; i1 < length; i1++) {
          char c = cs[i1];
          sb.append((char) (c ^ keyChars[i % keyChars.length]));
          i++;
       }
       return sb.toString();
    }

    /**
     * Uses the whole digest as the key. The digest and cipher names are taken from its own
     * literals; any failure is printed and gives null.
     */
    private static String decryptCipher(String obj, String key) {
       try {
          SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                  .digest(key.getBytes(StandardCharsets.UTF_8)), "");
          Cipher cipher = Cipher.getInstance("");
          cipher.init(intTable[2], keySpec);
          return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                  StandardCharsets.UTF_8);
       } catch (Exception e) {
          e.printStackTrace();
          return null;
       }
    }

    /**
     * Uses the whole digest as the AES key, so the digest length must be 16, 24 or 32 bytes or
     * init throws and null is returned.
     */
    private static String decryptAes(String obj, String key) {
       try {
          SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                  .digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
          Cipher cipher = Cipher.getInstance("AES");
          cipher.init(intTable[2], keySpec);
          return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                  StandardCharsets.UTF_8);
       } catch (Exception e) {
          e.printStackTrace();
          return null;
       }
    }
}
