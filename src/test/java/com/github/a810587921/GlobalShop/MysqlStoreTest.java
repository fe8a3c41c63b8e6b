/*
 * Checks that the MySQL readers skip a row whose bytes do not read back as a map and still read
 * the rows after it. setUp builds a database object without its constructor and gives it a
 * connection that answers every query with the rows list. The first row in that list does not
 * read.
 */
package com.github.a810587921.GlobalShop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MysqlStoreTest {
    @TempDir
    File dataFolder;
    TestServer.Gems gems = new TestServer.Gems();
    List<byte[]> rows = new ArrayList<>();
    MysqlDatabase database;
    ShopStorage items;

    @BeforeEach
    void setUp() throws Exception {
        TestServer.start(dataFolder);
        TestServer.set(Main.instance, "moneyAPIs", new ArrayList<>(List.of(gems)));
        // An invalid time of 1 ms makes the entry stored with time 0 expired, and after check it
        // shows up as Alice's record in items.
        TestServer.set(Main.instance, "invalidTime", 1L);
        items = new ShopStorage();
        TestServer.set(Main.instance, "itemData", items);
        database = TestServer.allocate(MysqlDatabase.class);
        TestServer.set(database, "connection", TestServer.database(rows));
        rows.add(new byte[] { 1, 2, 3 });
    }

    @Test
    void aRowThatDoesNotReadIsSkippedAndTheRowsAfterItAreRead() throws Exception {
        HashMap<String, Object> expired = new ShopEntry("Alice", new ItemStack(Material.DIAMOND), gems, 40).serialize();
        expired.put("time", 0L);
        rows.add(TestServer.stored(expired));
        MysqlShopStorage shop = TestServer.allocate(MysqlShopStorage.class);
        TestServer.set(shop, "mysqlData", database);
        TestServer.set(shop, "entries", new ArrayList<ShopEntry>());
        TestServer.set(Main.instance, "shopData", shop);
        new MysqlItemUpdater(shop).check();
        ShopItem2 record = items.getListings().get(0);
        assertEquals("Alice", record.getOwner());

        // Row index 1 now holds the record's map. The result set gives each row the id of its
        // position plus one, so indexOf finds the record at 2.
        rows.set(1, TestServer.stored(record.toMap()));
        SqlItemStore store = TestServer.allocate(SqlItemStore.class);
        TestServer.set(store, "database", database);
        TestServer.set(store, "multiServer", true);
        assertEquals(2, store.indexOf(record));
    }
}
