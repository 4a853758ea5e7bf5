// Stand-in for the Minecraft server's Bukkit API, which cannot be had here.
package org.bukkit.command;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

/**
 * The console, or a player. Only the console and ops hold permissions. What a sender is shown is
 * printed on the console under its name, colour codes left out.
 */
public class CommandSender {

    private final String name;
    private boolean op;

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean hasPermission(String permission) {
        return op;
    }

    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + BaseComponent.toPlainText(TextComponent.fromLegacyText(message)));
    }
}
