package com.norridex.common.utils.obj;

/**
 * Small string helpers shared by the library.
 */
public class Str {

	private Str() {
	}

	/**
	 * True for null and for the empty string. Whitespace counts as content, so " " is not empty.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
