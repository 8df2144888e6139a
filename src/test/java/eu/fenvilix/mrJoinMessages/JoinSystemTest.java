/*
 * Checks the join, leave, welcome, title and sound output of a player joining or quitting, driven
 * through console lines on a TestServer. Each test may start from the bundled config.yml with text
 * edits, so one setting can be changed at a time. Expected texts are built with
 * ColorSystem.colorize, so the tests do not depend on exact colour codes.
 */
package eu.fenvilix.mrJoinMessages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JoinSystemTest {

    /**
     * Matches the Type line just before Normal-Messages, so an edit changes the join-leave type
     * without touching the sound type.
     */
    private static final String JOIN_TYPE = "  Type: NORMAL\n  Normal-Messages:";
    private static final String SOUND_TYPE = "  Type: NORMAL\n  Normal-Sound:";

    /**
     * A fresh folder per test keeps one test's config.yml and new_messages.yml from carrying into
     * the next.
     */
    @TempDir
    Path folder;

    @Test
    void joinMessage() throws Exception {
        try (TestServer test = new TestServer(folder)) {
            String output = test.run("join alice");
            // The broadcast join text is the last line the join prints, after the player-directed
            // lines such as the title and sound.
            assertTrue(output.endsWith(ColorSystem.colorize("&8[&a+&8] &7alice") + System.lineSeparator()), output);
        }
    }

    @Test
    void leaveMessage() throws Exception {
        try (TestServer test = new TestServer(folder)) {
            test.run("join alice");
            assertEquals(ColorSystem.colorize("&8[&c-&8] &7alice") + System.lineSeparator(), test.run("quit alice"));
        }
    }

    @Test
    void welcomeLinesComeASecondLater() throws Exception {
        try (TestServer test = new TestServer(folder)) {
            String line = "[alice] " + ColorSystem.colorize("&7Have fun, &aalice&7!");
            // run returns only what was printed while the join ran, so the welcome line is not
            // there yet; awaitOutput then polls for up to five seconds.
            assertFalse(test.run("join alice").contains(line));
            assertTrue(test.awaitOutput(line));
            assertTrue(test.output().contains("[alice] " + ColorSystem.colorize("{#FB0000>}&lWelcome to the server{#FD6767<}")));
        }
    }

    @Test
    void welcomeTitle() throws Exception {
        try (TestServer test = new TestServer(folder)) {
            assertTrue(test.run("join alice").contains("[alice] title: §aWelcome | subtitle: §7alice"));
        }
    }

    @Test
    void welcomeSoundTakesVolumeAndPitchFromSoundSettings() throws Exception {
        // Inserts a Sound-Settings section before Welcome-Message, so the welcome sound takes
        // volume 0.5 and pitch 1.5 from it.
        try (TestServer test = new TestServer(folder, "Welcome-Message:", "Sound-Settings:\n  PITCH: 1.5\n  VOLUME: 0.5\nWelcome-Message:")) {
            assertTrue(test.run("join alice").contains("[alice] sound: ENTITY_PLAYER_LEVELUP volume 0.5 pitch 1.5"));
        }
    }

    @Test
    void randomPicksFromItsList() throws Exception {
        try (TestServer test = new TestServer(folder, JOIN_TYPE, "  Type: RANDOM\n  Normal-Messages:")) {
            Set<String> seen = new HashSet<>();
            for (int i = 0; i < 20; i++) {
                // reduce keeps the last line of the join output, which is the broadcast message.
                // Over 20 joins and quits the set must hold exactly the four listed texts, so both
                // entries of each list turn up and nothing else does.
                seen.add(test.run("join alice").lines().reduce((first, last) -> last).orElseThrow());
                seen.add(test.run("quit alice").trim());
            }
            assertEquals(Set.of(ColorSystem.colorize("&aalice &7has arrived."), ColorSystem.colorize("&aalice &7jumped into the server."),
                    ColorSystem.colorize("&calice &7has left."), ColorSystem.colorize("&calice &7went home.")), seen);
        }
    }

    @Test
    void groupTakesTheFirstGroupWhosePermissionThePlayerHolds() throws Exception {
        // Both the join-leave type and the sound type switch to GROUP.
        try (TestServer test = new TestServer(folder, JOIN_TYPE, "  Type: GROUP\n  Normal-Messages:",
                SOUND_TYPE, "  Type: GROUP\n  Normal-Sound:")) {
            // bob holds both group permissions and gets the VIP text and sound.
            String both = test.run("join bob mjm.group.member mjm.group.vip");
            assertTrue(both.contains(ColorSystem.colorize("{#FFD700}VIP &fbob &7joined the game")), both);
            assertTrue(both.contains("[bob] sound: UI_TOAST_CHALLENGE_COMPLETE"));
            String member = test.run("join carol mjm.group.member");
            assertTrue(member.contains(ColorSystem.colorize("&aMember &fcarol &7joined the game")));
            assertTrue(member.contains("[carol] sound: BLOCK_NOTE_BLOCK_PLING"));
            assertTrue(test.run("quit carol").contains(ColorSystem.colorize("&aMember &fcarol &7left the game")));

            // dave holds no group permission, so the server's default texts stay and no sound
            // plays.
            String none = test.run("join dave");
            assertTrue(none.endsWith("\ndave joined the game" + System.lineSeparator()), none);
            assertFalse(none.contains("sound:"));
            assertEquals("dave left the game" + System.lineSeparator(), test.run("quit dave"));
        }
    }

    @Test
    void disabledJoinLeaveKeepsTheDefaultTexts() throws Exception {
        // With Join-Leave disabled, the default texts that the join event carries are left
        // unchanged.
        try (TestServer test = new TestServer(folder, "Join-Leave:\n  Enabled: true", "Join-Leave:\n  Enabled: false")) {
            assertTrue(test.run("join alice").endsWith("\nalice joined the game" + System.lineSeparator()));
            assertEquals("alice left the game" + System.lineSeparator(), test.run("quit alice"));
        }
    }

    @Test
    void unknownSoundNameIsReportedToThePlayer() throws Exception {
        // An unknown sound name is sent to the joining player as a message.
        try (TestServer test = new TestServer(folder, "Normal-Sound: ENTITY_PLAYER_LEVELUP", "Normal-Sound: NO_SUCH_SOUND")) {
            assertTrue(test.run("join alice").contains("[alice] Invalid sound name: NO_SUCH_SOUND"));
        }
    }

    @Test
    void playerNamePlaceholderIsReplacedOnlyWithPlaceholderApi() throws Exception {
        // Swaps the [PlayerName] placeholder in the join text for %player_name%, which only
        // PlaceholderAPI fills in.
        String[] edit = {"&7[PlayerName]'", "&7%player_name%'"};
        try (TestServer test = new TestServer(folder, edit)) {
            assertTrue(test.run("join alice").contains(ColorSystem.colorize("&8[&a+&8] &7%player_name%")));
        }
        // The true flag starts the server with PlaceholderAPI, so %player_name% becomes alice.
        try (TestServer test = new TestServer(folder, true, edit)) {
            assertTrue(test.run("join alice").contains(ColorSystem.colorize("&8[&a+&8] &7alice")));
        }
    }
}
