package com.github.a810587921.GlobalShop;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

// Tells a player now, or keeps the message for him while he is away.
public class MessageTask extends BukkitRunnable {
    private String playerName;
    private String message;

    public MessageTask(String playerName, String message) {
        this.playerName = playerName;
        this.message = message;
    }

    @Override
    public void run() {
        Player player = Bukkit.getPlayerExact(playerName);
        if (player != null) {
            player.sendMessage(message);
        } else {
            Main.instance.getNewInfoData().addMessage(playerName, message);
        }
    }
}
