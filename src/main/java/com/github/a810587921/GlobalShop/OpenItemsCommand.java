/*
 * Opens the sender's item storage window on page 0; a sender that is not a player gets the
 * player-only message instead.
 */
package com.github.a810587921.GlobalShop;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class OpenItemsCommand extends SubCommand {
    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            return MessageManager.sendRaw(sender, "command.player-only");
        }
        new ItemGUI((Player) sender).open((Player) sender);
        return true;
    }

    @Override
    public String getUsage() {
        return "items";
    }
}
