// Stand-in for the Minecraft server's Bukkit API, which cannot be had here.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * What each player in the bar is shown is printed on the console under the player's name.
 */
public class BossBar {

    private final List<Player> players = new ArrayList<>();
    private String title;

    public BossBar(String title) {
        this.title = title;
    }

    public void addPlayer(Player player) {
        players.add(player);
    }

    public void removeAll() {
        players.forEach(player -> player.sendMessage("boss bar removed"));
        players.clear();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        players.forEach(player -> player.sendMessage("boss bar title: " + title));
    }

    public void setProgress(double progress) {
        players.forEach(player -> player.sendMessage("boss bar progress: " + progress));
    }
}
