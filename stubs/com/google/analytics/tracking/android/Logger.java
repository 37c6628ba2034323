// Stand-in for Google Analytics v3's logger (see Tracker); the stand-in logs every hit anyway.
package com.google.analytics.tracking.android;

public class Logger {
    public enum LogLevel { VERBOSE }

    public void setLogLevel(LogLevel level) {
    }
}
