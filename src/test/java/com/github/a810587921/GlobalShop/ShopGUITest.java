/*
 * Tests the shop window over a file entry store of Alice's entries: one diamond priced in a second
 * currency, Coins, and fifty papers of amounts 1 to 50 at 40 Gems each. Tax is 0.1, the static
 * cooldowns are reset, and clicks go through GuiListener. The tests cover paging and currency
 * switching, a purchase, a buyer who cannot pay, and an owner's click that removes the entry.
 */
package com.github.a810587921.GlobalShop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.a810587921.GlobalShop.API.gui.ShopGUI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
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

class ShopGUITest {
    @TempDir
    File dataFolder;
    StandInServer server;
    StandInPlayer alice;
    StandInPlayer bob;
    TestServer.Gems gems = new TestServer.Gems();
    ArrayList<ShopEntry> entries = new ArrayList<>();
    ShopStorage storage;

    @BeforeEach
    void setUp() throws Exception {
        server = TestServer.start(dataFolder);
        TestServer.Gems coins = new TestServer.Gems();
        coins.initToMain("Coins", new File("coins"));
        TestServer.set(Main.instance, "moneyAPIs", new ArrayList<>(List.of(gems, coins)));
        TestServer.set(Main.instance, "shopData", TestServer.entryStore(entries));
        storage = new ShopStorage();
        TestServer.set(Main.instance, "itemData", storage);
        TestServer.set(Main.instance, "sellTax", 0.1);
        // cooldowns is static on ShopPlayerUtil, so a new map keeps cooldowns from other tests out
        // of these clicks.
        TestServer.set(ShopPlayerUtil.class, "cooldowns", new HashMap<String, Long>());
        TestServer.message("gui.no-money", "no money");
        TestServer.message("gui.bought", "bought for %d %s");
        Main.instance.loadButtons();
        server.getPluginManager().registerEvents(new GuiListener(), Main.instance);
        alice = server.addPlayer("Alice");
        bob = server.addPlayer("Bob");
        entries.add(new ShopEntry("Alice", new ItemStack(Material.DIAMOND), coins, 40));
        for (int i = 1; i <= 50; i++) {
            entries.add(new ShopEntry("Alice", new ItemStack(Material.PAPER, i), gems, 40));
        }
    }

    Inventory open(StandInPlayer player) {
        new ShopGUI(player).open(player);
        return player.getOpenInventory();
    }

    void click(StandInPlayer player, int slot) {
        InventoryClickEvent event = new InventoryClickEvent(player, player.getOpenInventory(), slot);
        server.getPluginManager().callEvent(event);
        assertTrue(event.isCancelled());
    }

    @Test
    void showsFortyFiveEntriesAPageAndTheNextCurrencysEntriesOnly() {
        Inventory window = open(bob);
        // The first view mixes currencies: the diamond in slot 0, papers 1 to 44 after it, and the
        // next-page arrow in 53. Page two holds papers 45 to 50. Slot 47 then shows only Gems
        // entries, from the first page, so slot 44 holds paper 45. A second click moves to Coins,
        // leaving only the diamond.
        assertEquals(Material.DIAMOND, window.getItem(0).getType());
        assertEquals(44, window.getItem(44).getAmount());
        assertEquals(Material.ARROW, window.getItem(53).getType());
        click(bob, 53);
        assertEquals(45, window.getItem(0).getAmount());
        assertEquals(50, window.getItem(5).getAmount());
        assertNull(window.getItem(6));
        click(bob, 47);
        assertEquals(45, window.getItem(44).getAmount());
        click(bob, 47);
        assertEquals(Material.DIAMOND, window.getItem(0).getType());
        assertNull(window.getItem(1));
    }

    @Test
    void buyingAnothersEntryPaysTheSellerThePriceLessTheSellTax() throws Exception {
        gems.setMoney("Bob", 100);
        open(bob);
        // Slot 3 holds the paper of amount 3, priced 40, so Bob goes from 100 to 60.
        click(bob, 3);
        assertEquals(60, gems.getMoney("Bob"));
        assertEquals(List.of("bought for 40 Gems"), bob.getMessages());
        // the sale runs on RefreshThread and an async task, which has the seller paid on the main thread
        long deadline = System.currentTimeMillis() + 10_000;
        // Ticks the scheduler until Alice is paid or ten seconds pass. She gets 40 less 10
        // percent, which is 36.
        while (gems.getMoney("Alice") == 0 && System.currentTimeMillis() < deadline) {
            server.getScheduler().tick();
            Thread.sleep(20);
        }
        assertEquals(36, gems.getMoney("Alice"));
        List<ShopItem2> bought = storage.getPlayerListings(bob);
        assertEquals(1, bought.size());
        assertEquals(new ItemStack(Material.PAPER, 3), bought.get(0).getItem());
    }

    @Test
    void aBuyerWithoutTheMoneyIsToldSoAndNothingChanges() {
        gems.setMoney("Bob", 39);
        open(bob);
        click(bob, 3);
        // 39 is one short of the price of 40. Only the message changes: all 51 entries stay and no
        // record is made.
        assertEquals(List.of("no money"), bob.getMessages());
        assertEquals(39, gems.getMoney("Bob"));
        assertEquals(51, entries.size());
        assertTrue(storage.getListings().isEmpty());
    }

    @Test
    void clickingOnesOwnEntryTakesItOutOfTheShop() {
        // entries.get(3) is paper 3 in slot 3. Clicking one's own entry removes it instead of
        // buying it.
        ShopEntry third = entries.get(3);
        open(alice);
        click(alice, 3);
        assertEquals(50, entries.size());
        assertFalse(entries.contains(third));
    }
}
