package com.norridex.common.utils.exceptions;

/**
 * Unchecked: a method was given an argument it cannot use. It can be thrown from overrides whose
 * signature allows no checked exception.
 */
public class InvalidParameterException extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	public InvalidParameterException(String message) {
		super(message);
	}
}
