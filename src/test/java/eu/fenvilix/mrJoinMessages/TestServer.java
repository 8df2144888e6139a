package eu.fenvilix.mrJoinMessages;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.StandInServer;

/**
 * The stand-in server with the plug-in loaded from the test class path into a temporary folder, and what its
 * console and players were sent.
 */
class TestServer implements AutoCloseable {

    /** The update check asks a closed port on this machine, unless a test points it elsewhere. */
    static final String CLOSED_PORT = "http://127.0.0.1:1/";

    static {
        System.setProperty("mrjoinmessages.download-url", CLOSED_PORT);
    }

    final File dataFolder;
    final StandInServer server;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    TestServer(Path folder, String... configEdits) throws IOException {
        this(folder, false, configEdits);
    }

    /** Starts with the bundled config.yml, after each pair of edits (text, replacement) was made to it. */
    TestServer(Path folder, boolean placeholderApi, String... configEdits) throws IOException {
        dataFolder = folder.resolve("plugins/MrJoinMessages").toFile();
        if (configEdits.length > 0) {
            String config = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
            for (int i = 0; i < configEdits.length; i += 2) {
                config = config.replace(configEdits[i], configEdits[i + 1]);
            }
            dataFolder.mkdirs();
            Files.writeString(new File(dataFolder, "config.yml").toPath(), config);
        }
        server = new StandInServer(folder.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8), placeholderApi);
        server.load(getClass().getClassLoader());
        // The update check answers in the background: its line is awaited, so that it is not mixed into a test's output.
        awaitOutput("latest version", "New version", "Error checking for updates");
    }

    String output() {
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Runs a console line and gives what it printed. */
    String run(String line) {
        int start = output().length();
        server.runLine(line);
        return output().substring(start);
    }

    /** Waits up to five seconds for one of the texts to be printed. */
    boolean awaitOutput(String... texts) {
        for (int i = 0; i < 100; i++) {
            for (String text : texts) {
                if (output().contains(text)) {
                    return true;
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    @Override
    public void close() {
        server.stop();
    }
}
