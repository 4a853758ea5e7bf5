/*
 * Drives the plug-in end to end: each test builds a server over a fresh temporary folder with
 * Steve online, sends command lines as the console or a player, steps the scheduler tick by tick,
 * and checks the lines printed to System.out. Every sender prints into the captured buffer, and
 * shown() drains it, so each helper returns only what its own step printed.
 */
package org.sellelin.aimTimer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test loads the plug-in in the stand-in server, types commands and advances ticks by hand,
 * then reads what the players and the console were shown.
 */
class AimTimerTest {

    /**
     * Kept so that restoreOut can put back the real stream after each test swaps in the buffer.
     */
    private static final PrintStream STANDARD_OUT = System.out;

    /**
     * JUnit gives each test a new empty folder, so files copied or edited by one test never reach
     * another.
     */
    @TempDir
    File folder;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Made as op, so the console passes every permission check.
     */
    private final CommandSender console = new CommandSender("Console", true);
    /**
     * Level 30 with the bar half full are the values the XP tests expect to get back; not op until
     * a test calls setOp.
     */
    private final Player steve = new Player("Steve", 30, 0.5f);
    /**
     * Kept mutable so that a test can add a player while a timer runs.
     */
    private final List<Player> online = new ArrayList<>(List.of(steve));
    private Server server;

    @BeforeEach
    void enable() throws Exception {
        // Redirected before the Server is built so that output printed during onEnable is captured
        // as well.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        // The constructor loads plugin.yml, creates the plug-in and calls onEnable, so each test
        // starts from a freshly enabled plug-in.
        server = new Server(folder, online);
    }

    @AfterEach
    void restoreOut() {
        System.setOut(STANDARD_OUT);
    }

    /**
     * Reads everything printed since the previous call and empties the buffer.
     */
    private String shown() {
        String text = out.toString(StandardCharsets.UTF_8);
        out.reset();
        return text;
    }

    private String console(String line) {
        server.dispatch(console, line);
        return shown();
    }

    /**
     * The assertions count 20 ticks as one second of a countdown.
     */
    private String tick(int ticks) {
        server.tick(ticks);
        return shown();
    }

    /**
     * The target folder must already exist; the copying done on enable creates lang/.
     */
    private void write(String path, String text) throws Exception {
        Files.writeString(new File(folder, "plugins/AimTimer/" + path).toPath(), text);
    }

    @Test
    void enableCopiesTheFilesAndKeepsAnEditedOne() throws Exception {
        for (String path : List.of("config.yml", "lang/es.yml", "lang/en.yml")) {
            assertTrue(new File(folder, "plugins/AimTimer/" + path).isFile(), path);
        }
        write("lang/es.yml", "message: \"Editado %timer%\"\n");
        // Enabling again over the same folder must leave the edited es.yml in place rather than
        // copy the default over it.
        server = new Server(folder, List.of(steve));

        console("starttimer actionbar 5");
        // A 5-second timer shows as 05 on its first tick.
        assertTrue(tick(1).contains("[Steve] action bar: Editado 05"));
        // A key the edited file lacks is named instead of answered.
        assertTrue(console("stoptimer actionbar").contains("Mensaje no definido: stop-success"));
    }

    @Test
    void actionBarCountsDownAndEnds() {
        assertTrue(console("starttimer actionbar 3 &bQuedan %timer%")
                .contains("[Console] Temporizador iniciado en actionbar durante 3 segundos."));
        assertTrue(tick(1).contains("[Steve] action bar: Quedan 03"));
        // One second is taken off every 20 ticks: 3 shows on tick 1, 2 on tick 21 and 1 on tick
        // 41.
        assertTrue(tick(20).contains("[Steve] action bar: Quedan 02"));
        assertTrue(tick(20).contains("[Steve] action bar: Quedan 01"));
        // Nothing at all is printed once the countdown has ended.
        assertEquals("", tick(60));
    }

    @Test
    void bossBarShowsTitleAndProgressAndIsRemoved() {
        console("starttimer bossbar 4");
        String first = tick(1);
        assertTrue(first.contains("[Steve] boss bar title: Tiempo restante: 04"));
        assertTrue(first.contains("[Steve] boss bar progress: 1.0"));
        // Progress is remaining over total: 4/4 gives 1.0, and 3/4 gives 0.75 a second later.
        assertTrue(tick(20).contains("[Steve] boss bar progress: 0.75"));
        // endsWith checks that the removal is the last thing printed.
        assertTrue(tick(60).endsWith("[Steve] boss bar removed\n"));
    }

    @Test
    void xpBarCountsDownAndGivesTheLevelBack() {
        console("starttimer xp 2");
        assertTrue(tick(1).contains("[Steve] XP bar: 1.0"));
        // While the timer runs, the level is set to 0 and the bar shows the fraction of time left.
        assertEquals(0, steve.getLevel());
        // A second start keeps the level saved by the first, and a player who joins is saved too.
        console("starttimer xp 2");
        Player alex = new Player("Alex", 5, 0.25f);
        online.add(alex);
        // After the restart, one of its two seconds is left, so the bar reads 0.5.
        assertTrue(tick(21).contains("[Steve] XP bar: 0.5"));
        tick(20);
        // Steve gets back 30 and 0.5, the values saved by the first start, not the 0 and 1.0 shown
        // during it.
        assertEquals(30, steve.getLevel());
        assertEquals(0.5f, steve.getExp());
        assertEquals(5, alex.getLevel());
        assertEquals(0.25f, alex.getExp());
    }

