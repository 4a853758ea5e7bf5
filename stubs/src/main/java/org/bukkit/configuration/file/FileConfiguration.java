// Stand-in for the Minecraft server's Bukkit API, which cannot be had here.
package org.bukkit.configuration.file;

import java.util.Map;

/**
 * Values read from a file; a path's dots lead into nested sections.
 */
public abstract class FileConfiguration {

    Map<?, ?> values = Map.of();

    public String getString(String path, String def) {
        Object value = values;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> section ? section.get(key) : null;
        }
        return value == null ? def : value.toString();
    }
}
