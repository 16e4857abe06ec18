package com.norridex.common.utils.generic;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.BitSet;

/**
 * Little helper class for operating system specific tasks, such as opening a browser.
 */
public class OSTools {
	private static int ostype;

	private static final int UNDEFINED = 0;

	private static final int MAC = 1;

	private static final int WIN = 2;

	private static final int OTHER = 3;

	private static boolean isMac = false;

	private static boolean isWin = false;
	
	private static final File MAC_NSWORKSPACE_CLASS_LOCATION = new File("/System/Library/Java/com/apple/cocoa/application/NSWorkspace.class");

	private static Method macOpenURLMethod=null;
	private static Object macWorkspaceObject=null;
	
	static {
		// The "Mac" test runs first, and each test is case-sensitive on os.name.
		if (System.getProperty("os.name").indexOf("Mac") > -1) {
			OSTools.ostype = MAC;
			OSTools.isMac = true;
		} else if (System.getProperty("os.name").indexOf("Win") > -1) {
			OSTools.ostype = WIN;
			OSTools.isWin = true;
		} else {
			OSTools.ostype = OTHER;
		}
	}

	public static boolean isMac() {
		return OSTools.isMac;
	}


	public static boolean isWin() {
		return OSTools.isWin;
	}

	/**
	 * The numbers of the os.version property, e.g. "10.5.8" gives {10, 5, 8}. The result has at
	 * least three entries: missing parts and parts that are not numbers give 0, so [1] (the minor
	 * version) can always be read. It describes the Mac OS X version only when isMac() is true.
	 */
	public static int[] getMacOSXVersion() {
		String[] parts = System.getProperty("os.version", "").split("\\.");
		int[] version = new int[Math.max(3, parts.length)];
		for (int i = 0; i < parts.length; i++) {
			// Only the leading digits count, so "8-beta" gives 8.
			String digits = parts[i].replaceFirst("^(\\d*).*$", "$1");
			try {
				version[i] = digits.length() > 0 ? Integer.parseInt(digits) : 0;
			} catch (NumberFormatException e) {
				version[i] = 0;
			}
		}
		return version;
	}

	/**
	 * On platforms that are neither Mac nor Windows this returns without doing anything.
	 */
	public static void showBrowser(String url) throws IOException {
		if (OSTools.isMac()) {
			OSTools.showMacBrowser(url );
		} else if (OSTools.isWin()) {
			OSTools.showWinBrowser(url);
		}
	}

	/**
	 * Any IOException from creating the shortcut or starting rundll32 is rethrown as
	 * MalformedURLException, so callers see a single exception type.
	 */
	private static void showWinBrowser(String url) throws MalformedURLException {
		String[] cmdBlock = new String[3];
		cmdBlock[0] = "rundll32";
		cmdBlock[1] = "url.dll,FileProtocolHandler";
		cmdBlock[2] = safeURL(url);

		try {
			boolean useShortCut=false;
			if ( cmdBlock[2].startsWith("file:/")) {
				if ( cmdBlock[2].charAt(6)!='/') 
					cmdBlock[2] = "file://"+cmdBlock[2].substring(6);
				if ( cmdBlock[2].charAt(7)!='/')
					cmdBlock[2] = "file:///"+cmdBlock[2].substring(7);
				useShortCut=true;
			}
			else if ( cmdBlock[2].toLowerCase().endsWith("html") || cmdBlock[2].toLowerCase().endsWith("htm")) {
				useShortCut = true;
			}
			
			// The .url file uses the [InternetShortcut] format and is deleted when the JVM exits.
			// rundll32 is then given the shortcut's path instead of the URL.
			if ( useShortCut) {
				// Create an internet shortcut file pointing to the URL and open that.
				File shortcut = File.createTempFile("BrowserLink", ".url");
				shortcut = shortcut.getCanonicalFile();
				shortcut.deleteOnExit();
				PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(shortcut)));
				out.println("[InternetShortcut]");
				out.println("URL=" + cmdBlock[2]);
				out.close();
				cmdBlock[2] = shortcut.getCanonicalPath();
			}
			
