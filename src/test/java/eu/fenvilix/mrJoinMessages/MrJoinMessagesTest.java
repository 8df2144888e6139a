/*
 * Checks the plug-in's start, stop and update check on a TestServer. On start it writes config.yml
 * and new_messages.yml, keeps an existing config while adding Sound-Settings, and registers the
 * mjm command. The update test serves a download page from a local HTTP server, whose text is
 * changed between server starts, and awaits the matching console line.
 */
package eu.fenvilix.mrJoinMessages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MrJoinMessagesTest {

    @TempDir
    Path folder;

    @Test
    void startWritesBothFilesAndRegistersTheCommand() throws Exception {
        try (TestServer test = new TestServer(folder)) {
            assertTrue(new File(test.dataFolder, "new_messages.yml").isFile());
            YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(test.dataFolder, "config.yml"));
            assertEquals("NORMAL", config.getString("Join-Leave.Type"));
            // getDouble's default of 0 makes a missing key fail the check instead of passing as
            // 1.0.
            assertEquals(1.0, config.getDouble("Sound-Settings.PITCH", 0));
            assertEquals(1.0, config.getDouble("Sound-Settings.VOLUME", 0));
            assertTrue(test.output().contains(ColorSystem.colorize("&8[&aMrJoinMessages&8] &aPlugin has ben succesfully loaded!")));
            assertInstanceOf(MrJoinMessagesCommand.class, MrJoinMessages.getInstance().getCommand("mjm").getExecutor());
        }
    }

    @Test
    void startKeepsAnExistingConfigAndAddsTheMissingSoundSettings() throws Exception {
        // The edited config is written before start, so RANDOM must survive and Sound-Settings
        // must be added to it.
        try (TestServer test = new TestServer(folder, "Type: NORMAL", "Type: RANDOM")) {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(test.dataFolder, "config.yml"));
            assertEquals("RANDOM", config.getString("Join-Leave.Type"));
            assertEquals(1.0, config.getDouble("Sound-Settings.VOLUME", 0));
        }
    }

    @Test
    void stopSaysThePluginIsDisabled() throws Exception {
        // close stops the server, and the output stays readable after it.
        TestServer test = new TestServer(folder);
        test.close();
        assertTrue(test.output().contains(ColorSystem.colorize("&8[&aMrJoinMessages&8] &cPlugin has been disabled.") + System.lineSeparator()));
    }

    @Test
    void updateCheckReportsLatestNewOrError() throws Exception {
        // A one-element array lets the handler lambda see each new page text set below.
        String[] page = {""};
        // Port 0 lets the system choose a free port, read back with getAddress.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = page[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        // Points the update check at the local server in place of the closed port set by
        // TestServer's static block.
        System.setProperty("mrjoinmessages.download-url", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        try {
            // A page whose only jar is 3.1 counts as the latest version.
            page[0] = "<a href=\"MrJoinMessages-3.1.jar\">MrJoinMessages-3.1.jar</a>";
            try (TestServer test = new TestServer(folder)) {
                assertTrue(test.awaitOutput(ColorSystem.colorize("&8[&aMrJoinMessages&8] &aYou are running the latest version of the plugin.")));
            }
            page[0] = "<a href=\"MrJoinMessages-3.2.jar\">MrJoinMessages-3.2.jar</a>";
            try (TestServer test = new TestServer(folder)) {
                assertTrue(test.awaitOutput(ColorSystem.colorize("&8[&aMrJoinMessages&8] &eNew version 3.2 is available at ")));
            }
            // With two links the higher one, 3.10, is reported rather than the first.
            page[0] = "<a href=\"MrJoinMessages-3.1.jar\">MrJoinMessages-3.1.jar</a> <a href=\"MrJoinMessages-3.10.jar\">MrJoinMessages-3.10.jar</a>";
            try (TestServer test = new TestServer(folder)) {
                assertTrue(test.awaitOutput(ColorSystem.colorize("&8[&aMrJoinMessages&8] &eNew version 3.10 is available at ")));
            }
            // With the HTTP server stopped the request fails, which gives the error line.
            http.stop(0);
            try (TestServer test = new TestServer(folder)) {
                assertTrue(test.awaitOutput(ColorSystem.colorize("&cError checking for updates: ")));
            }
        } finally {
            http.stop(0);
            // Restores the closed port, so later tests do not reach the stopped server.
            System.setProperty("mrjoinmessages.download-url", TestServer.CLOSED_PORT);
        }
    }
}
