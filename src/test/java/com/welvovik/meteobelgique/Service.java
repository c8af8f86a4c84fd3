package com.welvovik.meteobelgique;

import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import weatherservice.WeatherService;

/** Test helpers: the weather service stand-in, and waiting for what the network brings. */
public class Service {
    /**
     * Read once when the class loads; restoreData puts back this value after dataWith has changed
     * it.
     */
    private static final String DATA = System.getProperty("weather.data");

    public static void start() throws Exception {
        WeatherService.start();
    }

    /** Points the service at a folder that holds only the given file, or nothing. */
    public static void dataWith(String name, String json) throws Exception {
        // Each call makes a new folder, so files from an earlier call are never seen. A null name
        // leaves it empty.
        Path dir = Files.createTempDirectory("weather");
        if (name != null) {
            Files.write(dir.resolve(name), json.getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty("weather.data", dir.toString());
    }

    public static void restoreData() {
        System.setProperty("weather.data", DATA);
    }

    /** Runs the main looper, its clock going on, for the given time. */
    public static void runFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Each pass idles the looper for 50 ms of its clock without sleeping. The loop is
            // bounded by wall-clock time, so the looper's clock can run well ahead of ms.
            waitFor(() -> true);
        }
    }

    /** Runs the main looper, its clock going on, until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The condition is checked only after an idle, so even one that already holds costs
            // one 50 ms step.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // the view is not there yet
            }
            // Gives background threads time between checks. A checked exception from the condition
            // is not caught and ends the wait.
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
