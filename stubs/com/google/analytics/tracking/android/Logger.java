// Stand-in for Google Analytics v3's logger (see Tracker); the level is kept and not used.
package com.google.analytics.tracking.android;

public class Logger {
    public enum LogLevel { VERBOSE }

    private LogLevel level;

    public void setLogLevel(LogLevel level) {
        this.level = level;
    }
}
