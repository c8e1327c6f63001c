// Stand-in for the Bukkit API: a listener for player events, each ignored unless overridden.
package org.bukkit.event.player;

public class PlayerListener {
    public void onPlayerMove(PlayerMoveEvent event) {
    }

    public void onPlayerLogin(PlayerLoginEvent event) {
    }

    public void onPlayerQuit(PlayerQuitEvent event) {
    }
}
