package com.dortavex.BrainTestPro;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.microemu.app.Headless;

/**
 * Test helper: starts a MIDlet of the suite in MicroEmulator's headless host inside the test JVM
 * (one per JVM: surefire forks a JVM for each test class), and the ad server stand-in from stubs/.
 */
public final class Emulator {

    /**
     * What the JVM printed since start: the emulator reports each platformRequest there.
     */
    private static File serverLog = new File("target/ad-server.log");

    private static ByteArrayOutputStream output = new ByteArrayOutputStream();

    private Emulator() {
    }

    public static boolean opened(String url) {
        synchronized (output) {
            return output.toString().contains("handle the following URL: " + url);
        }
    }

    public static boolean destroyed(javax.microedition.midlet.MIDlet midlet) throws Exception {
        Field field = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        field.setAccessible(true);
        return field.getBoolean(midlet);
    }

    /**
     * Starts the MIDlet with the suite's JAD, each extra "Key: value" line replacing that key.
     */
    public static void start(String device, String midlet, String... jadLines) throws IOException {
        StringBuilder jad = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get("src/main/jad/BrainTestPro.jad"))) {
            boolean replaced = false;
            for (String extra : jadLines) {
                replaced |= line.startsWith(extra.substring(0, extra.indexOf(':') + 1));
            }
            if (!replaced) {
                jad.append(line).append('\n');
            }
        }
        for (String extra : jadLines) {
            jad.append(extra).append('\n');
        }
        File file = File.createTempFile("suite", ".jad");
        file.deleteOnExit();
        try (FileWriter out = new FileWriter(file)) {
            out.write(jad.toString());
        }
        System.setOut(recorded(System.out));
        System.setErr(recorded(System.err));
        Headless.main(new String[] { "--appclassloader", "system", "--device", device,
                "--propertiesjad", file.getPath(), midlet });
    }

    private static PrintStream recorded(final PrintStream console) {
        return new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                synchronized (output) {
                    output.write(b);
                }
            }
        }, true);
    }

    /**
     * Runs the ad server stand-in with these arguments (see stubs/AdServerStub.java); its log goes
     * to the file given by serverLog.
     */
    public static Process startAdServer(String... args) throws Exception {
        String[] command = new String[args.length + 2];
        command[0] = "java";
        command[1] = "stubs/AdServerStub.java";
        System.arraycopy(args, 0, command, 2, args.length);
        Process server = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(serverLog).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        waitFor(() -> {
            if (!server.isAlive()) {
                throw new AssertionError("the ad server stand-in stopped: " + serverLog());
            }
            try (Socket socket = new Socket("127.0.0.1", 80)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        }, 60000);
        return server;
    }

    public static String serverLog() throws IOException {
        return new String(Files.readAllBytes(serverLog.toPath()));
    }

    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    public static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
