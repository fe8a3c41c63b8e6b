/*
 * Checks the held item, the price and the cooldown, then opens the currency window with a copy of
 * the item at that price.
 */
package com.github.a810587921.GlobalShop;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

// Puts the item in hand up at a price: the currency is picked in the MoneyGUI.
public class SellCommand extends SubCommand {
    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            return MessageManager.sendRaw(sender, "command.player-only");
        }
        Player player = (Player) sender;
        ItemStack item = ShopPlayerUtil.getHeldItem(player);
        if (item == null || item.getType() == Material.AIR) {
            return MessageManager.sendPlayerRaw(player, "sell.no-item");
        }
        int price;
        try {
            // A missing or non-numeric argument throws and leaves the price at 0, which the next
            // check turns into the bad-price message.
            price = Integer.parseInt(args[0]);
        } catch (Exception e) {
            price = 0;
        }
        if (price <= 0) {
            return MessageManager.sendFormatted(sender, "sell.bad-price", args.length > 0 ? args[0] : "");
        }
        // The cooldown starts here, before a currency is picked.
        if (!ShopPlayerUtil.tryStartCooldown(player)) {
            return MessageManager.sendPlayerRaw(player, "sell.cooldown");
        }
        // A copy, so MoneyGUI.sell can later check that the hand still holds the same item.
        new MoneyGUI(player, item.clone(), price).open(player);
        return true;
    }

    @Override
    public String getUsage() {
        return "sell <price>";
    }
}
