/*
 * Replaces the maker's com.fs.bean.misc.Trace. Written from its callers in com.fs.dev.exim only.
 */
package com.fs.bean.misc;

import java.io.PrintStream;

/**
 * Console trace used by the import/export classes. Every call looks up System.out or System.err
 * afresh, because the managers' -log option redirects both streams after the classes are loaded.
 * debug and info go to System.out, error goes to System.err with the stack trace.
 */
public class Trace {

	private Trace() {
	}

	public static void debug(Object msg) {
		print(System.out, "DEBUG", null, msg);
	}

	public static void debug(Object caller, Object msg) {
		print(System.out, "DEBUG", caller, msg);
	}

	public static void info(Object msg) {
		print(System.out, "INFO", null, msg);
	}

	public static void info(Object caller, Object msg) {
		print(System.out, "INFO", caller, msg);
	}

	public static void error(Object caller, Throwable t) {
		PrintStream err = System.err;
		print(err, "ERROR", caller, t);
		if (t != null) {
			t.printStackTrace(err);
		}
		err.flush();
	}

	/**
	 * Prints "[LEVEL] Caller: message", or "[LEVEL] message" without a caller. A caller given as a
	 * Class names itself; any other object names its class.
	 */
	private static void print(PrintStream out, String level, Object caller, Object msg) {
		StringBuilder buf = new StringBuilder();
		buf.append('[').append(level).append("] ");
		if (caller != null) {
			buf.append(nameOf(caller)).append(": ");
		}
		buf.append(msg);
		out.println(buf.toString());
		out.flush();
	}

	private static String nameOf(Object caller) {
		Class<?> cls = (caller instanceof Class) ? (Class<?>) caller : caller.getClass();
		String name = cls.getSimpleName();
		// anonymous classes have no simple name
		return name.length() > 0 ? name : cls.getName();
	}

}
