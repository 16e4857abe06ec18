/*
 * Loads the "javautils" bundle once through BundleHelper and checks three things: argument
 * formatting, one shared instance per class loader and bundle name, and two different answers to a
 * missing key, either an exception or null.
 */
package com.norridex.common.utils.ui.swing.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.MissingResourceException;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.varia.NullAppender;
import org.junit.BeforeClass;
import org.junit.Test;

public class BundleHelperTest {

	private static final String ARGUMENT_KEY = "com.norridex.metadataeditor.validation.mandatoryfield";

	private static BundleHelper bundle;

	@BeforeClass
	public static void loadLibraryBundle() {
		// The root logger gets an appender that discards everything, so logging during these tests
		// prints nothing.
		BasicConfigurator.configure(new NullAppender());
		bundle = BundleHelper.getInstance(BundleHelperTest.class.getClassLoader(), "javautils");
	}

	@Test
	public void formatsArguments() {
		String pattern = bundle.getStringFromBundle(ARGUMENT_KEY);
		// The expected text is built from the bundle's own pattern with {0} replaced, so the test
		// holds whatever the bundle's wording is.
		assertEquals(pattern.replace("{0}", "Title"), bundle.getStringFromBundle(ARGUMENT_KEY, new Object[] { "Title" }));
		// Asking again with the same loader and bundle name returns the very same object.
		assertSame(bundle, BundleHelper.getInstance(BundleHelperTest.class.getClassLoader(), "javautils"));
	}

	@Test
	public void answersAMissingKeyAsItsCallersExpect() {
		// Callers with their own fallback catch the exception; the "own bundle first" lookups
		// ask for null instead.
		try {
			bundle.getStringFromBundle("no.such.key");
			fail("a missing key gave a text");
		} catch (MissingResourceException expected) {
			assertEquals("no.such.key", expected.getKey());
		}
		// With the flag set to true, a missing key answers null instead of throwing.
		assertNull(bundle.getStringFromBundle("no.such.key", true));
		// The null answer holds even when the bundle itself does not exist.
		assertNull(BundleHelper.getInstance(BundleHelperTest.class.getClassLoader(), "no_such_bundle").getStringFromBundle("any.key", true));
	}
}
