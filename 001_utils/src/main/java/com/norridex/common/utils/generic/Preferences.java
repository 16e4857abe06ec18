package com.norridex.common.utils.generic;

import com.norridex.common.utils.log.Logging;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The user's preferences of one package, kept by java.util.prefs.
 * <p>
 * It offers the java.util.prefs calls the library makes (get/put of strings, ints and byte
 * arrays). If the java.util.prefs store cannot be used (refused by a security manager, or the
 * node is gone), the values are kept in memory for the rest of the run, so callers never see the
 * failure. java.util.prefs writes changes to its store by itself, at the latest when the program
 * ends.
 */
public class Preferences {

	private static final Logger log = Logging.getLogger(Preferences.class);

	/**
	 * One instance per package node, so every class of a package shares the same values.
	 */
	private static final Map<String, Preferences> nodes = new HashMap<String, Preferences>();

	private final java.util.prefs.Preferences node;

	/**
	 * Used when node is null, or after the store has failed once.
	 */
	private final Map<String, Object> memory = new HashMap<String, Object>();

	private boolean storeFailed = false;

	private Preferences(java.util.prefs.Preferences node) {
		this.node = node;
		this.storeFailed = (node == null);
	}

	/**
	 * The user node of the package of c, as java.util.prefs.Preferences.userNodeForPackage gives
	 * it.
	 */
	public static synchronized Preferences userNodeForPackage(Class<?> c) {
		String packageName = c.getName().lastIndexOf('.') < 0 ? "" : c.getName().substring(0, c.getName().lastIndexOf('.'));
		Preferences preferences = nodes.get(packageName);
		if (preferences == null) {
			java.util.prefs.Preferences node = null;
			try {
				node = java.util.prefs.Preferences.userNodeForPackage(c);
			} catch (Throwable t) {
				log.warn("java.util.prefs unavailable, preferences of " + packageName + " are kept in memory only: " + t);
			}
			preferences = new Preferences(node);
			nodes.put(packageName, preferences);
		}
		return preferences;
	}

	public synchronized String get(String key, String def) {
		if (!storeFailed) {
			try {
				return node.get(key, def);
			} catch (SecurityException | IllegalStateException e) {
				storeFailure(e);
			}
		}
		Object value = memory.get(key);
		return (value instanceof String) ? (String) value : def;
	}

	public synchronized void put(String key, String value) {
		if (!storeFailed) {
			try {
				node.put(key, value);
				return;
			} catch (SecurityException | IllegalStateException e) {
				storeFailure(e);
			}
		}
		memory.put(key, value);
	}

	/**
	 * The stored int, or def when there is none or it is not a number.
	 */
	public synchronized int getInt(String key, int def) {
		if (!storeFailed) {
			try {
				return node.getInt(key, def);
			} catch (SecurityException | IllegalStateException e) {
				storeFailure(e);
			}
		}
		Object value = memory.get(key);
		if (value instanceof String) {
			try {
				return Integer.parseInt((String) value);
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	public synchronized void putInt(String key, int value) {
		if (!storeFailed) {
			try {
				node.putInt(key, value);
				return;
			} catch (SecurityException | IllegalStateException e) {
				storeFailure(e);
			}
		}
		memory.put(key, Integer.toString(value));
	}

	/**
	 * The stored bytes, or def when there are none.
	 */
	public synchronized byte[] getByteArray(String key, byte[] def) {
		if (!storeFailed) {
			try {
				return node.getByteArray(key, def);
			} catch (SecurityException | IllegalStateException e) {
				storeFailure(e);
			}
		}
		Object value = memory.get(key);
		return (value instanceof byte[]) ? ((byte[]) value).clone() : def;
	}

	/**
	 * java.util.prefs limits a value to 8 KB of text, which a byte array reaches at about 6 KB;
	 * a longer array is refused with IllegalArgumentException. Keys are limited to 80 characters.
	 */
	public synchronized void putByteArray(String key, byte[] value) {
		if (!storeFailed) {
			try {
				node.putByteArray(key, value);
				return;
			} catch (SecurityException | IllegalStateException e) {
				storeFailure(e);
			}
		}
		memory.put(key, value.clone());
	}

	private void storeFailure(RuntimeException e) {
		log.warn("java.util.prefs failed, preferences are kept in memory from now on: " + e);
		storeFailed = true;
	}
}
