package com.github.a810587921.GlobalShop;

import java.util.List;

/**
 * Contract for a player's pending messages: append one message, or take all of them and clear
 * them.
 */
public interface MessageStorage {
	List<String> takeMessages(String playername);

	void addMessage(String playername, String message);
}
