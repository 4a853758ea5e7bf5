// Stand-in for the Minecraft server's Bukkit API, which cannot be had here.
package org.bukkit.boss;

public enum BarStyle {
    SOLID
}
