/*
 * Tests the per-player records window. setUp fills a new ShopStorage with fifty of Alice's paper
 * records, in amounts 1 to 50, plus one of Bob's, then opens Alice's ItemGUI and keeps its
 * inventory. Clicks go through the registered GuiListener as InventoryClickEvents, and afterwards
 * the tests read the window's slots, the storage, and Alice's inventory and messages.
 */
package com.github.a810587921.GlobalShop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.StandInPlayer;
import server.StandInServer;

class ItemGUITest {
    @TempDir
    File dataFolder;
    StandInServer server;
    StandInPlayer alice;
    ShopStorage storage;
    Inventory window;

    @BeforeEach
    void setUp() throws Exception {
        server = TestServer.start(dataFolder);
        storage = new ShopStorage();
        TestServer.set(Main.instance, "itemData", storage);
        // gui.inventory-full is set to the bare word full, so the message assertion compares plain
        // text.
        TestServer.message("gui.inventory-full", "full");
        Main.instance.loadButtons();
        server.getPluginManager().registerEvents(new GuiListener(), Main.instance);
        alice = server.addPlayer("Alice");
        for (int i = 1; i <= 50; i++) {
            // Amounts 1 to 50 tell the records apart by stack size: record n sits in slot n-1 of
            // the first page.
            storage.addListing(new ShopItem2("Alice", new ItemStack(Material.PAPER, i), new TestServer.Gems(), 0, "lobby", 10, 10));
        }
        storage.addListing(new ShopItem2("Bob", new ItemStack(Material.DIAMOND), new TestServer.Gems(), 0, "lobby", 10, 10));
        new ItemGUI(alice).open(alice);
        window = alice.getOpenInventory();
    }

    /**
     * The listener must cancel every click on the shop window, so the helper asserts this before
     * returning.
     */
    InventoryClickEvent click(int slot) {
        InventoryClickEvent event = new InventoryClickEvent(alice, window, slot);
        server.getPluginManager().callEvent(event);
        assertTrue(event.isCancelled());
        return event;
    }

    @Test
    void showsThePlayersRecordsAPageAtATime() {
        // Slots 0 to 44 hold the first page, so slot 44 shows the 45th record. Slot 53 turns the
        // page, leaving records 46 to 50 in slots 0 to 4; Bob's diamond is not shown. Slot 45 goes
        // back.
        assertEquals(45, window.getItem(44).getAmount());
        click(53);
        assertEquals(46, window.getItem(0).getAmount());
        assertEquals(50, window.getItem(4).getAmount());
        assertNull(window.getItem(5));
        click(45);
        assertEquals(1, window.getItem(0).getAmount());
    }

    @Test
    void takingARecordPutsItsItemInTheInventory() {
        // Slot 2 holds the record of 3 papers. Taking it puts that stack in Alice's slot 0, drops
        // her count to 49 and redraws the page, so slot 2 now shows amount 4.
        click(2);
        assertEquals(new ItemStack(Material.PAPER, 3), alice.getInventory().getItem(0));
        assertEquals(49, storage.getPlayerListings(alice).size());
        assertEquals(4, window.getItem(2).getAmount());
    }

    @Test
    void aClickInAnotherInventoryIsLeftAlone() {
        alice.getInventory().setItem(0, new ItemStack(Material.STONE));
        InventoryClickEvent event = new InventoryClickEvent(alice, alice.getInventory(), 0);
        server.getPluginManager().callEvent(event);
        assertFalse(event.isCancelled());
        assertEquals(51, storage.getListings().size());
    }

    @Test
    void aFullInventoryKeepsTheRecord() {
        for (int i = 0; i < alice.getInventory().getSize(); i++) {
            alice.getInventory().setItem(i, new ItemStack(Material.STONE));
        }
        click(2);
        assertEquals(51, storage.getListings().size());
        assertEquals(List.of("full"), alice.getMessages());
    }
}
