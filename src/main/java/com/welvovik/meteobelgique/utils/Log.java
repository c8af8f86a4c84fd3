package com.welvovik.meteobelgique.utils;

/**
 * One entry of the debug log that SuperLog keeps.
 */
public class Log {
    public long timestamp;
    public String content;

    /**
     * Holds the time and text of one entry as given.
     */
    public Log(long timestamp, String content) {
        this.timestamp = timestamp;
        this.content = content;
    }
}