			Runtime.getRuntime().exec(cmdBlock);
		} 
		catch (IOException x) {
			throw new MalformedURLException("Browser not found: " + x.getMessage());
		} 
		catch (IllegalThreadStateException x) { 
			// Intentionally ignore this exception.
		}
	}

	// Characters that are copied unencoded by safeURL(): letters, digits,
	// the URLEncoder non-special characters and some URL delimiters.
	private static BitSet dontNeedEncoding;
	/**
	 * Subtracted from a lowercase hex digit to make it uppercase, e.g. 'c' - 32 = 'C'.
	 */
	private static final int caseDiff = ('a' - 'A');
	private static final String enc = "UTF-8";

	static {
		 dontNeedEncoding = new BitSet(256);
	     int i;
	     for (i = 'a'; i <= 'z'; i++) {
	    	 dontNeedEncoding.set(i);
	     }
	     for (i = 'A'; i <= 'Z'; i++) {
	    	 dontNeedEncoding.set(i);
	     }
	     for (i = '0'; i <= '9'; i++) {
	     	dontNeedEncoding.set(i);
	     }
	     // Kept in the set only so the loop can turn spaces into "%20".
	     dontNeedEncoding.set(' '); /* encoding a space to %20 is done in safeURL() */
	     dontNeedEncoding.set('-');
	     dontNeedEncoding.set('_');
	     dontNeedEncoding.set('.');
	     dontNeedEncoding.set('*');
		 
		 	// Safe characters
		 	dontNeedEncoding.set(':');
		 	dontNeedEncoding.set('/');
		 	dontNeedEncoding.set('\\');
		 	dontNeedEncoding.set('?');
		 	dontNeedEncoding.set('&');
		 	dontNeedEncoding.set('%');
		 	dontNeedEncoding.set('=');
		 	dontNeedEncoding.set('#');
		 	dontNeedEncoding.set(';');
		 	dontNeedEncoding.set('+');
		 	dontNeedEncoding.set('@');
	}
 
	
	/**
	 * Validates the given URL and percent-encodes (UTF-8) every character that is not in the safe set.
	 * Spaces are replaced by "%20".
	 * @param url the URL string
	 * @return the encoded URL, or the given string if nothing had to be changed
	 * @throws MalformedURLException if the given string is not a valid URL
	 */
	private static String safeURL(String url) throws MalformedURLException {
		
		// Only validates; the URL object is discarded, and a malformed string throws here before
		// any encoding.
		new URL(url);

		boolean needToChange = false;
		boolean wroteUnencodedChar = false;
		int maxBytesPerChar = 10;
		StringBuffer out = new StringBuffer(url.length());

		// Holds the UTF-8 bytes of one character, or one surrogate pair, at a time. It is reset
		// after each use.
		ByteArrayOutputStream buf = new ByteArrayOutputStream(maxBytesPerChar);
		try {
		    OutputStreamWriter writer = new OutputStreamWriter(buf, enc);
		
		
		    for (int i = 0; i < url.length(); i++) {
				int c = url.charAt(i);
				if (dontNeedEncoding.get(c)) {
				    if (c == ' ') {
				        out.append("%20");
				        needToChange = true;
				        continue;
				    }
					out.append((char) c);
					wroteUnencodedChar = true;
				} else {
				    // convert to external encoding before hex conversion
				    try {
						// A fresh writer is made after any run of unencoded characters, so encoder
						// state from an earlier character does not carry over.
						if (wroteUnencodedChar) {
						    writer = new OutputStreamWriter(buf, enc);
						    wroteUnencodedChar = false;
						}
						writer.write(c);
				        /*
				         * If this character represents the start of a Unicode
				         * surrogate pair, then pass in two characters. It's not
				         * clear what should be done if a bytes reserved in the
				         * surrogate pairs range occurs outside of a legal
				         * surrogate pair. For now, just treat it as if it were
				         * any other character.
				         */
				        if (c >= 0xD800 && c <= 0xDBFF) {
				            // A high surrogate followed by a low surrogate is encoded as one code
				            // point, and the low one is skipped. A lone surrogate is written like
				            // any other character.
				            if ( (i+1) < url.length()) {
				                int d = url.charAt(i+1);
				                if (d >= 0xDC00 && d <= 0xDFFF) {
				                     writer.write(d);
				                     i++;
				                }
				            }
				        }
				        writer.flush();
				    } catch(IOException e) {
				    	// Failed to encode the byte
				        buf.reset();
				        // A character that fails to encode is dropped from the output.
				        continue;
				    }
				    byte[] ba = buf.toByteArray();
				    // Each byte becomes "%XX" in uppercase, e.g. 'é' gives bytes C3 A9 and so
				    // "%C3%A9".
				    for (int j = 0; j < ba.length; j++) {
				        out.append('%');
				        char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
				        // converting to use uppercase letter as part of
				        // the hex value if ch is a letter.
				        if (Character.isLetter(ch)) {
				            ch -= caseDiff;
				        }
						out.append(ch);
				        ch = Character.forDigit(ba[j] & 0xF, 16);
				        if (Character.isLetter(ch)) {
				            ch -= caseDiff;
				        }
						out.append(ch);
					}
					buf.reset();
					needToChange = true;
				}
			}
		} catch (UnsupportedEncodingException e) {
		    throw new MalformedURLException();
		}
		
		// When no character changed, the caller gets the same String object back.
		return needToChange ? out.toString() : url;
	}

	private static void showMacBrowser(String url) throws IOException {
		url = safeURL(url);
		boolean found = false;
		try {

			// The NSWorkspace lookup runs once; the method and shared workspace are then cached in
			// static fields.
			if ( macOpenURLMethod==null) {
				Class macNSWorkspaceClazz=null;
				if ( MAC_NSWORKSPACE_CLASS_LOCATION.exists()) {
					ClassLoader cl = new URLClassLoader(new URL[] { new File("/System/Library/Java").toURL() });
			        macNSWorkspaceClazz = Class.forName("com.apple.cocoa.application.NSWorkspace", true, cl );
				}
				else { 
					  macNSWorkspaceClazz = Class.forName("com.apple.cocoa.application.NSWorkspace");
				}
				Method sharedWorkspaceMethod =  macNSWorkspaceClazz.getMethod("sharedWorkspace");
				macWorkspaceObject = sharedWorkspaceMethod.invoke( null );
				
				macOpenURLMethod =  macNSWorkspaceClazz.getMethod("openURL", new Class[] {  Class.forName("java.net.URL")} );
			}
			
			// Any failure, including a missing class, counts as not found and leads to the
			// MRJFileUtils attempt below.
			found = (Boolean) macOpenURLMethod.invoke( macWorkspaceObject,new Object[] { new URL(url) });
		} catch (Throwable e) {
			// Fall through to the MRJFileUtils fallback
		}


		// Fallback
		if (!found) {
			// Only when both attempts fail does the caller get an IOException.
			try {
				Class mrjFileUtils =  Class.forName("com.apple.mrj.MRJFileUtils");
				Method openURL = mrjFileUtils.getMethod("openURL",
						new Class[] { String.class });
				openURL.invoke(null, new Object[] { url });
			} catch (Throwable e) {
				throw new IOException("Browser not found");
			}
		}
	}
}
