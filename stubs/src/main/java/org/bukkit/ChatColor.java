// Stand-in for the Minecraft server's Bukkit API, which cannot be had here.
package org.bukkit;

/**
 * The colour codes are handed on to bungeecord-chat's ChatColor.
 */
public enum ChatColor {
    RED(net.md_5.bungee.api.ChatColor.RED);

    private final net.md_5.bungee.api.ChatColor color;

    ChatColor(net.md_5.bungee.api.ChatColor color) {
        this.color = color;
    }

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return net.md_5.bungee.api.ChatColor.translateAlternateColorCodes(altColorChar, textToTranslate);
    }

    @Override
    public String toString() {
        return color.toString();
    }
}
