/*
 * Sends the command to the sub command named by its first argument, in any case, and passes on the
 * arguments after that name.
 */
package com.github.a810587921.GlobalShop;

import java.util.Arrays;
import java.util.LinkedHashMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

// The plugin command: runs the sub command its first argument names, and gives the usages otherwise.
public class ShopCommand implements CommandExecutor {
    /**
     * Keeps insertion order, so the usages are listed as open, items, sell, money.
     */
    private LinkedHashMap<String, SubCommand> commands = new LinkedHashMap<>();

    public ShopCommand() {
        commands.put("open", new OpenShopCommand());
        commands.put("items", new OpenItemsCommand());
        commands.put("sell", new SellCommand());
        commands.put("money", new MoneyListCommand());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        SubCommand subCommand = args.length > 0 ? commands.get(args[0].toLowerCase()) : null;
        // No argument or an unknown name lists the usages and returns true, so Bukkit shows no
        // usage message of its own.
        if (subCommand == null) {
            for (SubCommand usage : commands.values()) {
                sender.sendMessage(usage.getUsage());
            }
            return true;
        }
        // For "sell 100" the sub command gets just {"100"}.
        return subCommand.execute(sender, Arrays.copyOfRange(args, 1, args.length));
    }
}
