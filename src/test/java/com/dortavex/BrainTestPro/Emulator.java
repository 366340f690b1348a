package com.dortavex.BrainTestPro;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Test helper: starts a MIDlet of the suite in MicroEmulator's headless host inside the test JVM
 * (one per JVM: surefire forks a JVM for each test class), and the ad server stand-in from stubs/.
 */
public final class Emulator {

    private static File serverLog = new File("target/ad-server.log");

    /**
     * The emulator's messages since start: it reports each platformRequest as one.
     */
    private static StringBuffer messages = new StringBuffer();

    private Emulator() {
    }

    public static boolean opened(String url) {
        return messages.toString().contains("handle the following URL: " + url + "\n");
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
        Message.addListener((level, title, text, throwable) -> messages.append(text).append('\n'));
        Headless.main(new String[] { "--appclassloader", "system", "--device", device,
                "--propertiesjad", file.getPath(), midlet });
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
        waitForNoAdServer();
        Process server = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(serverLog).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        waitFor(() -> {
            if (!server.isAlive()) {
                throw new AssertionError("the ad server stand-in stopped: " + serverLog());
            }
            return listening();
        }, 60000);
        return server;
    }

    /**
     * Waits until the stand-in of the test class before, which may still be on its way out, has gone.
     */
    public static void waitForNoAdServer() throws Exception {
        waitFor(() -> !listening(), 10000);
    }

    private static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", 80)) {
            return true;
        } catch (IOException e) {
            return false;
        }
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
