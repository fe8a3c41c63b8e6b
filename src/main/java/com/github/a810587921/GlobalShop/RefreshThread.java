/*
 * Calls ShopSellTask.runNextTask over and over on its own daemon thread, pausing 50 ms after each
 * call.
 */
package com.github.a810587921.GlobalShop;

// Keeps the queue of sales moving.
public class RefreshThread extends Thread {
    public RefreshThread() {
        setDaemon(true);
    }

    @Override
    public void run() {
        while (true) {
            try {
                ShopSellTask.runNextTask();
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Only an interrupt ends the loop; any other failure is printed and the loop goes
                // on.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
