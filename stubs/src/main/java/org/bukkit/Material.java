// Stand-in of the Bukkit API for building and testing this plug-in; not the real server.
package org.bukkit;

public enum Material {
    AIR, STONE, DIAMOND, GOLD_INGOT, EMERALD, PAPER, CHEST, ARROW
}
