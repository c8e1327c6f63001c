// Stand-in for the Bukkit API's Server and for the Minecraft server: runs the plug-in by console lines.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.*;
import java.util.concurrent.*;
import java.util.logging.Logger;

import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.*;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final PrintStream out;
    private final JavaPlugin plugin;
    private final Map<String, Map<String, Object>> commands;
    private final Map<String, StandInPlayer> known = new HashMap<>(), online = new LinkedHashMap<>();
    private final Map<Event.Type, List<PlayerListener>> listeners = new EnumMap<>(Event.Type.class);
    private final List<Task> tasks = new ArrayList<>();
    private long ticks;

    private record Task(Runnable task, long start, long period) {
    }

    private class StandInPlayer implements Player {
        private final String name;
        private Location location;

        StandInPlayer(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public Location getLocation() {
            return location;
        }

        public void sendMessage(String message) {
            out.println("[to " + name + "] " + message);
        }
    }

    /** Loads and enables the plug-in that plugin.yml names; its "Minecraft" log goes to out. */
    @SuppressWarnings("unchecked")
    public Server(File folder, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        Logger.getLogger("Minecraft").setFilter(record -> {
            out.println(record.getLevel() + ": " + record.getMessage());
            return false;
        });
        Map<String, Object> yaml = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        commands = (Map<String, Map<String, Object>>) yaml.get("commands");
        String name = (String) yaml.get("name");
        plugin = (JavaPlugin) Class.forName((String) yaml.get("main")).getDeclaredConstructor().newInstance();
        plugin.initialize(this, new PluginDescriptionFile(name, String.valueOf(yaml.get("version"))), new File(folder, "plugins/" + name));
        plugin.onEnable();
    }

    public Player[] getOnlinePlayers() {
        return online.values().toArray(new Player[0]);
    }

    /**
     * Returns the server itself, unlike Bukkit, which returns a separate PluginManager.
     */
    public Server getPluginManager() {
        return this;
    }

    /**
     * Returns the server itself, unlike Bukkit, which returns a separate BukkitScheduler.
     */
    public Server getScheduler() {
        return this;
    }

    /**
     * Priority and plugin are ignored, so listeners run in the order they were registered, unlike
     * Bukkit, which calls them by priority.
     */
    public void registerEvent(Event.Type type, PlayerListener listener, Event.Priority priority, JavaPlugin plugin) {
        listeners.computeIfAbsent(type, t -> new ArrayList<>()).add(listener);
    }

    /**
     * Returns no task id, unlike Bukkit, which returns one that can be used to cancel the task.
     */
    public void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, ticks + delay, Math.max(1, period)));
    }

    public void tick(long count) {
        for (; count > 0; count--) {
            ticks++;
            for (Task t : tasks) {
                if (ticks >= t.start && (ticks - t.start) % t.period == 0) {
                    t.task.run();
                }
            }
        }
    }

    /** false after stop */
    public boolean handle(String line) {
        String[] w = line.trim().split(" +");
        try {
            switch (w[0]) {
                case "login" -> {
                    StandInPlayer p = known.computeIfAbsent(w[1], StandInPlayer::new);
                    p.location = place(() -> w[2], w, 3);
                    // The player joins getOnlinePlayers before the login listeners run, unlike
                    // Bukkit, where PlayerLoginEvent fires before the player is added.
                    online.put(w[1], p);
                    listeners.getOrDefault(Event.Type.PLAYER_LOGIN, List.of()).forEach(l -> l.onPlayerLogin(new PlayerLoginEvent(p)));
                }
                case "move" -> {
                    StandInPlayer p = online(w[1]);
                    p.location = place(p.location.getWorld(), w, 2);
                    listeners.getOrDefault(Event.Type.PLAYER_MOVE, List.of()).forEach(l -> l.onPlayerMove(new PlayerMoveEvent(p)));
                }
                case "quit" -> {
                    StandInPlayer p = online(w[1]);
                    listeners.getOrDefault(Event.Type.PLAYER_QUIT, List.of()).forEach(l -> l.onPlayerQuit(new PlayerQuitEvent(p)));
                    online.remove(w[1]);
                }
                case "chat" -> command(online(w[1]), w[2].substring(1), Arrays.copyOfRange(w, 3, w.length));
                case "stop" -> plugin.onDisable();
                default -> command(out::println, w[0], Arrays.copyOfRange(w, 1, w.length));
            }
        } catch (RuntimeException e) {
            out.println(e);
        }
        return !w[0].equals("stop");
    }

    private StandInPlayer online(String name) {
        return Objects.requireNonNull(online.get(name), name + " is not online");
    }

    private static Location place(World world, String[] w, int from) {
        return new Location(world, Double.parseDouble(w[from]), Double.parseDouble(w[from + 1]), Double.parseDouble(w[from + 2]));
    }

    private void command(CommandSender sender, String label, String[] args) {
        Map<String, Object> declared = commands.get(label.toLowerCase());
        if (declared == null) {
            sender.sendMessage("Unknown command: " + label);
        } else if (!plugin.onCommand(sender, new Command(label.toLowerCase()), label, args)) {
            sender.sendMessage(String.valueOf(declared.get("usage")));
        }
    }

    public static void main(String[] args) throws Exception {
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        Server server = thread.submit(() -> new Server(new File("."), System.out)).get();
        thread.scheduleAtFixedRate(() -> server.tick(1), 50, 50, TimeUnit.MILLISECONDS);
        for (Scanner in = new Scanner(System.in); ; ) {
            String line = in.hasNextLine() ? in.nextLine() : "stop";
            if (!thread.submit(() -> server.handle(line)).get()) {
                break;
            }
        }
        thread.shutdownNow();
    }
}
