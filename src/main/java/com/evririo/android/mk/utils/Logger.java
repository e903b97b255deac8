package com.evririo.android.mk.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logger tool to provide better log functionality.
 *
 */
public class Logger {

	/**
	 * Stack trace index of the frame reported as the caller in each message prefix. It counts the
	 * fixed Logger frames above it, so adding or removing a wrapper method shifts the reported
	 * caller.
	 */
	private static int depth = 5;
	private static final String DEFAULT_TAG = "LOGGER";

	public static void logCall() {
		// Changes the shared depth for this one message and restores it afterwards. The frame one
		// below the usual one is the caller of logCall.
		int tempdepth = depth;
		depth = 6;
		d("<----------- CALLED! -----------");
		depth = tempdepth;
	}

	// ----------------------------------------------------------------------------------------------------------
	// V E R B O S E
	// ----------------------------------------------------------------------------------------------------------

	public static void t(Object msg) {
		t(DEFAULT_TAG, msg);
	}

	public static void t(Object tag, Object msg) {
		// Levels: 1 is errors only, 2 adds warnings, 3 info, 4 debug, 5 verbose.
		if (getLogLevel() >= 5) callLogger("v", toString(tag), toString(msg));
	}

	// ----------------------------------------------------------------------------------------------------------
	// D E B U G
	// ----------------------------------------------------------------------------------------------------------

	public static void d(Object msg) {
		d(DEFAULT_TAG, msg);
	}

	public static void d(Object tag, Object msg) {
		if (getLogLevel() >= 4) callLogger("d", toString(tag), toString(msg));
	}

	// ----------------------------------------------------------------------------------------------------------
	// I N F O R M A T I O N
	// ----------------------------------------------------------------------------------------------------------

	public static void i(Object msg) {
		i(DEFAULT_TAG, msg);
	}

	public static void i(Object tag, Object msg) {
		if (getLogLevel() >= 3) callLogger("i", toString(tag), toString(msg));
	}

	// ----------------------------------------------------------------------------------------------------------
	// W A R N I N G
	// ----------------------------------------------------------------------------------------------------------

	public static void w(Object msg) {
		w(DEFAULT_TAG, msg);
	}

	public static void w(Object tag, Object msg) {
		if (getLogLevel() >= 2) callLogger("w", toString(tag), toString(msg));
	}

	// ----------------------------------------------------------------------------------------------------------
	// E R R O R
	// ----------------------------------------------------------------------------------------------------------

	public static void e(Object msg) {
		e(DEFAULT_TAG, msg);
	}

	public static void e(Object tag, Object msg) {
		if (getLogLevel() >= 1) callLogger("e", toString(tag), toString(msg));
	}

	public static void e(Object msg, Throwable tr) {
		if (getLogLevel() >= 1) e(DEFAULT_TAG, msg, tr);
	}

	public static void e(Object tag, Object msg, Throwable tr) {
		// The stack trace needs level 2 or above; at level 1 only the message is logged.
		if (getLogLevel() >= 2) tr.printStackTrace();
		if (getLogLevel() >= 1) e(tag, msg);
	}

	// ----------------------------------------------------------------------------------------------------------
	// ASSISTANS
	// ----------------------------------------------------------------------------------------------------------

	/**
	 * Converts an object to string. If the object is null, it returns an empty string.
	 */
	private static String toString(Object object) {
		return object != null ? object.toString() : "";
	}

	public static void logJson(String jsonString) {

		try {
			JSONObject obj = new JSONObject(jsonString);
			if (getLogLevel() >= 3)
				callLogger("i", "", obj.toString(2));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Log adjuster. Limits the length of the log message to 3000 characters and calls the
	 * logger multiple times in order to avoid log truncation. The android.util.Log method
	 * is invoked via reflection.
	 *
	 * @param logger  Logger method to invoke
	 * @param tag     Log tag to be used
	 * @param message Log message
	 */
	private static void callLogger(String logger, String tag, String message) {
		try {
			if (message == null) {
				message = "";
			}
			String call = "";
			String trace = getTrace(Thread.currentThread().getStackTrace());
			// No Class|method|line| prefix is added when the frame at depth is inside Logger
			// itself.
			if (!trace.startsWith("Logger|")) {
				call = trace;
			}
			// Longer messages go out in 3000-character pieces through recursion. For example, 7000
			// characters give 3000, 3000 and 1000.
			if (message.length() > 3000) {
				// Log is looked up by name, and the method is picked by level letter (v, d, i, w,
				// e). Any failure is printed to stderr, never thrown.
				Class.forName("android.util.Log").getMethod(logger, String.class, String.class).invoke(null, tag, call + message.substring(0, 3000));
				callLogger(logger, tag, message.substring(3000));
				return;
			}
			Class.forName("android.util.Log").getMethod(logger, String.class, String.class).invoke(null, tag, call + message);
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
	}

	private static String getTrace(StackTraceElement[] stackTraceElements) {
		return getClassName(stackTraceElements) + "|" + getMethodName(stackTraceElements) + "|" + getLineNumber(stackTraceElements) + "|";
	}

	public static String getClassPackage(StackTraceElement[] stackTraceElements) {
		return stackTraceElements[depth].getClassName();
	}

	private static String getClassName(StackTraceElement[] stackTraceElements) {
		String className = stackTraceElements[depth].getClassName();
		// Keeps the last dotted segment, so com.example.Foo becomes Foo; nested classes keep their
		// $ suffix.
		String[] pieces = className.split("\\.");
		return pieces[pieces.length - 1];
	}

	private static String getMethodName(StackTraceElement[] stackTraceElements) {
		return stackTraceElements[depth].getMethodName();
	}

	private static int getLineNumber(StackTraceElement[] stackTraceElements) {
		return stackTraceElements[depth].getLineNumber();
	}

	/**
	 * Null means unset. getLogLevel then stores and returns 1, and setLogLevel(null) brings back
	 * that default.
	 */
	private static Integer logLevel;

	public static Integer getLogLevel() {
		if (logLevel == null) {
			logLevel = 1;
		}
		return logLevel;
	}

	public static void setLogLevel(Integer logLevel) {
		Logger.logLevel = logLevel;
	}
}
