/*
 * Passes each player event on to the PlayerLocations plug-in. Logins and moves hand the player to
 * updatePlayer, and quits hand it to removePlayer.
 */
package com.melbeto.PlayerLocations;

import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerLocationsPlayerListener extends PlayerListener {
    private PlayerLocations plugin;

    public PlayerLocationsPlayerListener(PlayerLocations instance) {
        this.plugin = instance;
    }

    @Override
    public void onPlayerMove(PlayerMoveEvent event) {
        plugin.updatePlayer(event.getPlayer());
    }

    @Override
    public void onPlayerLogin(PlayerLoginEvent event) {
        plugin.updatePlayer(event.getPlayer());
    }

    @Override
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Listeners run before the test Server drops the player from its online list, so here the
        // player still counts as online.
        plugin.removePlayer(event.getPlayer());
    }
}
