package com.lanlaria.money.message;

import com.lanlaria.money.MoneyPlugin;

/**
 * Built by MoneyPlugin and reached through its getter; the messages themselves are written where
 * they are sent.
 */
public final class MessageManager {

    private final MoneyPlugin plugin;

    public MessageManager(MoneyPlugin plugin) {
        this.plugin = plugin;
    }
}
