package com.norridex.common.utils.ui.swing.helper;

import com.norridex.common.utils.log.Logging;

import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * Texts and icons of one resource bundle, loaded through a given class loader (a plug-in's own
 * loader finds the name.properties at the root of its jar).
 * <p>
 * Instances are cached per class loader and bundle name. The bundle is read on first use for the
 * default locale, so a helper may be created in a static initializer before the bundle is needed.
 * <p>
 * A missing key: {@link #getStringFromBundle(String)}, {@link #getStringFromBundle(String, Object[])}
 * and {@link #getImageIconFromBundle(String)} throw MissingResourceException (callers that have a
 * fallback catch it); {@link #getStringFromBundle(String, boolean)} with true returns null instead,
 * for the "own bundle first, then the library's javautils bundle" lookups. A bundle that cannot be
 * found is logged once and answers every key as missing.
 * <p>
 * Icons: the bundle value of an icon key is the path of an image resource (e.g.
 * "images/blank16.png"), loaded through the same class loader.
 */
public class BundleHelper {

	private static final Logger log = Logging.getLogger(BundleHelper.class);

	/**
	 * The bundle of {@link #getInstance(ClassLoader)}: "config", as for FieldTypesHelper's own
	 * default bundle. A plug-in that asks for its bundle without a name (the Record Template Filler,
	 * the Image Editor's plug-in class) keeps its texts in config.properties at its jar root.
	 */
	public static final String DEFAULT_BUNDLE_NAME = "config";

	private static final Map<ClassLoader, Map<String, BundleHelper>> instances = new HashMap<ClassLoader, Map<String, BundleHelper>>();

	private final ClassLoader loader;

	private final String bundleName;

	private ResourceBundle bundle = null;

	private boolean bundleMissing = false;

	private BundleHelper(ClassLoader loader, String bundleName) {
		this.loader = loader;
		this.bundleName = bundleName;
	}

	/**
	 * The helper for bundleName as seen by loader (null means the system class loader).
	 */
	public static synchronized BundleHelper getInstance(ClassLoader loader, String bundleName) {
		if (loader == null) {
			loader = ClassLoader.getSystemClassLoader();
		}
		Map<String, BundleHelper> helpers = instances.get(loader);
		if (helpers == null) {
			helpers = new HashMap<String, BundleHelper>();
			instances.put(loader, helpers);
		}
		BundleHelper helper = helpers.get(bundleName);
		if (helper == null) {
			helper = new BundleHelper(loader, bundleName);
			helpers.put(bundleName, helper);
		}
		return helper;
	}

	/**
	 * The helper for the {@link #DEFAULT_BUNDLE_NAME} bundle.
	 */
	public static BundleHelper getInstance(ClassLoader loader) {
		return getInstance(loader, DEFAULT_BUNDLE_NAME);
	}

	/**
	 * The text of key, as it stands in the bundle (no MessageFormat processing).
	 *
	 * @throws MissingResourceException if the key is missing
	 */
	public String getStringFromBundle(String key) {
		return getStringFromBundle(key, false);
	}

	/**
	 * The text of key, or null if it is missing and ignoreMissing is true.
	 *
	 * @throws MissingResourceException if the key is missing and ignoreMissing is false
	 */
	public String getStringFromBundle(String key, boolean ignoreMissing) {
		ResourceBundle rb = getBundle();
		if (rb != null && rb.containsKey(key)) {
			return rb.getString(key);
		}
		if (ignoreMissing) {
			return null;
		}
		throw new MissingResourceException("Missing key \"" + key + "\" in bundle " + bundleName, bundleName, key);
	}

	/**
	 * The text of key with {0}, {1} ... replaced by args through MessageFormat (so a single quote
	 * must be written twice in such a text).
	 *
	 * @throws MissingResourceException if the key is missing
	 */
	public String getStringFromBundle(String key, Object[] args) {
		String pattern = getStringFromBundle(key);
		return new MessageFormat(pattern, Locale.getDefault()).format(args == null ? new Object[0] : args);
	}

	/**
	 * The icon whose resource path is the value of key, or null (logged) if that resource cannot be
	 * found.
	 *
	 * @throws MissingResourceException if the key is missing
	 */
	public ImageIcon getImageIconFromBundle(String key) {
		String path = getStringFromBundle(key).trim();
		// ClassLoader resources are named without a leading slash.
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		URL url = loader.getResource(path);
		if (url == null) {
			log.warn("Image " + path + " of key " + key + " (bundle " + bundleName + ") not found");
			return null;
		}
		return new ImageIcon(url);
	}

	/**
	 * The icon of key scaled to width x height with the given Image.SCALE_* hints, or null if its
	 * image cannot be found.
	 *
	 * @throws MissingResourceException if the key is missing
	 */
	public ImageIcon getImageIconFromBundle(String key, int width, int height, int hints) {
		ImageIcon icon = getImageIconFromBundle(key);
		if (icon == null) {
			return null;
		}
		return new ImageIcon(icon.getImage().getScaledInstance(width, height, hints));
	}

	private synchronized ResourceBundle getBundle() {
		if (bundle == null && !bundleMissing) {
			try {
				bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault(), loader);
			} catch (MissingResourceException e) {
				bundleMissing = true;
				log.error("Resource bundle " + bundleName + " not found by " + loader);
			}
		}
		return bundle;
	}
}
