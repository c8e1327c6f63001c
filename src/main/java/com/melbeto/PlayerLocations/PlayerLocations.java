/*
 * Publishes online player positions for a web map. It keeps the players who chose to be hidden and
 * a last-update time for each player. A repeating server task runs PlayerLocationsTimerTask, which
 * asks getJSON for a marker array and writes it to the configured file. The hide and unhide
 * commands, updatePlayer and removePlayer all change this shared state and raise the updated flag
 * that the task checks before writing. onEnable must run first so the config values and the
 * schedule exist.
 */
package com.melbeto.PlayerLocations;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PlayerLocations extends JavaPlugin {
    private Logger log = Logger.getLogger("Minecraft");
    /**
     * Players who asked to be hidden; lookups rely on Player equality, and getJSON masks these
     * players' coordinates.
     */
    private ArrayList<Player> hiddenPlayers = new ArrayList<Player>();
    /**
     * Holds the last update time for each player as Date.toString text, which is copied into that
     * player's marker as its timestamp.
     */
    private HashMap<Player, String> playerTimes = new HashMap<Player, String>();
    /**
     * Set by every state change; the timer task writes the file only while this is true.
     */
    private boolean updated = false;
    /**
     * Command names are matched exactly and case-sensitively by onCommand; any other command
     * returns false so Bukkit can handle it elsewhere.
     */
    private final ArrayList<String> commandList = new ArrayList<String>();
    private final PlayerLocationsPlayerListener playerListener = new PlayerLocationsPlayerListener(this);
    private String outputFile;
    private int updateInterval;
    private FileConfiguration config;

    public PlayerLocations() {
        commandList.add("hide");  // User wishes to be removed from map
        commandList.add("unhide");  // User wishes to be shown on map
    }

    @Override
    public void onDisable() {
        saveConfig();
        logMessage("has been disabled");

    }

    @Override
    public void onEnable() {
        config = this.getConfig();

        // Do any default setting for values
        outputFile = (String) config.get("outputFile", "map/markers.json");
        // Value is in milliseconds.
        updateInterval = config.getInt("updateInterval", 3000);

        // Set the config so the values are there next time
        config.set("outputFile", outputFile);
        config.set("updateInterval", updateInterval);

        // Register our events
        getServer().getPluginManager().registerEvent(Event.Type.PLAYER_MOVE, playerListener, Event.Priority.Monitor, this);
        getServer().getPluginManager().registerEvent(Event.Type.PLAYER_LOGIN, playerListener, Event.Priority.Monitor, this);
        getServer().getPluginManager().registerEvent(Event.Type.PLAYER_QUIT, playerListener, Event.Priority.Monitor, this);

        // Note: For the schedule, it is measured in ticks (1 tick = 1/20th second) and not milliseconds.

        // Start the scheduler for writing out JSON
        getServer().getScheduler().scheduleSyncRepeatingTask(this, new PlayerLocationsTimerTask(this, outputFile), updateInterval / 50, updateInterval / 50);

        // Saving here writes the defaults set above to the config file on the first run.
        saveConfig();
        logMessage("has been enabled");
    }


    /**
     * With the console as sender, the target must be an online player named in args[0], matched
     * case-insensitively. A player sender always acts on themself, and any arguments are ignored.
     * Every recognised command returns true, even when no name was given or the player was not
     * found, so Bukkit never prints the usage text.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (commandList.contains(cmd.getName())) {
            if (!(sender instanceof Player)) {
                if (args.length == 0) {
                    logMessage("The command " + cmd.getName() + " requires a player name: hide <player>.");
                } else {
                    Player[] onlinePlayers = this.getServer().getOnlinePlayers();

                    for (int i = 0; i < onlinePlayers.length; i++) {
                        Player player = onlinePlayers[i];
                        // Logs one line for each online player checked.
                        logMessage("Checking for " + args[0] + " in " + player.getName());

                        if (player.getName().equalsIgnoreCase(args[0])) {
                            if (cmd.getName().equalsIgnoreCase("hide")) {
                                // Hiding a player twice leaves the list unchanged and does not set
                                // updated.
                                if (hiddenPlayers.contains(player)) {
                                    logMessage(player.getName() + " was already hidden.");
                                    return true;
                                } else {
                                    updated = true;
                                    hiddenPlayers.add(player);
                                    logMessage(player.getName() + " has been hidden and notified.");
                                    player.sendMessage(ChatColor.DARK_RED + "[SERVER]" + ChatColor.DARK_GREEN + " You have been hidden on the map");
                                    return true;
                                }
                            } else if (cmd.getName().equalsIgnoreCase("unhide")) {
                                if (hiddenPlayers.contains(player)) {
                                    updated = true;
                                    hiddenPlayers.remove(player);
                                    logMessage(player.getName() + " has been revealed and notified.");

                                    player.sendMessage(ChatColor.DARK_RED + "[SERVER]" + ChatColor.DARK_GREEN + " You have been revealed on the map");
                                    return true;
                                } else {
                                    logMessage(player.getName() + " was not hidden.");
                                    return true;
                                }
                            }
                        }
                    }
                    // Reached only when no name matched, because every match returns from inside
                    // the loop.
                    logMessage("The player " + args[0] + " was not found online");
                }
            } else {
                // Any args are ignored here, so players can only hide or reveal themselves.
                Player player = (Player) sender;

                if (cmd.getName().equalsIgnoreCase("hide")) {
                    if (hiddenPlayers.contains(player)) {
                        player.sendMessage("You were already hidden.");
                    } else {
                        updated = true;
                        hiddenPlayers.add(player);
                        player.sendMessage("You have been hidden on the map");
                    }
                } else if (cmd.getName().equalsIgnoreCase("unhide")) {
                    if (hiddenPlayers.contains(player)) {
                        updated = true;
                        hiddenPlayers.remove(player);
                        player.sendMessage("You have been revealed on the map");
                    } else {
                        player.sendMessage("You were not hidden");
                    }
                }
            }

            return true;
        }
        return false;
    }

    /**
     * Records the current time for this player and flags a rewrite, so the next timer run outputs
     * the new timestamp.
     */
    public void updatePlayer(Player p) {
        updated = true;
        playerTimes.put(p, (new Date()).toString());
    }

    /**
     * Drops the player's hidden status and timestamp, so this Player object is left in neither
     * collection.
     */
    public void removePlayer(Player p) {
        updated = true;
        hiddenPlayers.remove(p);
        playerTimes.remove(p);
    }

    @SuppressWarnings("unchecked")
    public JSONArray getJSON() {
        JSONArray jsonList = new JSONArray();
        // Build a marker entry for each online player
        Player[] players = this.getServer().getOnlinePlayers();
        for (Player p : players) {
            JSONObject out = new JSONObject();
            out.put("msg", p.getName());
            out.put("id", 4);
            out.put("world", p.getLocation().getWorld().getName());
            if (hiddenPlayers.contains(p)) {
                out.put("display", "hidden");
                out.put("x", "0");
                out.put("y", "0");
                out.put("z", "0");
            } else {
                out.put("display", "visible");
                out.put("x", p.getLocation().getX());
                out.put("y", p.getLocation().getY());
                out.put("z", p.getLocation().getZ());
            }
            String s = playerTimes.get(p);
            if (s != null) {
                out.put("timestamp", s);
            }

            jsonList.add(out);
        }
        return jsonList;
    }

    public boolean hasUpdated() {
        return updated;
    }

    public void logMessage(String msg) {
        // Every log line is prefixed as "[name version]: " using the values from the plugin
        // description.
        PluginDescriptionFile pdFile = this.getDescription();
        log.info("[" + pdFile.getName() + " " + pdFile.getVersion() + "]: " + msg);
    }

}