    @Test
    void stopTimerEndsTheTimer() {
        console("starttimer xp 60");
        console("starttimer bossbar 60");
        tick(1);
        assertTrue(console("stoptimer xp").contains("[Console] Temporizador de xp detenido."));
        // Stopping gives the level back at once, without waiting for a tick.
        assertEquals(30, steve.getLevel());
        assertTrue(console("stoptimer bossbar").contains("[Steve] boss bar removed"));
        // Silence over 40 ticks shows that both tasks were cancelled.
        assertEquals("", tick(40));
    }

    @Test
    void addTimeRescalesTheXpBarAndRetitlesTheBossBar() {
        console("starttimer xp 2");
        tick(1);
        assertTrue(console("addtime xp 2").contains("[Console] Tiempo añadido."));
        // 3 seconds left of 4 in all.
        assertTrue(tick(20).contains("[Steve] XP bar: 0.75"));

        console("starttimer bossbar 10");
        // 10 + 5 retitles the boss bar to 15 at once, before any tick.
        assertTrue(console("addtime bossbar 5").contains("[Steve] boss bar title: Tiempo restante: 15"));
    }

    @Test
    void removeTimeNeverGoesBelowZero() {
        console("starttimer actionbar 5");
        tick(1);
        assertTrue(console("removetime actionbar 10").contains("[Console] Tiempo quitado."));
        console("addtime actionbar 3");
        // Removing 10 of 5 leaves 0 rather than -5, so adding 3 gives 03; without the floor it
        // would give -2.
        assertTrue(tick(20).contains("[Steve] action bar: Tiempo restante: 03"));
    }

    @Test
    void reloadSwitchesTheLanguageAndFallsBackToSpanish() throws Exception {
        write("config.yml", "lang: en\n");
        assertTrue(console("reloadtimer").contains("[Console] Configuration reloaded."));

        write("config.yml", "lang: fr\n");
        // A language with no file, fr here, answers in Spanish.
        assertTrue(console("reloadtimer").contains("[Console] Configuración recargada."));
    }

    @Test
    void tabCompletionIsForPlayersWithThePermission() {
        // Steve is not op, so nothing is offered.
        assertEquals(List.of(), server.tabComplete(steve, "starttimer "));
        steve.setOp(true);
        assertEquals(List.of("actionbar", "bossbar", "xp"), server.tabComplete(steve, "starttimer "));
        assertEquals(List.of("60", "120", "300"), server.tabComplete(steve, "starttimer xp "));
        // A partly typed message is completed with the %timer% placeholder appended.
        assertEquals(List.of("Quedan %timer%"), server.tabComplete(steve, "starttimer actionbar 60 Quedan"));
        assertEquals(List.of(), server.tabComplete(steve, "starttimer actionbar 60 %timer%"));
        // removetime offers smaller amounts than starttimer.
        assertEquals(List.of("30", "60", "120"), server.tabComplete(steve, "removetime xp "));
        // The console is op yet gets nothing, since completions are for players only.
        assertEquals(List.of(), server.tabComplete(console, "starttimer "));
    }

    @Test
    void disableCancelsTheTimersAndRemovesTheBossBar() {
        console("starttimer actionbar 60");
        console("starttimer bossbar 60");
        console("starttimer xp 60");
        tick(1);
        server.stop();
        // stop calls onDisable directly, so the buffer is read with shown().
        assertTrue(shown().contains("[Steve] boss bar removed"));
        assertEquals(30, steve.getLevel());
        assertEquals("", tick(40));
    }

    @Test
    void errorsAreAnsweredFromTheLanguageFile() {
        for (String line : List.of("starttimer xp 5", "stoptimer xp", "addtime xp 5", "removetime xp 5", "reloadtimer")) {
            server.dispatch(steve, line);
            // Exactly one line, the permission message, is expected; any other output fails the
            // equality.
            assertEquals("[Steve] No tienes permiso para usar este comando.\n", shown(), line);
        }
        assertTrue(console("starttimer xp").contains("Uso: /starttimer"));
        assertTrue(console("stoptimer").contains("Uso: /stoptimer"));
        assertTrue(console("addtime xp").contains("Uso: /addtime"));
        // Too many arguments gives the usage line just as too few does.
        assertTrue(console("removetime xp 5 5").contains("Uso: /removetime"));
        assertTrue(console("reloadtimer now").contains("Uso: /reloadtimer"));
        assertTrue(console("starttimer chat 10").contains("Ubicación no válida"));
        assertTrue(console("starttimer xp diez").contains("El tiempo debe ser un número entero."));
        assertTrue(console("addtime xp diez").contains("El tiempo debe ser un número entero."));
        assertTrue(console("removetime xp diez").contains("El tiempo debe ser un número entero."));
    }

    @Test
    void timeIsShownAsSecondsMinutesOrHours() {
        console("starttimer actionbar 3725 %timer%");
        // 3725 seconds are 1 h 2 min 5 s, shown as 1:02:05.
        assertTrue(tick(1).contains("[Steve] action bar: 1:02:05"));
        console("starttimer actionbar 125 %timer%");
        // 125 seconds are under an hour, so no hour field is shown: 02:05.
        assertTrue(tick(1).contains("[Steve] action bar: 02:05"));
    }
}
