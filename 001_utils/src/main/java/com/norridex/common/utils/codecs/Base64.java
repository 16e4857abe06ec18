package com.norridex.common.utils.codecs;

/**
 * Base64 from bytes to Base64 bytes (US-ASCII) and back, using the standard alphabet with padding
 * and no line breaks.
 */
public class Base64 {

	private Base64() {
	}

	/**
	 * Returns the Base64 text of data as ASCII bytes; null gives null.
	 */
	public static byte[] base64Encode(byte[] data) {
		if (data == null) {
			return null;
		}
		return java.util.Base64.getEncoder().encode(data);
	}

	/**
	 * Decodes Base64 bytes. Line breaks and other characters outside the alphabet are skipped, so
	 * text wrapped by another encoder also decodes; null gives null.
	 *
	 * @throws IllegalArgumentException if the padding is wrong
	 */
	public static byte[] base64Decode(byte[] data) {
		if (data == null) {
			return null;
		}
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
