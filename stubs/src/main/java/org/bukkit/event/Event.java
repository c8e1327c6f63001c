// Stand-in for the Bukkit API: event types and priorities.
package org.bukkit.event;

public interface Event {
    enum Type {
        PLAYER_MOVE, PLAYER_LOGIN, PLAYER_QUIT
    }

    enum Priority {
        Monitor
    }
}
