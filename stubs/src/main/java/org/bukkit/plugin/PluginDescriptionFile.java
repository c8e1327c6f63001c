// Stand-in for the Bukkit API: the name and version in a plug-in's plugin.yml.
package org.bukkit.plugin;

public record PluginDescriptionFile(String getName, String getVersion) {
}
