// Stand-in for the Minecraft server's Bukkit API, which cannot be had here.
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

    private final UUID uniqueId = UUID.randomUUID();
    private float exp;
    private int level;

    public Player(String name, int level, float exp) {
        super(name, false);
        this.level = level;
        this.exp = exp;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public float getExp() {
        return exp;
    }

    public void setExp(float exp) {
        this.exp = exp;
        // Unlike Bukkit, where setExp only sets the bar, this stub also prints the value as a
        // message.
        sendMessage("XP bar: " + exp);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
        sendMessage("level: " + level);
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            Player.this.sendMessage(position.name().toLowerCase().replace('_', ' ') + ": " + BaseComponent.toPlainText(components));
        }
    }
}
