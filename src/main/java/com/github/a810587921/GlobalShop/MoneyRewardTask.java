/*
 * Credits the seller with his price minus the sell tax, in whole units.
 */
package com.github.a810587921.GlobalShop;

import com.github.a810587921.GlobalShop.API.MoneyAPI;

import org.bukkit.scheduler.BukkitRunnable;

// Pays a seller his price, less the sell tax.
public class MoneyRewardTask extends BukkitRunnable {
    private MoneyAPI moneyAPI;
    private String playerName;
    private int amount;

    public MoneyRewardTask(MoneyAPI moneyAPI, String playerName, int amount) {
        this.moneyAPI = moneyAPI;
        this.playerName = playerName;
        this.amount = amount;
    }

    @Override
    public void run() {
        // The tax part is cut to a whole number: with a tax of 0.05, 30 gives 1.5, cut to 1, so 29
        // is paid.
        moneyAPI.addMoney(playerName, amount - (int) (amount * Main.instance.getSellTax()));
    }
}
