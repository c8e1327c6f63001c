/*
 * Checks the plug-in's config handling, its markers file and its hide commands. Each test writes
 * config.yml before it builds the Server, because the constructor enables the plug-in at once. The
 * test then feeds in console lines such as login, move, chat and hide. It ticks the server so that
 * the scheduled writes run, then reads the markers JSON and the captured output.
 */
package com.melbeto.PlayerLocations;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import java.util.Map;
import java.util.TimeZone;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.json.simple.*;
import org.json.simple.parser.JSONParser;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** Runs PlayerLocations in the stand-in server, in a temporary folder. */
public class PlayerLocationsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Collects everything any Server prints during one test, across restarts, so later assertions
     * also see earlier output.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private File config, markers;
    private Server server;

    /** No config.yml for null; 1000 ms is 20 ticks. */
    private void start(String outputFile, String... lines) throws Exception {
        config = new File(folder.getRoot(), "plugins/PlayerLocations/config.yml");
        markers = new File(folder.getRoot(), "markers.json");
        if (outputFile != null) {
            config.getParentFile().mkdirs();
            Files.writeString(config.toPath(), "outputFile: " + folder.getRoot() + "/" + outputFile + "\nupdateInterval: 1000");
        }
        server = new Server(folder.getRoot(), new PrintStream(out, true));
        run(lines);
    }

    private void run(String... lines) {
        for (String line : lines) {
            server.handle(line);
        }
    }

    /** The player's entry in the markers file after the next run, or null. */
    private JSONObject marker(String name) throws Exception {
        server.tick(20);
        for (Object entry : (JSONArray) new JSONParser().parse(new FileReader(markers))) {
            if (((JSONObject) entry).get("msg").equals(name)) {
                return (JSONObject) entry;
            }
        }
        return null;
    }

    @Test
    public void enableUsesDefaultsOrConfigAndDisableSaves() throws Exception {
        start(null);
        // With no config.yml, enabling the plug-in must by itself write both default keys.
        assertEquals("outputFile: map/markers.json\nupdateInterval: 3000\n", Files.readString(config.toPath()));
        start("markers.json", "login Alice world 1 2 3");
        server.tick(20);
        assertTrue(markers.exists());
        config.delete();
        run("stop");
        assertTrue(config.exists());
    }

    @Test
    public void loginAndMoveAreTimestampedAndQuitForgets() throws Exception {
        start("markers.json", "login Alice world 1 2 3", "chat Alice /hide");
        Object loggedIn = marker("Alice").get("timestamp");
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+13:45")); // a new date string then differs
        run("move Alice 4 5 6");
        // The zone is restored before the next run, so the timestamps differ only if the timestamp
        // was formatted when the move happened, not when the file was written.
        TimeZone.setDefault(zone);
        assertNotEquals(loggedIn, marker("Alice").get("timestamp"));
        run("quit Alice");
        assertNull(marker("Alice"));
        run("login Alice world 1 2 3");
        assertEquals("visible", marker("Alice").get("display"));
    }

    @Test
    public void eachRunReplacesTheMarkersFileOrLogsWhyNot() throws Exception {
        start("markers.json", "login Alice world 10.5 64 -3", "login Bob world_nether 1 2 3", "chat Bob /hide");
        // Fills the file with 500 characters of junk; any leftover after a run would break the
        // JSON parse, so each run must replace the whole file.
        Files.writeString(markers.toPath(), "x".repeat(500));
        JSONObject alice = marker("Alice"), bob = marker("Bob");
        // The timestamp changes from run to run, so it is removed before the compare. json-simple
        // reads whole numbers as Long and decimals as Double, hence 4L next to 64.0.
        assertNotNull(alice.remove("timestamp"));
        assertEquals(Map.of("msg", "Alice", "id", 4L, "world", "world", "display", "visible", "x", 10.5, "y", 64.0, "z", -3.0), alice);
        assertEquals("hidden", bob.get("display"));
        // Bob, who is hidden and in world_nether, is expected to have z as the string "0" rather
        // than as a number.
        assertEquals("0", bob.get("z"));

        start("missing/markers.json", "login Alice world 1 2 3");
        // Forty ticks are two runs, and each must fail because missing/ does not exist. Three
        // pieces from the split mean the message was logged exactly twice.
        server.tick(40);
        assertEquals(3, out.toString().split("Unable to write to " + folder.getRoot()).length);
    }

    @Test
    public void playerHidesAndUnhidesItselfOnly() throws Exception {
        start("markers.json", "login Alice world 1 2 3", "login Bob world 1 2 3", "chat Alice /hide Bob", "chat Alice /hide");
        assertEquals("hidden", marker("Alice").get("display"));
        assertEquals("visible", marker("Bob").get("display"));
        run("chat Alice /unhide Bob", "chat Alice /unhide");
        assertEquals("visible", marker("Alice").get("display"));
        // The end of the output shows that the second /hide got the already-hidden reply, so /hide
        // Bob had hidden Alice. Both /unhide replies went to Alice, and nothing was printed after
        // them.
        assertTrue(out.toString().endsWith("already hidden.\n[to Alice] You have been revealed on the map\n[to Alice] You were not hidden\n"));
    }

    @Test
    public void consoleHidesAndUnhidesANamedPlayer() throws Exception {
        start("markers.json", "login Alice world 1 2 3", "hide ALICE");
        assertEquals("hidden", marker("Alice").get("display"));
        run("unhide alice");
        assertEquals("visible", marker("Alice").get("display"));
        assertTrue(out.toString().contains("[to Alice] \u00a74[SERVER]\u00a72 You have been revealed"));
    }

    @Test
    public void consoleErrorsChangeNothing() throws Exception {
        start("markers.json", "login Alice world 1 2 3", "login Bob world 1 2 3", "hide Alice");
        run("hide", "hide Carol", "hide Alice", "unhide Bob");
        for (String error : new String[] {"requires a player name", "Carol was not found", "Alice was already", "Bob was not"}) {
            assertTrue(error, out.toString().contains(error));
        }
        assertEquals("hidden", marker("Alice").get("display"));
        // A plug-in that was never enabled must answer false to a command it does not handle; the
        // lambda is a CommandSender that drops every message.
        assertFalse(new PlayerLocations().onCommand(message -> { }, new Command("say"), "say", new String[0]));
    }
}
