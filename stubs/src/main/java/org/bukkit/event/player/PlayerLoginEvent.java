// Stand-in for the Bukkit API: a player logs in.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public record PlayerLoginEvent(Player getPlayer) {
}
