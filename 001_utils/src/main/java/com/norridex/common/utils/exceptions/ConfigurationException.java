package com.norridex.common.utils.exceptions;

/**
 * A configuration is missing or invalid (for example a log configuration file that cannot be found,
 * or pool settings that contradict each other).
 */
public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigurationException() {
		super();
	}

	public ConfigurationException(String message) {
		super(message);
	}
}
