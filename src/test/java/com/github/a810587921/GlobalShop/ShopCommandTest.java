/*
 * Calls ShopCommand.onCommand directly, with a null Command and the label shop. The tests check
 * dispatch by subcommand name, the refusals of sell, the per-player sell cooldown and a sale
 * cancelled by the whitelist listener. Each message key maps to itself so assertions compare keys,
 * and bad-price keeps %s to show the rejected argument.
 */
package com.github.a810587921.GlobalShop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.StandInPlayer;
import server.StandInServer;

class ShopCommandTest {
    @TempDir
    File dataFolder;
    StandInServer server;
    StandInPlayer player;
    ShopCommand command = new ShopCommand();

    @BeforeEach
    void setUp() throws Exception {
        server = TestServer.start(dataFolder);
        TestServer.set(Main.instance, "itemData", new ShopStorage());
        // A name unique to each test keeps this player apart from any entry an earlier test left
        // in ShopPlayerUtil's static cooldowns map.
        player = server.addPlayer("Alice" + System.nanoTime());
        for (String key : new String[]{"command.player-only", "sell.no-item", "sell.cooldown", "sell.cancelled"}) {
            TestServer.message(key, key);
        }
        TestServer.message("sell.bad-price", "bad price %s");
    }

    void run(org.bukkit.command.CommandSender sender, String... args) {
        command.onCommand(sender, null, "shop", args);
    }

    @Test
    void runsTheSubCommandItsFirstArgumentNames() {
        // The subcommand name is matched regardless of case: ITEMS opens the inventory of the
        // ItemGUI that Main.instance.getItemGUI returns for this player.
        run(player, "ITEMS");
        ItemGUI gui = Main.instance.getItemGUI(player);
        assertSame(gui.getInventory(), player.getOpenInventory());
    }

    @Test
    void refusesWhatCannotBeSold() throws Exception {
        TestServer.Sender console = new TestServer.Sender();
        run(console, "sell", "5");
        assertEquals(List.of("command.player-only"), console.messages);

        // With an empty hand, sell reports no-item. With stone in hand, a price that is not a
        // number and a negative price are both refused, and no window opens.
        run(player, "sell", "5");
        player.getInventory().setItemInMainHand(new ItemStack(Material.STONE, 8));
        run(player, "sell", "abc");
        run(player, "sell", "-3");
        assertEquals(List.of("sell.no-item", "bad price abc", "bad price -3"), player.getMessages());
        assertTrue(player.getOpenInventory() == null);
    }

    @Test
    void oneSaleAtATimeForAPlayer() throws Exception {
        player.getInventory().setItemInMainHand(new ItemStack(Material.STONE, 8));
        run(player, "sell", "5");
        assertTrue(player.getOpenInventory().getHolder() instanceof MoneyGUI);
        run(player, "sell", "5");
        assertEquals(List.of("sell.cooldown"), player.getMessages());
        // After 510 ms the cooldown from the first sale has run out, so a new one starts, and an
        // immediate second try is refused.
        Thread.sleep(510);
        assertTrue(ShopPlayerUtil.tryStartCooldown(player));
        assertFalse(ShopPlayerUtil.tryStartCooldown(player));
    }

    @Test
    void aSaleThatTheWhitelistCancelsLeavesTheItemInHand() throws Exception {
        ItemStack stone = new ItemStack(Material.STONE, 8);
        player.getInventory().setItemInMainHand(stone);
        // Only diamond is allowed, matched against the material name regardless of case. The list
        // stays in WhitelistUtil's static field after this test.
        WhitelistUtil.setWhitelist(List.of("diamond"));
        server.getPluginManager().registerEvents(new ShopListener(), Main.instance);

        new MoneyGUI(player, stone.clone(), 5).sell(player, new TestServer.Gems());
        assertEquals(stone, player.getInventory().getItemInMainHand());
        assertEquals(List.of("sell.cancelled"), player.getMessages());
        assertTrue(WhitelistUtil.isAllowed(new ItemStack(Material.DIAMOND)));
    }
}
