// Stand-in for the Minecraft server, which cannot be had here: it loads the plug-in found on its
// class path, takes console input and ticks the scheduler.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    final BukkitScheduler scheduler = new BukkitScheduler();
    final List<Player> players;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final CommandSender console = new CommandSender("Console", true);
    private final JavaPlugin plugin;

    /**
     * Loads the plug-in as a server does: plugin.yml names its main class and commands, and its
     * data folder is plugins/NAME under the server's folder. Then onEnable is called.
     */
    public Server(File folder, List<Player> players) throws Exception {
        Bukkit.server = this;
        this.players = players;
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put((String) name, new PluginCommand((String) name));
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(folder, "plugins/" + description.get("name")), commands);
        plugin.onEnable();
    }

    /**
     * Runs a command line as the sender; the leading slash is optional.
     */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /**
     * What the command's completer offers for a partly typed line. A trailing space gives an empty
     * last argument.
     */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    public void stop() {
        plugin.onDisable();
    }

    private Player player(String name) {
        return players.stream().filter(player -> player.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No player named " + name));
    }

    /**
     * One console line: "op NAME", "tab NAME partial line", "NAME: command line" or a command line
     * run as the console.
     */
    private void handle(String line) {
        String[] parts = line.split(" ", 3);
        if (parts[0].equals("op") && parts.length == 2) {
            player(parts[1]).setOp(true);
        } else if (parts[0].equals("tab") && parts.length == 3) {
            console.sendMessage("completions: " + tabComplete(player(parts[1]), parts[2]));
        } else if (parts[0].endsWith(":")) {
            dispatch(player(parts[0].substring(0, parts[0].length() - 1)), line.substring(parts[0].length() + 1));
        } else {
            dispatch(console, line);
        }
    }

    /**
     * Arguments are the online players, NAME:LEVEL:BAR, for example Steve:30:0.5. The server runs in
     * the current folder at 20 ticks a second until the console types stop.
     */
    public static void main(String[] args) throws Exception {
        List<Player> players = new ArrayList<>();
        for (String arg : args) {
            String[] parts = arg.split(":");
            players.add(new Player(parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : 0,
                    parts.length > 2 ? Float.parseFloat(parts[2]) : 0));
        }
        // Console lines are read on their own thread and handed to the main thread, which runs
        // them and the ticks one at a time.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add));
        reader.setDaemon(true);
        reader.start();
        Server server = new Server(new File("."), players);
        while (true) {
            long nextTick = System.currentTimeMillis() + 50;
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line.equals("stop")) {
                    server.stop();
                    System.exit(0);
                }
                try {
                    if (!line.isBlank()) {
                        server.handle(line);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            server.tick(1);
            Thread.sleep(Math.max(0, nextTick - System.currentTimeMillis()));
        }
    }
}
