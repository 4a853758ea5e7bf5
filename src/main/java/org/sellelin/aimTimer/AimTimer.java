/*
 * Runs countdown timers that all online players see in three places: the action bar, a boss bar
 * and the XP bar. Five commands drive them, and the messages are localized. Each place keeps its
 * own scheduler task id, its seconds left and, for the bars, a total used for progress; a task id
 * of -1 means that place is idle. The command records check their arguments and call startTimer,
 * stopTimer, addTime or removeTime, which change these fields, while the repeating tasks read and
 * decrement them once a second. Messages come from a YAML language file chosen by the config key
 * lang and are fetched through getMessage.
 */
package org.sellelin.aimTimer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class AimTimer extends JavaPlugin {

    /**
     * Scheduler task id of the running action-bar countdown, or -1 when none runs; stopTimer,
     * addTime and removeTime act on the action bar only while it differs from -1.
     */
    private int actionBarTaskId = -1;
    private int bossBarTaskId = -1;
    /**
     * Seconds still to show. The task prints this value and then decrements it, and addTime and
     * removeTime change it in place while the task runs.
     */
    private int actionBarTimeLeft = 0;
    private int bossBarTimeLeft = 0;
    /**
     * Duration given at start for the boss bar. Only addTime divides by it; the running task
     * divides by the seconds captured at start, which hold the same value.
     */
    private int bossBarTotalTime = 0;
    /**
     * Current boss bar, replaced on each bossbar start and set to null by stopTimer.
     */
    private BossBar bossBar;

    private int xpTaskId = -1;
    private int xpTimeLeft = 0;
    /**
     * Denominator of the XP-bar progress; unlike bossBarTotalTime, addTime raises it along with
     * xpTimeLeft.
     */
    private int xpTotalTime = 0;
    /**
     * Per-player XP bar fill and level, taken before the xp timer overwrites them, keyed by UUID
     * and emptied after stopTimer restores them.
     */
    private final Map<UUID, Float> originalXp = new HashMap<>();
    private final Map<UUID, Integer> originalLevel = new HashMap<>();


    /**
     * Messages of the current language; null until loadLanguage first assigns it.
     */
    private FileConfiguration lang;


    @Override
    public void onEnable() {
        // The default config and both bundled language files are written out before loadLanguage,
        // so the language lookup finds files on first run.
        saveDefaultConfig();
        saveResourceLangFile("es.yml");
        saveResourceLangFile("en.yml");

        loadLanguage();

        // getCommand returns null for a command not declared in the plugin descriptor, so
        // requireNonNull throws during enable instead of failing later.
        Objects.requireNonNull(getCommand("starttimer")).setExecutor(new StartTimerCommand(this));
        Objects.requireNonNull(getCommand("stoptimer")).setExecutor(new StopTimerCommand(this));
        Objects.requireNonNull(getCommand("addtime")).setExecutor(new AddTimeCommand(this));
        Objects.requireNonNull(getCommand("removetime")).setExecutor(new RemoveTimeCommand(this));
        Objects.requireNonNull(getCommand("reloadtimer")).setExecutor(new ReloadTimerCommand(this));


        // The completer keeps no state, so one instance serves all five commands.
        TimerTabCompleter completer = new TimerTabCompleter();
        Objects.requireNonNull(getCommand("starttimer")).setTabCompleter(completer);
        Objects.requireNonNull(getCommand("stoptimer")).setTabCompleter(completer);
        Objects.requireNonNull(getCommand("addtime")).setTabCompleter(completer);
        Objects.requireNonNull(getCommand("removetime")).setTabCompleter(completer);
        Objects.requireNonNull(getCommand("reloadtimer")).setTabCompleter(completer);

        String message = """
                §d     _____
                §d    / ____|
                §d   | (___
                §d    \\___ \\
                §d    ____) |
                §d   |_____/
                
                §f AimTimer §av1.0 §a[✓]
                §f por §7timer-author.example
                """;

        getLogger().info("\n" + message);
    }

    @Override
    public void onDisable() {
        // Any timer still scheduled is cancelled, and the boss bar is taken off every player.
        if (actionBarTaskId != -1) {
            Bukkit.getScheduler().cancelTask(actionBarTaskId);
        }
        if (bossBarTaskId != -1) {
            Bukkit.getScheduler().cancelTask(bossBarTaskId);
        }
        if (bossBar != null) {
            bossBar.removeAll();
        }
        // A running xp timer gives the players their XP bar and level back.
        stopTimer("xp");
    }


    public void loadLanguage() {
        // The language code defaults to es when the config has no lang key, and it names a file
        // under lang in the data folder, for example lang/en.yml.
        String langCode = getConfig().getString("lang", "es");
        File langFile = new File(getDataFolder(), "lang/" + langCode + ".yml");

        // An unknown code falls back to the Spanish file rather than leaving lang unset.
        if (!langFile.exists()) {
            getLogger().warning("Archivo de idioma no encontrado: " + langCode + ".yml. Usando 'es.yml' por defecto.");
            langFile = new File(getDataFolder(), "lang/es.yml");
        }

        try {
            // Each call replaces lang wholesale, so reloads pick up edits to the file.
            lang = YamlConfiguration.loadConfiguration(langFile);
            getLogger().info("Cargando archivo de idioma: " + langFile.getName());
        } catch (Exception e) {
            getLogger().severe("Error al cargar el archivo de idioma " + langCode + ".yml");
            e.printStackTrace();
        }
    }


    /**
     * Copies a bundled language file into lang in the data folder only when no file with that name
     * exists there, so edits made on the server survive restarts.
     */
    private void saveResourceLangFile(String fileName) {
        File langDir = new File(getDataFolder(), "lang");
        if (!langDir.exists()) {
            langDir.mkdirs();
        }
        File langFile = new File(langDir, fileName);
        if (!langFile.exists()) {
            // The resource path must match the layout inside the plugin jar, which is lang/<name>.
            saveResource("lang/" + fileName, false);
        }
    }


    public String getMessage(String path) {
        // Guards against calls made before loadLanguage has set lang.
        if (lang == null) {
            return ChatColor.RED + "Language file not loaded.";
        }
        // A missing key yields a red placeholder naming the path, and & colour codes in either the
        // text or the placeholder become section-sign codes.
        return ChatColor.translateAlternateColorCodes('&', lang.getString(path, "&cMensaje no definido: " + path));
    }

    /**
     * Suggests arguments for the five commands, but only to players holding the matching
     * permission; the console and other non-player senders get an empty list.
     */
    public static class TimerTabCompleter implements TabCompleter {

        @Override
        public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
            if (sender instanceof Player player) {
                List<String> suggestions = new ArrayList<>();

                // args.length counts the argument being typed, so 1 means the location is being
                // typed and 2 means the seconds.
                switch (command.getName().toLowerCase()) {
                    case "starttimer" -> {
                        if (!player.hasPermission("aimtimer.start")) return Collections.emptyList();
                        if (args.length == 1) {
                            suggestions.addAll(List.of("actionbar", "bossbar", "xp"));
                        } else if (args.length == 2) {
                            suggestions.addAll(List.of("60", "120", "300"));
                        } else if (args.length >= 3) {
                            if (!args[args.length - 1].contains("%timer%")) {
                                suggestions.add(args[args.length - 1] + " %timer%");
                            }
                        }
                    }
                    case "stoptimer" -> {
                        if (!player.hasPermission("aimtimer.stop")) return Collections.emptyList();
                        if (args.length == 1) {
                            suggestions.addAll(List.of("actionbar", "bossbar", "xp"));
                        }
                    }
                    case "addtime" -> {
                        if (!player.hasPermission("aimtimer.addtime")) return Collections.emptyList();
                        if (args.length == 1) {
                            suggestions.addAll(List.of("actionbar", "bossbar", "xp"));
                        } else if (args.length == 2) {
                            suggestions.addAll(List.of("30", "60", "120"));
                        }
                    }
                    case "removetime" -> {
                        if (!player.hasPermission("aimtimer.removetime")) return Collections.emptyList();
                        if (args.length == 1) {
                            suggestions.addAll(List.of("actionbar", "bossbar", "xp"));
                        } else if (args.length == 2) {
                            suggestions.addAll(List.of("30", "60", "120"));
                        }
                    }

                    // Reload takes no arguments, so a player with permission gets the empty
                    // suggestion list.
                    case "reloadtimer" -> {
                        if (!player.hasPermission("aimtimer.reload")) return Collections.emptyList();

                    }
                }
                // A command name that matches no case also returns this empty list.
                return suggestions;
            }
            return Collections.emptyList();
        }
    }

    /**
     * Builds the countdown text and drops leading zero units: 3725 gives 1:02:05, 125 gives 02:05
     * and 45 gives 45.
     */
    private String formatTime(int totalSeconds) {
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;

        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        } else if (minutes > 0) {
            return String.format("%02d:%02d", minutes, seconds);
        } else {
            return String.format("%02d", seconds);
        }
    }

    /**
     * Starts or restarts the countdown for one location; an unknown location starts nothing. The
     * text comes from customText, or from the message key when customText is null or blank, and
     * each tick replaces %timer% in it with the formatted seconds left.
     */
    public void startTimer(String location, int seconds, String customText) {
        String defaultMessage = getMessage("message");

        String finalMessage = (customText == null || customText.trim().isEmpty()) ? defaultMessage : customText;

        // getMessage has already translated the default text, so this pass mainly converts & codes
        // typed in a custom message.
        String messageTemplate = ChatColor.translateAlternateColorCodes('&', finalMessage);

        if (location.equalsIgnoreCase("actionbar")) {
            // Starting a timer that is already running cancels its old task, so each location has
            // at most one countdown.
            if (actionBarTaskId != -1) Bukkit.getScheduler().cancelTask(actionBarTaskId);
            actionBarTimeLeft = seconds;
            // runTaskTimer with delay 0 and period 20 ticks runs the first tick at once and then
            // about once a second. With seconds 3 the bar shows 03, 02, 01, and the fourth run
            // stops the timer; zero or negative seconds stop it on the first run.
            actionBarTaskId = new BukkitRunnable() {
                @Override
                public void run() {
                    if (actionBarTimeLeft <= 0) {
                        stopTimer("actionbar");
                        return;
                    }
                    String formatted = messageTemplate.replace("%timer%", formatTime(actionBarTimeLeft));
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(formatted));
                    }
                    actionBarTimeLeft--;
                }
            }.runTaskTimer(this, 0L, 20L).getTaskId();

        } else if (location.equalsIgnoreCase("bossbar")) {
            if (bossBarTaskId != -1) Bukkit.getScheduler().cancelTask(bossBarTaskId);
            // The old bar is hidden from everyone before a new one replaces the field, so no
            // player is left with a stale bar.
            if (bossBar != null) bossBar.removeAll();

            bossBar = Bukkit.createBossBar("", BarColor.BLUE, BarStyle.SOLID);
            // Only players online at start are added, and the bar keeps that set of players.
            for (Player player : Bukkit.getOnlinePlayers()) bossBar.addPlayer(player);

            bossBarTimeLeft = seconds;
            bossBarTotalTime = seconds;
            bossBarTaskId = new BukkitRunnable() {
                @Override
                public void run() {
                    if (bossBarTimeLeft <= 0) {
                        stopTimer("bossbar");
                        return;
                    }
                    // Progress uses the seconds of this start as its total, so 30 left of 60 gives
                    // 0.5. After addTime the value can exceed 1, so it is clamped, since
                    // setProgress accepts only 0.0 to 1.0.
                    double progress = (double) bossBarTimeLeft / seconds;
                    progress = Math.max(0.0, Math.min(progress, 1.0));
                    String formatted = messageTemplate.replace("%timer%", formatTime(bossBarTimeLeft));
                    bossBar.setTitle(formatted);
                    bossBar.setProgress(progress);
                    bossBarTimeLeft--;
                }
            }.runTaskTimer(this, 0L, 20L).getTaskId();

        } else if (location.equalsIgnoreCase("xp")) {

            // Restarting leaves the saved snapshots in place, as the comment below explains.
            if (xpTaskId != -1) Bukkit.getScheduler().cancelTask(xpTaskId);
            xpTimeLeft = seconds;
            xpTotalTime = seconds;
            // The XP bar and level are saved once per player: a second start keeps the snapshot
            // of the first, and players who join later are saved on their first tick. stopTimer
            // restores only the players found in these maps.
            for (Player player : Bukkit.getOnlinePlayers()) {
                originalXp.putIfAbsent(player.getUniqueId(), player.getExp());
                originalLevel.putIfAbsent(player.getUniqueId(), player.getLevel());
            }

            xpTaskId = new BukkitRunnable() {
                @Override
                public void run() {
                    if (xpTimeLeft <= 0) {
                        stopTimer("xp");
                        return;
                    }
                    // With 120 total and 30 left the bar is one quarter full. The level is forced
                    // to 0 each tick so that only the bar shows the countdown.
                    float progress = (float) xpTimeLeft / xpTotalTime;
                    progress = Math.max(0.0f, Math.min(progress, 1.0f));
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        originalXp.putIfAbsent(player.getUniqueId(), player.getExp());
                        originalLevel.putIfAbsent(player.getUniqueId(), player.getLevel());
                        player.setExp(progress);
                        player.setLevel(0);
                    }
                    xpTimeLeft--;
                }
            }.runTaskTimer(this, 0L, 20L).getTaskId();
        }
    }

    /**
     * Cancels one location's task and undoes what it changed; an unknown or idle location does
     * nothing.
     */
    public void stopTimer(String location) {
        if (location.equalsIgnoreCase("actionbar") && actionBarTaskId != -1) {
            Bukkit.getScheduler().cancelTask(actionBarTaskId);
            actionBarTaskId = -1;
        } else if (location.equalsIgnoreCase("bossbar") && bossBarTaskId != -1) {
            Bukkit.getScheduler().cancelTask(bossBarTaskId);
            bossBarTaskId = -1;
            // Setting the field to null means the next bossbar start creates a fresh bar.
            if (bossBar != null) {
                bossBar.removeAll();
                bossBar = null;
            }
        } else if (location.equalsIgnoreCase("xp") && xpTaskId != -1) {
            Bukkit.getScheduler().cancelTask(xpTaskId);
            xpTaskId = -1;
            // Only online players are restored; the maps are then cleared, which discards the
            // snapshots of players who are offline.
            for (Player player : Bukkit.getOnlinePlayers()) {
                UUID uuid = player.getUniqueId();
                if (originalXp.containsKey(uuid)) player.setExp(originalXp.get(uuid));
                if (originalLevel.containsKey(uuid)) player.setLevel(originalLevel.get(uuid));
            }
            originalXp.clear();
            originalLevel.clear();
        }
    }

    /**
     * Extends a running countdown and ignores an idle or unknown location. Integer.parseInt in
     * AddTimeCommand accepts a minus sign, so seconds may be negative here.
     */
    public void addTime(String location, int seconds) {
        if (location.equalsIgnoreCase("actionbar") && actionBarTaskId != -1) {
            actionBarTimeLeft += seconds;
        } else if (location.equalsIgnoreCase("bossbar") && bossBarTaskId != -1) {
            bossBarTimeLeft += seconds;
            // bossBarTotalTime is not raised, so 30 left of 60 plus 60 gives 90/60. That value is
            // clamped to a full bar until the count falls below 60 again.
            double progress = (double) bossBarTimeLeft / bossBarTotalTime;
            progress = Math.max(0.0, Math.min(progress, 1.0));
            bossBar.setProgress(progress);

            // The title already shows a time in place of %timer%; the task rewrites the title and
            // progress from its own template on its next tick.
            String title = bossBar.getTitle();
            String defaultMessage = getMessage("message");
            String usedMessage = (title == null || title.trim().isEmpty()) ? defaultMessage : title;

            String formatted = ChatColor.translateAlternateColorCodes('&',
                    usedMessage.replace("%timer%", formatTime(bossBarTimeLeft)));
            bossBar.setTitle(formatted);
        } else if (location.equalsIgnoreCase("xp") && xpTaskId != -1) {
            // Raising both values moves the bar toward full without a jump: 40 left of 100 (0.4)
            // plus 20 gives 60 of 120 (0.5).
            xpTimeLeft += seconds;
            xpTotalTime += seconds;
        }
    }

    /**
     * Shortens a running countdown but never below 0, so removing more than is left makes the next
     * tick stop that timer. Totals stay unchanged, so the bars simply drop.
     */
    public void removeTime(String location, int seconds) {
        if (location.equalsIgnoreCase("actionbar") && actionBarTaskId != -1) {
            actionBarTimeLeft = Math.max(0, actionBarTimeLeft - seconds);
        } else if (location.equalsIgnoreCase("bossbar") && bossBarTaskId != -1) {
            bossBarTimeLeft = Math.max(0, bossBarTimeLeft - seconds);
        } else if (location.equalsIgnoreCase("xp") && xpTaskId != -1) {
            xpTimeLeft = Math.max(0, xpTimeLeft - seconds);
        }
    }


    /**
     * Handles /starttimer <location> <seconds> [text]. Returning false also makes Bukkit send the
     * command's usage line from the plugin descriptor.
     */
    private record StartTimerCommand(AimTimer plugin) implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!sender.hasPermission("aimtimer.start")) {
                sender.sendMessage(plugin.getMessage("no-permission"));
                return false;
            }

            if (args.length < 2) {
                sender.sendMessage(plugin.getMessage("start-usage"));
                return false;
            }

            String location = args[0];
            if (!location.equalsIgnoreCase("actionbar") && !location.equalsIgnoreCase("bossbar") && !location.equalsIgnoreCase("xp")) {
                sender.sendMessage(plugin.getMessage("start-invalid-location"));
                return false;
            }

            try {
                int time = Integer.parseInt(args[1]);
         
                // Every word after the seconds is joined with single spaces into the custom
                // message, for example "Round ends %timer%".
                String customMessage = args.length > 2 ? String.join(" ", Arrays.copyOfRange(args, 2, args.length)) : null;

                // The timer starts before the success message is sent, and a bad number changes no
                // timer because parseInt throws first.
                plugin.startTimer(location, time, customMessage);

                String successMsg = plugin.getMessage("start-success")
                        .replace("%location%", location)
                        .replace("%seconds%", String.valueOf(time));
                sender.sendMessage(successMsg);
                return true;
            } catch (NumberFormatException e) {
                sender.sendMessage(plugin.getMessage("start-invalid-time"));
                return false;
            }
        }
    }

    /**
     * Handles /stoptimer <location>. The location is passed on unchecked, so an unknown name
     * reaches stopTimer, which ignores it, and the success message is still sent.
     */
    private record StopTimerCommand(AimTimer plugin) implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!sender.hasPermission("aimtimer.stop")) {
                sender.sendMessage(plugin.getMessage("no-permission"));
                return false;
            }
            if (args.length != 1) {
                sender.sendMessage(plugin.getMessage("stop-usage"));
                return false;
            }
            String location = args[0];
            plugin.stopTimer(location);
            String msg = plugin.getMessage("stop-success").replace("%location%", location);
            sender.sendMessage(msg);
            return true;
        }
    }



    /**
     * Handles /addtime <location> <seconds>. As with stop, the success message is sent even when
     * no timer runs at that location.
     */
    private record AddTimeCommand(AimTimer plugin) implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!sender.hasPermission("aimtimer.addtime")) {
                sender.sendMessage(plugin.getMessage("no-permission"));
                return false;
            }
            if (args.length != 2) {
                sender.sendMessage(plugin.getMessage("addtime-usage"));
                return false;
            }
            try {
                plugin.addTime(args[0], Integer.parseInt(args[1]));
                sender.sendMessage(plugin.getMessage("addtime-success"));
                return true;
            } catch (NumberFormatException e) {
                sender.sendMessage(plugin.getMessage("addtime-invalid-time"));
                return false;
            }
        }
    }

    /**
     * Handles /removetime <location> <seconds>, with the same argument rules as /addtime.
     */
    private record RemoveTimeCommand(AimTimer plugin) implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!sender.hasPermission("aimtimer.removetime")) {
                sender.sendMessage(plugin.getMessage("no-permission"));
                return false;
            }
            if (args.length != 2) {
                sender.sendMessage(plugin.getMessage("removetime-usage"));
                return false;
            }
            try {
                plugin.removeTime(args[0], Integer.parseInt(args[1]));
                sender.sendMessage(plugin.getMessage("removetime-success"));
                return true;
            } catch (NumberFormatException e) {
                sender.sendMessage(plugin.getMessage("removetime-invalid-time"));
                return false;
            }
        }
    }

    /**
     * Handles /reloadtimer, which takes no arguments.
     */
    private record ReloadTimerCommand(AimTimer plugin) implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!sender.hasPermission("aimtimer.reload")) {
                sender.sendMessage(plugin.getMessage("no-permission"));
                return false;
            }
            if (args.length > 0) {
                sender.sendMessage("Uso: /reloadtimer");
                return false;
            }

            // The config is reloaded first so that loadLanguage reads the new lang code; running
            // timers keep the text captured when they started.
            plugin.reloadConfig();
            plugin.loadLanguage();

            sender.sendMessage(plugin.getMessage("reload-success"));
            return true;
        }
    }
}
