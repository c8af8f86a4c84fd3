package com.welvovik.meteobelgique;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import weatherservice.WeatherService;

/** Test helpers: the weather service stand-in, and waiting for what the network brings. */
public class Service {
    public static void start() throws Exception {
        WeatherService.start();
    }

    /** Runs the main looper, its clock going on, until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // the view is not there yet
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
