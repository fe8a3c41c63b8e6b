/*
 * One command branch: execute handles a sender's arguments, and getUsage returns its usage text.
 */
package com.github.a810587921.GlobalShop;

import org.bukkit.command.CommandSender;

public abstract class SubCommand {
    public abstract boolean execute(CommandSender sender, String[] args);

    public abstract String getUsage();
}
