/*
 * Writes the marker JSON from PlayerLocations to the configured file each time the scheduler runs
 * it, but only while the plugin reports an update.
 */
package com.melbeto.PlayerLocations;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.TimerTask;

import org.json.simple.JSONArray;

public class PlayerLocationsTimerTask extends TimerTask {
	private PlayerLocations plugin;
	private String fileName;
	
	public PlayerLocationsTimerTask(PlayerLocations instance, String fileName) {
		this.plugin = instance;
		this.fileName = fileName;
	}
	
	@Override
	public void run() {
		if (plugin.hasUpdated()) {
            JSONArray jsonList = plugin.getJSON();

            PrintWriter writer;
            try {
                // FileWriter truncates the file, so each run replaces the whole list; a missing
                // directory fails here and is only logged.
                writer = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
                writer.print(jsonList);
                writer.close();
            } catch (IOException e) {
                plugin.logMessage("Unable to write to " + this.fileName + ": " + e.getMessage());
            }
        }
	}
}
