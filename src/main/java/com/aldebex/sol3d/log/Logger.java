/*
 * Each public method maps to one fixed priority and passes through write, which compares it with
 * the current level before handing it to the single back end.
 */
package com.aldebex.sol3d.log;

/**
 * Static logging facade over the LogBackEnd implementations: android.util.Log where it can be reached,
 * else stdout. Priorities run from 0 (log) to 4 (error); messages below the level are dropped,
 * so level 5 logs nothing.
 */
public class Logger {
	private static final AndroidLogger androidLogger = new AndroidLogger();
	/**
	 * Picked once when the class loads; the choice between the Android log and the console never
	 * changes afterwards.
	 */
	private static final LogBackEnd backEnd = androidLogger.available ? androidLogger : new ConsoleLogger();
	private static int level = 0;

	public static void setLevel(int newLevel) {
		level = newLevel;
	}

	private static void write(int priority, String tag, String message) {
		// With level 3, info (2) is dropped while warn (3) and error (4) reach the back end.
		if (priority >= level) backEnd.log(priority, tag, message);
	}

	public static void log(String tag, String message) {
		write(0, tag, message);
	}

	public static void debug(String tag, String message) {
		write(1, tag, message);
	}

	public static void info(String tag, String message) {
		write(2, tag, message);
	}

	public static void warn(String tag, String message) {
		write(3, tag, message);
	}

	public static void error(String tag, String message) {
		write(4, tag, message);
	}

	public static void error(String tag, String message, Throwable e) {
		// The throwable is appended through string concatenation, which uses its toString, so no
		// stack trace is written.
		write(4, tag, message + ": " + e);
	}
}
