/*
 * Opens a new shop window for the sender on page 0 with all currencies; a sender that is not a
 * player gets the player-only message instead.
 */
package com.github.a810587921.GlobalShop;

import com.github.a810587921.GlobalShop.API.gui.ShopGUI;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class OpenShopCommand extends SubCommand {
    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            return MessageManager.sendRaw(sender, "command.player-only");
        }
        new ShopGUI((Player) sender).open((Player) sender);
        return true;
    }

    @Override
    public String getUsage() {
        return "open";
    }
}
