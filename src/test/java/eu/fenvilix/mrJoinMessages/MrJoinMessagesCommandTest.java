/*
 * Checks the /mjm command: its help page, reload, the test subcommands, permission and console
 * refusals, and tab completion. Commands are run as player bob with "as bob", and each reply comes
 * back in the output as a "[bob]" line. Permissions are given when bob joins, as the words after
 * his name.
 */
package eu.fenvilix.mrJoinMessages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MrJoinMessagesCommandTest {

    /**
     * bob joins with the permission for each of the five test types.
     */
    private static final String ALL_TESTS = "join bob mjm.command.test.Join mjm.command.test.Leave mjm.command.test.Welcome"
            + " mjm.command.test.Title mjm.command.test.Sound";
    private static final String NO_PERMISSION = "[bob] " + ColorSystem.colorize("&8[&aMrJoinMessages&8] &cYou do not have permission to do that.");

    @TempDir
    Path folder;

    @Test
    void helpPage() throws Exception {
        try (TestServer test = new TestServer(folder)) {
            test.run("join bob");
            // The heading is a gradient title followed by the page count 1/1.
            String heading = "[bob] " + ColorSystem.colorize("{#FB0000>}&lMrJoinMessages 2.8{#FD6767<} &a1/&c1");
            // mjm alone and mjm help give the same page heading.
            assertTrue(test.run("as bob mjm").contains(heading));
            String help = test.run("as bob mjm help");
            assertTrue(help.contains(heading));
            assertTrue(help.contains("[bob] " + ColorSystem.colorize(" &8&l➣ &a/mjm reload &8- &7Reload plugin configuration.")));
        }
    }

    @Test
    void reloadReadsBothFilesFromDisk() throws Exception {
        try (TestServer test = new TestServer(folder)) {
            // The vip group permission only matters once the config is switched to GROUP below.
            test.run(ALL_TESTS + " mjm.command.reload mjm.group.vip");
            Path messages = new File(test.dataFolder, "new_messages.yml").toPath();
            Files.writeString(messages, Files.readString(messages).replace("The configuration has been reloaded.", "Reloaded!"));
            Path config = new File(test.dataFolder, "config.yml").toPath();
            // replaceFirst changes only the first Type line; the VIP join text expected after the
            // reload shows that this is the join-leave type.
            Files.writeString(config, Files.readString(config).replaceFirst("Type: NORMAL", "Type: GROUP"));

            // The reply carries the edited text, so new_messages.yml was read again.
            assertEquals("[bob] " + ColorSystem.colorize("&8[&aMrJoinMessages&8] &aReloaded!") + System.lineSeparator(), test.run("as bob mjm reload"));
            assertEquals("[bob] " + ColorSystem.colorize("{#FFD700}VIP &fbob &7joined the game") + System.lineSeparator(), test.run("as bob mjm test Join"));
        }
    }

    @Test
    void testSendsEachTypeToTheSender() throws Exception {
        try (TestServer test = new TestServer(folder)) {
            test.run(ALL_TESTS);
            assertEquals("[bob] " + ColorSystem.colorize("&8[&a+&8] &7bob") + System.lineSeparator(), test.run("as bob mjm test Join"));
            assertEquals("[bob] " + ColorSystem.colorize("&8[&c-&8] &7bob") + System.lineSeparator(), test.run("as bob mjm test Leave"));
            String welcome = test.run("as bob mjm test Welcome");
            assertTrue(welcome.endsWith("[bob] " + ColorSystem.colorize("&7Have fun, &abob&7!") + System.lineSeparator()));
            // The welcome test prints both welcome lines at once, with no delay as there is on a
            // join.
            assertEquals(2, welcome.lines().count());
            assertEquals("[bob] title: §aWelcome | subtitle: §7bob" + System.lineSeparator(), test.run("as bob mjm test Title"));
            // The untouched config gives volume and pitch 1.0.
            assertEquals("[bob] sound: ENTITY_PLAYER_LEVELUP volume 1.0 pitch 1.0" + System.lineSeparator(), test.run("as bob mjm test Sound"));
        }
    }

    @Test
    void testAloneGivesTheUsageLine() throws Exception {
        try (TestServer test = new TestServer(folder)) {
            test.run("join bob");
            assertEquals("[bob] " + ColorSystem.colorize("&8[&aMrJoinMessages&8] &7Usage: &a/mjm test &7(Join/Leave/Welcome/Title)")
                    + System.lineSeparator(), test.run("as bob mjm test"));
        }
    }

    @Test
    void missingPermissionGivesTheNoPermissionText() throws Exception {
        try (TestServer test = new TestServer(folder)) {
            test.run("join bob");
            // Passing args as the assertion's message names the subcommand that failed.
            for (String args : new String[] {"reload", "test Join", "test Leave", "test Welcome", "test Title", "test Sound"}) {
                assertEquals(NO_PERMISSION + System.lineSeparator(), test.run("as bob mjm " + args), args);
            }
        }
    }

    @Test
    void consoleIsRefused() throws Exception {
        try (TestServer test = new TestServer(folder)) {
            // A console line without "as" is refused, even for reload.
            assertEquals(ColorSystem.colorize("&8[&aMrJoinMessages&8] &cOnly a player can use this command.") + System.lineSeparator(),
                    test.run("mjm reload"));
        }
    }

    @Test
    void tabCompletion() throws Exception {
        try (TestServer test = new TestServer(folder)) {
            test.run("join bob");
            // The trailing space makes an empty last argument, which is offered both subcommands.
            assertEquals("[bob] completions: reload, test" + System.lineSeparator(), test.run("tab bob mjm "));
            // The list holds all five types, not just those starting with J.
            assertEquals("[bob] completions: Join, Leave, Welcome, Title, Sound" + System.lineSeparator(), test.run("tab bob mjm test J"));
        }
    }
}
