/*
 * Checks the seller's payout: with a sell tax of 0.1, a price of 250 pays Bob 250 minus 25, that
 * is 225 Gems.
 */
package com.github.a810587921.GlobalShop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MoneyRewardTaskTest {
    @TempDir
    File dataFolder;

    @Test
    void theSellerGetsThePriceLessTheSellTax() throws Exception {
        TestServer.start(dataFolder);
        TestServer.set(Main.instance, "sellTax", 0.1);
        TestServer.Gems gems = new TestServer.Gems();
        new MoneyRewardTask(gems, "Bob", 250).run();
        assertEquals(225, gems.getMoney("Bob"));
    }
}
