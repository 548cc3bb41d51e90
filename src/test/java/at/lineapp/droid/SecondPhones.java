/*
 * Launches a separate SecondPhone process for tests that need a real peer. The child uses the same
 * java binary and classpath as the test JVM, so the stub classes resolve, and it is pinned to the
 * loopback interface for multicast. Nothing here stops the process; the caller holds it and must
 * end it.
 */
package at.lineapp.droid;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starts the second phone of stubs/ in a JVM of its own, on the loopback interface. */
public final class SecondPhones {

    private SecondPhones() {
    }

    /** The phone with the given arguments (--pair, --name NAME); what it prints goes to the log. */
    public static Process start(File log, String... args) throws IOException {
        // The interface is passed as a system property that the child reads at startup, before the
        // caller's own arguments.
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Dlineapp.multicast.interface=lo", "-cp", System.getProperty("java.class.path"), "at.lineapp.stubs.SecondPhone"));
        command.addAll(Arrays.asList(args));
        // Standard error is merged into standard output, so everything the child prints lands in
        // the one log file.
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
    }
}
