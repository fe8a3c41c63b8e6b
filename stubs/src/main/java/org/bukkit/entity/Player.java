// Stand-in of the Bukkit API for building and testing this plug-in; not the real server.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {
    void updateInventory();
}
