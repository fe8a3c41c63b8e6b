/*
 * Tests ShopStorage paging by owner, removal by id and expiry clean-up, on paper records told
 * apart by their amounts.
 */
package com.github.a810587921.GlobalShop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.StandInServer;

class ShopStorageTest {
    @TempDir
    File dataFolder;
    StandInServer server;
    ShopStorage storage;
    TestServer.Gems gems = new TestServer.Gems();

    @BeforeEach
    void setUp() {
        server = TestServer.start(dataFolder);
        storage = new ShopStorage();
    }

    ShopItem2 record(String owner, int amount) {
        return new ShopItem2(owner, new org.bukkit.inventory.ItemStack(Material.PAPER, amount), gems, 0, "lobby", 10, 12);
    }

    @Test
    void pagesCountWithinTheOwnersRecords() {
        // Alice's amounts 1 to 5 interleave with Bob's 11 to 15, so getPage must count positions
        // over her records only. From 3 it returns her fourth and fifth records, amounts 4 and 5;
        // from 5 it returns nothing.
        for (int i = 1; i <= 5; i++) {
            storage.addListing(record("Alice", i));
            storage.addListing(record("Bob", 10 + i));
        }
        Player alice = server.addPlayer("Alice");
        List<ShopItem2> page = storage.getPage(alice, 3, 10);
        assertEquals(2, page.size());
        assertEquals(4, page.get(0).getItem().getAmount());
        assertEquals(5, page.get(1).getItem().getAmount());
        assertTrue(storage.getPage(alice, 5, 10).isEmpty());
    }

    @Test
    void removesByIdAndLeavesAnUnknownRecordAlone() {
        ShopItem2 kept = record("Alice", 1);
        ShopItem2 removed = record("Alice", 2);
        storage.addListing(kept);
        storage.addListing(removed);
        // A new record with the same content has its own id and removes nothing. One rebuilt from
        // removed's map keeps its id and does remove it.
        storage.removeListing(record("Alice", 2));
        assertEquals(2, storage.getListings().size());
        storage.removeListing(new ShopItem2(removed.toMap()));
        assertEquals(List.of(kept), storage.getListings());
    }

    @Test
    void cleanUpEndsEveryExpiredRecord() throws Exception {
        TestServer.set(Main.instance, "itemData", storage);
        // Records expire after 60000 ms, and time 0 puts both old ones far past that. The second
        // one gets an id 1000 higher so that the two are distinct records.
        TestServer.set(Main.instance, "invalidItem", 60_000L);
        ShopItem2 fresh = record("Alice", 1);
        java.util.HashMap<String, Object> old = record("Alice", 2).toMap();
        old.put("time", 0L);
        ShopItem2 first = new ShopItem2(old);
        old.put("id", first.getId() + 1000);
        storage.addListing(first);
        storage.addListing(fresh);
        storage.addListing(new ShopItem2(old));
        storage.cleanUp();
        assertEquals(List.of(fresh), storage.getListings());
    }
}
