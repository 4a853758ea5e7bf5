// Stand-in for the Minecraft server's Bukkit API, which cannot be had here.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
