// Stand-in for the Minecraft server's Bukkit API, which cannot be had here.
package org.bukkit.configuration.file;

import java.util.Map;

/**
 * Values read from a file.
 */
public abstract class FileConfiguration {

    Map<?, ?> values = Map.of();

    public String getString(String path, String def) {
        Object value = values.get(path);
        return value == null ? def : value.toString();
    }
}
